/*
 * View binding for the about fragment layout: inflate builds the view tree and bind looks up every
 * required child by ID and keeps it in a public final field. bind checks the views one by one in a
 * fixed order and stops at the first missing one. It then throws with that view's resource name,
 * so a successful binding always has all ten fields non-null. The root is a ScrollView that holds
 * the version text, two action buttons, three images and four text views.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class AboutFragmentBinding implements ViewBinding {
  /**
   * The root is held privately and exposed only through getRoot, typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appVersion;

  /**
   * ActionButton is this app's own view class, so the layout must use it for these two IDs or the
   * assignment fails.
   */
  @NonNull
  public final ActionButton btEula;

  @NonNull
  public final ActionButton btLicense;

  @NonNull
  public final ImageView ivFacebookButton;

  @NonNull
  public final ImageView ivWelvemexIcon;

  @NonNull
  public final ImageView ivYoutubeButton;

  @NonNull
  public final TextView tvWelvemexAddress;

  @NonNull
  public final TextView tvWelvemexContact;

  @NonNull
  public final TextView tvWelvemexPrivacyPolicy;

  @NonNull
  public final TextView tvWelvemexVisitUs;

  /**
   * Private, so bind is the only way to build one, which guarantees every argument was found
   * non-null.
   */
  private AboutFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView appVersion,
      @NonNull ActionButton btEula, @NonNull ActionButton btLicense,
      @NonNull ImageView ivFacebookButton, @NonNull ImageView ivWelvemexIcon,
      @NonNull ImageView ivYoutubeButton, @NonNull TextView tvWelvemexAddress,
      @NonNull TextView tvWelvemexContact, @NonNull TextView tvWelvemexPrivacyPolicy,
      @NonNull TextView tvWelvemexVisitUs) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.btEula = btEula;
    this.btLicense = btLicense;
    this.ivFacebookButton = ivFacebookButton;
    this.ivWelvemexIcon = ivWelvemexIcon;
    this.ivYoutubeButton = ivYoutubeButton;
    this.tvWelvemexAddress = tvWelvemexAddress;
    this.tvWelvemexContact = tvWelvemexContact;
    this.tvWelvemexPrivacyPolicy = tvWelvemexPrivacyPolicy;
    this.tvWelvemexVisitUs = tvWelvemexVisitUs;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each lookup stores its ID in id before checking, so after a break id names the view that
    // failed.
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.bt_eula;
      ActionButton btEula = ViewBindings.findChildViewById(rootView, id);
      if (btEula == null) {
        break missingId;
      }

      id = R.id.bt_license;
      // For example, if bt_license is missing, id holds R.id.bt_license at the break, the later
      // image and text views are never looked up, and the message names bt_license.
      ActionButton btLicense = ViewBindings.findChildViewById(rootView, id);
      if (btLicense == null) {
        break missingId;
      }

      id = R.id.iv_facebook_button;
      ImageView ivFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (ivFacebookButton == null) {
        break missingId;
      }

      id = R.id.iv_welvemex_icon;
      ImageView ivWelvemexIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWelvemexIcon == null) {
        break missingId;
      }

      id = R.id.iv_youtube_button;
      ImageView ivYoutubeButton = ViewBindings.findChildViewById(rootView, id);
      if (ivYoutubeButton == null) {
        break missingId;
      }

      id = R.id.tv_welvemex_address;
      TextView tvWelvemexAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWelvemexAddress == null) {
        break missingId;
      }

      id = R.id.tv_welvemex_contact;
      TextView tvWelvemexContact = ViewBindings.findChildViewById(rootView, id);
      if (tvWelvemexContact == null) {
        break missingId;
      }

      id = R.id.tv_welvemex_privacy_policy;
      TextView tvWelvemexPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvWelvemexPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_welvemex_visit_us;
      TextView tvWelvemexVisitUs = ViewBindings.findChildViewById(rootView, id);
      if (tvWelvemexVisitUs == null) {
        break missingId;
      }

      // The cast of the root throws ClassCastException if the layout's root is not a ScrollView.
      return new AboutFragmentBinding((ScrollView) rootView, appVersion, btEula, btLicense,
          ivFacebookButton, ivWelvemexIcon, ivYoutubeButton, tvWelvemexAddress, tvWelvemexContact,
          tvWelvemexPrivacyPolicy, tvWelvemexVisitUs);
    }
    // getResourceName gives the full form package:id/entry, which makes the missing view easy to
    // find in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
