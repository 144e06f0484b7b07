/*
 * Binds the permission_explanation_screen layout: a ConstraintLayout root and eight required
 * children, among them two buttons, four text views, an image and a LinearLayout. Callers inflate
 * it through either inflate overload or hand an existing view to bind. bind looks up each id in a
 * fixed order and constructs the instance only once all are found; otherwise it throws, naming the
 * missing one. Fields are final and set once in the private constructor.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class PermissionExplanationScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgPermissionImage;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final Button permissionLongBtn;

  @NonNull
  public final Button permissionSkipButton;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView tvExplanationFirst;

  @NonNull
  public final TextView tvExplanationSecond;

  @NonNull
  public final TextView tvPolicyLink;

  /**
   * Private, so bind is the only way to create an instance, and bind passes only views it has
   * checked to be non-null.
   */
  private PermissionExplanationScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgPermissionImage, @NonNull LinearLayout linearLayout2,
      @NonNull Button permissionLongBtn, @NonNull Button permissionSkipButton,
      @NonNull TextView textView7, @NonNull TextView tvExplanationFirst,
      @NonNull TextView tvExplanationSecond, @NonNull TextView tvPolicyLink) {
    this.rootView = rootView;
    this.bgPermissionImage = bgPermissionImage;
    this.linearLayout2 = linearLayout2;
    this.permissionLongBtn = permissionLongBtn;
    this.permissionSkipButton = permissionSkipButton;
    this.textView7 = textView7;
    this.tvExplanationFirst = tvExplanationFirst;
    this.tvExplanationSecond = tvExplanationSecond;
    this.tvPolicyLink = tvPolicyLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionExplanationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionExplanationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root by the parent's
    // layout params without adding it; the addView below does the attaching when asked and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.permission_explanation_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionExplanationScreenBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups run in order from bg_permission_image to tv_policy_link, and each stores its
    // id first; so if textView7 is absent, the lookups of the three later views never run and the
    // error names textView7.
    missingId: {
      id = R.id.bg_permission_image;
      ImageView bgPermissionImage = ViewBindings.findChildViewById(rootView, id);
      if (bgPermissionImage == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.permission_long_btn;
      Button permissionLongBtn = ViewBindings.findChildViewById(rootView, id);
      if (permissionLongBtn == null) {
        break missingId;
      }

      id = R.id.permission_skip_button;
      Button permissionSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionSkipButton == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.tv_explanation_first;
      TextView tvExplanationFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvExplanationFirst == null) {
        break missingId;
      }

      id = R.id.tv_explanation_second;
      TextView tvExplanationSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvExplanationSecond == null) {
        break missingId;
      }

      id = R.id.tv_policy_link;
      TextView tvPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicyLink == null) {
        break missingId;
      }

      return new PermissionExplanationScreenBinding((ConstraintLayout) rootView, bgPermissionImage,
          linearLayout2, permissionLongBtn, permissionSkipButton, textView7, tvExplanationFirst,
          tvExplanationSecond, tvPolicyLink);
    }
    // The message is the constant prefix followed by the resource's full name; for example, a
    // missing tv_policy_link yields a name ending in id/tv_policy_link.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
