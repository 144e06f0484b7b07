/*
 * Wraps the detailed_image_view layout, a ConstraintLayout root holding one ImageView. The inflate
 * overloads build the layout and pass its root to bind. bind finds the detailed_image child and
 * returns a binding, or throws NullPointerException naming that ID when it is absent.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class DetailedImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView detailedImage;

  private DetailedImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView detailedImage) {
    this.rootView = rootView;
    this.detailedImage = detailedImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailedImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailedImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, not the parent. Attaching is done
    // by hand below and needs a non-null parent.
    View root = inflater.inflate(R.layout.detailed_image_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailedImageViewBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named.
    int id;
    missingId: {
      id = R.id.detailed_image;
      ImageView detailedImage = ViewBindings.findChildViewById(rootView, id);
      if (detailedImage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new DetailedImageViewBinding((ConstraintLayout) rootView, detailedImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
