/*
 * Binds the image_view_activity layout, whose only bound view is its LinearLayout root. inflate
 * follows the same detached inflate and optional addView path as the other bindings, and bind
 * looks up no children.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.welvemex.novaalert.R;

public final class ImageViewActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout imageViewContainer;

  private ImageViewActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout imageViewContainer) {
    this.rootView = rootView;
    this.imageViewContainer = imageViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewActivityBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else touches rootView before the casts; without this check, a
    // null root would pass both casts and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so imageViewContainer and getRoot return the same object.
    LinearLayout imageViewContainer = (LinearLayout) rootView;

    return new ImageViewActivityBinding((LinearLayout) rootView, imageViewContainer);
  }
}
