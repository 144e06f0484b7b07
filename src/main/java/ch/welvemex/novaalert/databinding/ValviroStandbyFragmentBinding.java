/*
 * Binds valviro_standby_fragment: an action button, a FlexboxLayout step view, an instruction
 * icon, two LinearLayouts and two text views under a LinearLayout root. inflate and bind share one
 * path. bind rejects the whole layout as soon as one id is absent and reports that id by name, so
 * each public field is usable without null checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Holds the root LinearLayout and seven required children of valviro_standby_fragment; bind
 * builds it only when all of them are found.
 */
public final class ValviroStandbyFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btActionButton;

  @NonNull
  public final FlexboxLayout flStepView;

  @NonNull
  public final ImageView ivInstructionIcon;

  @NonNull
  public final LinearLayout llButtonContainer;

  @NonNull
  public final LinearLayout valviroStandbyHeader;

  @NonNull
  public final TextView tvInstructionText;

  @NonNull
  public final TextView tvStatus;

  /**
   * Argument order must match the call at the end of bind. The two LinearLayout and two TextView
   * parameters could be swapped without a compile error.
   */
  private ValviroStandbyFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btActionButton, @NonNull FlexboxLayout flStepView,
      @NonNull ImageView ivInstructionIcon, @NonNull LinearLayout llButtonContainer,
      @NonNull LinearLayout valviroStandbyHeader, @NonNull TextView tvInstructionText,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btActionButton = btActionButton;
    this.flStepView = flStepView;
    this.ivInstructionIcon = ivInstructionIcon;
    this.llButtonContainer = llButtonContainer;
    this.valviroStandbyHeader = valviroStandbyHeader;
    this.tvInstructionText = tvInstructionText;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroStandbyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroStandbyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the root returned is this layout's own root, which bind
    // then casts.
    View root = inflater.inflate(R.layout.valviro_standby_fragment, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null because addView is
      // invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroStandbyFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first missing one.
    int id;
    // Trace: with every view present except tv_status, six lookups succeed and the break comes
    // from the last check. id is then R.id.tv_status, so the exception names tv_status.
    missingId: {
      id = R.id.bt_action_button;
      // findChildViewById is generic, so the declared local type decides the cast. A view of
      // another type under this id throws ClassCastException here instead of breaking out.
      Button btActionButton = ViewBindings.findChildViewById(rootView, id);
      if (btActionButton == null) {
        break missingId;
      }

      id = R.id.fl_step_view;
      FlexboxLayout flStepView = ViewBindings.findChildViewById(rootView, id);
      if (flStepView == null) {
        break missingId;
      }

      id = R.id.iv_instruction_icon;
      ImageView ivInstructionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivInstructionIcon == null) {
        break missingId;
      }

      id = R.id.ll_button_container;
      LinearLayout llButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llButtonContainer == null) {
        break missingId;
      }

      id = R.id.valviro_standby_header;
      LinearLayout valviroStandbyHeader = ViewBindings.findChildViewById(rootView, id);
      if (valviroStandbyHeader == null) {
        break missingId;
      }

      id = R.id.tv_instruction_text;
      TextView tvInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionText == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // All seven children were found. The root cast requires a LinearLayout, and any other root
      // type raises ClassCastException instead of the missing-view error.
      return new ValviroStandbyFragmentBinding((LinearLayout) rootView, btActionButton,
          flStepView, ivInstructionIcon, llButtonContainer, valviroStandbyHeader,
          tvInstructionText, tvStatus);
    }
    // Only reachable by a break. The numeric id becomes its full resource name, which is appended
    // to the fixed prefix in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
