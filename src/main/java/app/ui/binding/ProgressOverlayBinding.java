/*
 * Binds a RelativeLayout root, which is also exposed as coverLayout, together with a spinner, a
 * FrameLayout content area and a plain view found by id. inflate creates the tree and passes the
 * root to bind. bind casts the root first and then makes three lookups in order, throwing with the
 * resource name of the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout coverLayout;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final FrameLayout mainContent;

  /**
   * Plain View type, so any view class with this id matches. ComposeFormBinding binds the same id
   * as viewStub in its own tree.
   */
  @NonNull
  public final View uiSeparator;

  private ProgressOverlayBinding(@NonNull RelativeLayout rootView,
                                 @NonNull RelativeLayout coverLayout,
                                 @NonNull ProgressBar loadingSpinner,
                                 @NonNull FrameLayout mainContent, @NonNull View uiSeparator) {
    this.rootView = rootView;
    this.coverLayout = coverLayout;
    this.loadingSpinner = loadingSpinner;
    this.mainContent = mainContent;
    this.uiSeparator = uiSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here so that bind receives the inflated root. Attaching happens just below when
    // requested, and that needs a non-null parent.
    View root = inflater.inflate(2131493105, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressOverlayBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException ahead of
      // the missing-view check.
      RelativeLayout coverLayout = (RelativeLayout) rootView;

      id = 2131297189;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = 2131297203;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = 2131297582;
      View uiSeparator = ViewBindings.findChildViewById(rootView, id);
      if (uiSeparator == null) {
        break missingId;
      }

      return new ProgressOverlayBinding((RelativeLayout) rootView, coverLayout, loadingSpinner,
          mainContent, uiSeparator);
    }
    // Only a break leads here, with id holding the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
