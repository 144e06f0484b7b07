/*
 * Wraps the inflated side_menu_header layout in one immutable object with typed fields for the
 * root and four required child views. The inflate overloads build the view tree from the layout
 * resource and pass its root to bind. bind can also be called directly on a root that was inflated
 * elsewhere. If any child is absent, bind throws a NullPointerException that names the missing
 * resource, so a binding that is returned always holds non-null views.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class SideMenuHeaderBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout so
   * callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView menuHeaderUsername;

  @NonNull
  public final ImageView serverStatusImage;

  @NonNull
  public final LinearLayout serverStatusImageContainer;

  @NonNull
  public final LinearLayout sideMenuHeader;

  private SideMenuHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView menuHeaderUsername, @NonNull ImageView serverStatusImage,
      @NonNull LinearLayout serverStatusImageContainer, @NonNull LinearLayout sideMenuHeader) {
    this.rootView = rootView;
    this.menuHeaderUsername = menuHeaderUsername;
    this.serverStatusImage = serverStatusImage;
    this.serverStatusImageContainer = serverStatusImageContainer;
    this.sideMenuHeader = sideMenuHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideMenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideMenuHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it only supplies layout params, and
    // attaching happens below only when requested. Passing attachToParent true with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.side_menu_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideMenuHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this block, which skips the return and reaches the throw with
    // id still holding the view that was not found. ViewBindings.findChildViewById searches only
    // the root's descendants, so sideMenuHeader must be a child view distinct from the root.
    missingId: {
      id = R.id.menu_header_username;
      TextView menuHeaderUsername = ViewBindings.findChildViewById(rootView, id);
      if (menuHeaderUsername == null) {
        break missingId;
      }

      id = R.id.server_status_image;
      ImageView serverStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusImage == null) {
        break missingId;
      }

      id = R.id.server_status_image_container;
      LinearLayout serverStatusImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusImageContainer == null) {
        break missingId;
      }

      id = R.id.side_menu_header;
      LinearLayout sideMenuHeader = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuHeader == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new SideMenuHeaderBinding((LinearLayout) rootView, menuHeaderUsername,
          serverStatusImage, serverStatusImageContainer, sideMenuHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
