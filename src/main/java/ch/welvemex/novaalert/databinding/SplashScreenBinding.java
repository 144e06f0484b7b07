/*
 * Wraps the splash_screen layout: its root ConstraintLayout serves as the container field and one
 * ImageView child is required. inflate builds the tree from the layout resource and hands the root
 * to bind. bind checks for the image and throws a NullPointerException naming its resource if it
 * is absent.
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

public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout splashScreenContainer;

  @NonNull
  public final ImageView splashscreenImage;

  private SplashScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout splashScreenContainer, @NonNull ImageView splashscreenImage) {
    this.rootView = rootView;
    this.splashScreenContainer = splashScreenContainer;
    this.splashscreenImage = splashscreenImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // The root view itself serves as the splash screen container.
    ConstraintLayout splashScreenContainer = (ConstraintLayout) rootView;

    // The image, unlike the container, must be a descendant, because findChildViewById never
    // matches the root itself. This means rootView and splashScreenContainer end up as the same
    // object.
    int id;
    missingId: {
      id = R.id.splashscreenImage;
      ImageView splashscreenImage = ViewBindings.findChildViewById(rootView, id);
      if (splashscreenImage == null) {
        break missingId;
      }

      return new SplashScreenBinding((ConstraintLayout) rootView, splashScreenContainer,
          splashscreenImage);
    }
    // Reached only through the break, with id holding the image's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
