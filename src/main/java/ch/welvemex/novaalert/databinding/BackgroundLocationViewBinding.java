/*
 * Gives typed access to the views of the background_location_view layout, which has a
 * ConstraintLayout root. The inflate overloads create the layout and pass its root to bind; bind
 * looks up the two buttons, the image, the LinearLayout and the two text views by id, in that
 * order, and stores them in final fields. The first absent view stops bind with an exception
 * naming its id, so a returned binding always has every field set.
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

public final class BackgroundLocationViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Button found by the id background_location_btn_confirm; like every field here, it is set only
   * after a successful lookup.
   */
  @NonNull
  public final Button backgroundLocationBtnConfirm;

  @NonNull
  public final Button backgroundLocationBtnDecline;

  @NonNull
  public final ImageView bgLocationPermissionImage;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView7;

  /**
   * Private so instances come only from bind, which has already checked every view for null.
   */
  private BackgroundLocationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backgroundLocationBtnConfirm, @NonNull Button backgroundLocationBtnDecline,
      @NonNull ImageView bgLocationPermissionImage, @NonNull LinearLayout linearLayout2,
      @NonNull TextView textView, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.backgroundLocationBtnConfirm = backgroundLocationBtnConfirm;
    this.backgroundLocationBtnDecline = backgroundLocationBtnDecline;
    this.bgLocationPermissionImage = bgLocationPermissionImage;
    this.linearLayout2 = linearLayout2;
    this.textView = textView;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundLocationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundLocationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the view is attached by addView below when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.background_location_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundLocationViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break jumps past the return to the throw, with id still holding the id whose lookup
    // returned null.
    missingId: {
      id = R.id.background_location_btn_confirm;
      Button backgroundLocationBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationBtnConfirm == null) {
        break missingId;
      }

      id = R.id.background_location_btn_decline;
      Button backgroundLocationBtnDecline = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLocationBtnDecline == null) {
        break missingId;
      }

      id = R.id.bg_location_permission_image;
      ImageView bgLocationPermissionImage = ViewBindings.findChildViewById(rootView, id);
      if (bgLocationPermissionImage == null) {
        break missingId;
      }

      // Looked up by the id linearLayout2 as it stands in the layout; a field of the same name
      // holds the result.
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root is of another type fails here
      // with ClassCastException after every child was found.
      return new BackgroundLocationViewBinding((ConstraintLayout) rootView,
          backgroundLocationBtnConfirm, backgroundLocationBtnDecline, bgLocationPermissionImage,
          linearLayout2, textView, textView7);
    }
    // Reached only through a break; getResourceName gives the full name of the missing id, for
    // example one ending in id/textView7 when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
