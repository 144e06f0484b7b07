/*
 * Gives typed access to the views of the attachment_view layout. Either inflate overload builds
 * the layout and hands its root to bind, which finds each required child by id, wraps the content
 * presenter in its own nested binding and stores everything in final fields. getRoot returns that
 * same root, so the caller can install or attach it. If any required child is absent, bind throws
 * instead of returning, so a caller gets either a complete binding or none.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class AttachmentViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btNextButton;

  @NonNull
  public final LinearLayout btPreviousButton;

  /**
   * Not looked up as a child: bind fills this with the root itself cast to LinearLayout, so it is
   * the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout llMainView;

  @NonNull
  public final LinearLayout llStepView;

  /**
   * Held as a nested binding built from the found container view rather than as a plain View, so
   * that container's parts are reached through this object.
   */
  @NonNull
  public final AttachmentDetailBinding vContentPresenter;

  @NonNull
  public final LinearLayout vNavigationContainer;

  private AttachmentViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btNextButton, @NonNull LinearLayout btPreviousButton,
      @NonNull LinearLayout llMainView, @NonNull LinearLayout llStepView,
      @NonNull AttachmentDetailBinding vContentPresenter,
      @NonNull LinearLayout vNavigationContainer) {
    this.rootView = rootView;
    this.btNextButton = btNextButton;
    this.btPreviousButton = btPreviousButton;
    this.llMainView = llMainView;
    this.llStepView = llStepView;
    this.vContentPresenter = vContentPresenter;
    this.vNavigationContainer = vNavigationContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout parameters without
    // adding the view; adding happens explicitly below. When attachToParent is true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.attachment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup stores its id before searching, so a break out of this block leaves id naming
    // the first absent view. For example, if bt_next_button is found but bt_previous_button is
    // not, id holds R.id.bt_previous_button, the message names that entry, and the later views are
    // never checked.
    missingId: {
      id = R.id.bt_next_button;
      LinearLayout btNextButton = ViewBindings.findChildViewById(rootView, id);
      if (btNextButton == null) {
        break missingId;
      }

      id = R.id.bt_previous_button;
      LinearLayout btPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (btPreviousButton == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for; a root that is not a LinearLayout
      // fails here with ClassCastException.
      LinearLayout llMainView = (LinearLayout) rootView;

      id = R.id.ll_step_view;
      LinearLayout llStepView = ViewBindings.findChildViewById(rootView, id);
      if (llStepView == null) {
        break missingId;
      }

      id = R.id.v_content_presenter;
      View vContentPresenter = ViewBindings.findChildViewById(rootView, id);
      if (vContentPresenter == null) {
        break missingId;
      }
      // The nested binding is built before v_navigation_container is checked, so it already exists
      // even if that later lookup fails.
      AttachmentDetailBinding binding_vContentPresenter = AttachmentDetailBinding.bind(vContentPresenter);

      id = R.id.v_navigation_container;
      LinearLayout vNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (vNavigationContainer == null) {
        break missingId;
      }

      return new AttachmentViewBinding((LinearLayout) rootView, btNextButton, btPreviousButton,
          llMainView, llStepView, binding_vContentPresenter, vNavigationContainer);
    }
    // getResourceName turns the stored int id into its full resource name, for example one ending
    // in id/ll_step_view, so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
