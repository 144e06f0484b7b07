/*
 * Binds the connection_information_fragment layout: a ConstraintLayout root with three ImageViews,
 * an ActionButton, two LinearLayouts and two TextViews. bind resolves the eight children by id in
 * field order and throws, naming the first missing one. The constructor runs only after all eight
 * are found. Both inflate methods inflate the layout and then call bind, so inflating a layout
 * that lacks an id fails at once.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class ConnectionInformationFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btLastConnectionIssues;

  @NonNull
  public final ImageView btQrButton;

  /**
   * Typed as the app's own ActionButton rather than a platform widget; the lookup in bind assigns
   * it to that type.
   */
  @NonNull
  public final ActionButton btResetButton;

  @NonNull
  public final ImageView btShowCertificates;

  @NonNull
  public final LinearLayout connectionInformationSeparator;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final TextView tvConnectionInformationText;

  @NonNull
  public final TextView tvConnectionInformationTitle;

  /**
   * Private, so every instance comes from bind with all eight views already checked for null.
   */
  private ConnectionInformationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btLastConnectionIssues, @NonNull ImageView btQrButton,
      @NonNull ActionButton btResetButton, @NonNull ImageView btShowCertificates,
      @NonNull LinearLayout connectionInformationSeparator, @NonNull LinearLayout llButtonContainer,
      @NonNull TextView tvConnectionInformationText, @NonNull TextView tvConnectionInformationTitle) {
    this.rootView = rootView;
    this.btLastConnectionIssues = btLastConnectionIssues;
    this.btQrButton = btQrButton;
    this.btResetButton = btResetButton;
    this.btShowCertificates = btShowCertificates;
    this.connectionInformationSeparator = connectionInformationSeparator;
    this.llButtonContainer = llButtonContainer;
    this.tvConnectionInformationText = tvConnectionInformationText;
    this.tvConnectionInformationTitle = tvConnectionInformationTitle;
  }

  /**
   * Returns the root as a ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionInformationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionInformationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by addView when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.connection_information_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionInformationFragmentBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // If bt_qr_button and tv_connection_information_title were both absent, the break after
    // bt_qr_button leaves id there. The message then names bt_qr_button, and the later lookups
    // never run.
    missingId: {
      id = R.id.bt_last_connection_issues;
      ImageView btLastConnectionIssues = ViewBindings.findChildViewById(rootView, id);
      if (btLastConnectionIssues == null) {
        break missingId;
      }

      id = R.id.bt_qr_button;
      ImageView btQrButton = ViewBindings.findChildViewById(rootView, id);
      if (btQrButton == null) {
        break missingId;
      }

      id = R.id.bt_reset_button;
      // The found view is assigned as an ActionButton, so a view of another class under
      // bt_reset_button throws ClassCastException here instead of breaking out.
      ActionButton btResetButton = ViewBindings.findChildViewById(rootView, id);
      if (btResetButton == null) {
        break missingId;
      }

      id = R.id.bt_show_certificates;
      ImageView btShowCertificates = ViewBindings.findChildViewById(rootView, id);
      if (btShowCertificates == null) {
        break missingId;
      }

      id = R.id.connection_information_separator;
      LinearLayout connectionInformationSeparator = ViewBindings.findChildViewById(rootView, id);
      if (connectionInformationSeparator == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.tv_connection_information_text;
      TextView tvConnectionInformationText = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionInformationText == null) {
        break missingId;
      }

      id = R.id.tv_connection_information_title;
      TextView tvConnectionInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionInformationTitle == null) {
        break missingId;
      }

      // The root cast comes after all eight lookups, so a root that is not a ConstraintLayout
      // fails here only once every child has been found.
      return new ConnectionInformationFragmentBinding((ConstraintLayout) rootView,
          btLastConnectionIssues, btQrButton, btResetButton, btShowCertificates,
          connectionInformationSeparator, llButtonContainer, tvConnectionInformationText,
          tvConnectionInformationTitle);
    }
    // Reached only through a break; id still holds the last id tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
