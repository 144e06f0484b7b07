/*
 * Holds typed references to the views of the update_test_fragment layout, so callers need no
 * findViewById lookups. Either inflate overload builds the view tree and hands its root to bind.
 * bind looks up each required child by id and stops at the first one it cannot find, throwing an
 * exception that names it. Otherwise it builds a binding whose fields are final, and whose root
 * view also fills updateMainLayout.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class UpdateTestFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCheckUpdate;

  @NonNull
  public final Button btComplete;

  @NonNull
  public final Button btFlexible;

  @NonNull
  public final Button btImmediate;

  @NonNull
  public final CheckBox cbUpdateImmediate;

  @NonNull
  public final ConstraintLayout clUpdateContainer;

  @NonNull
  public final TextView tvUpdateInfo;

  /**
   * Same object as rootView, because bind casts the root view to fill both fields.
   */
  @NonNull
  public final ConstraintLayout updateMainLayout;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private UpdateTestFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCheckUpdate, @NonNull Button btComplete, @NonNull Button btFlexible,
      @NonNull Button btImmediate, @NonNull CheckBox cbUpdateImmediate,
      @NonNull ConstraintLayout clUpdateContainer, @NonNull TextView tvUpdateInfo,
      @NonNull ConstraintLayout updateMainLayout) {
    this.rootView = rootView;
    this.btCheckUpdate = btCheckUpdate;
    this.btComplete = btComplete;
    this.btFlexible = btFlexible;
    this.btImmediate = btImmediate;
    this.cbUpdateImmediate = cbUpdateImmediate;
    this.clUpdateContainer = clUpdateContainer;
    this.tvUpdateInfo = tvUpdateInfo;
    this.updateMainLayout = updateMainLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateTestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached anywhere nor given layout parameters from a
    // container, so the caller must add it to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateTestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is wanted. The parent still supplies
    // layout parameters, and addView below does the attaching. Passing true therefore requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.update_test_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateTestFragmentBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // Each lookup that returns null breaks out of this labelled block while id still holds that
    // view's id. The code after the block can then report exactly which view is absent. A full
    // pass returns from inside the block.
    missingId: {
      id = R.id.bt_check_update;
      Button btCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btCheckUpdate == null) {
        break missingId;
      }

      id = R.id.bt_complete;
      Button btComplete = ViewBindings.findChildViewById(rootView, id);
      if (btComplete == null) {
        break missingId;
      }

      id = R.id.bt_flexible;
      Button btFlexible = ViewBindings.findChildViewById(rootView, id);
      if (btFlexible == null) {
        break missingId;
      }

      id = R.id.bt_immediate;
      Button btImmediate = ViewBindings.findChildViewById(rootView, id);
      if (btImmediate == null) {
        break missingId;
      }

      id = R.id.cb_update_immediate;
      CheckBox cbUpdateImmediate = ViewBindings.findChildViewById(rootView, id);
      if (cbUpdateImmediate == null) {
        break missingId;
      }

      id = R.id.cl_update_container;
      ConstraintLayout clUpdateContainer = ViewBindings.findChildViewById(rootView, id);
      if (clUpdateContainer == null) {
        break missingId;
      }

      id = R.id.tv_update_info;
      TextView tvUpdateInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateInfo == null) {
        break missingId;
      }

      // The root itself is the update_main_layout view, so no child lookup is needed for it.
      ConstraintLayout updateMainLayout = (ConstraintLayout) rootView;

      return new UpdateTestFragmentBinding((ConstraintLayout) rootView, btCheckUpdate, btComplete,
          btFlexible, btImmediate, cbUpdateImmediate, clUpdateContainer, tvUpdateInfo,
          updateMainLayout);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name,
    // so if bt_complete is absent the message ends with that button's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
