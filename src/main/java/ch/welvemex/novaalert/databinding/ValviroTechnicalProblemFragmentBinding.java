/*
 * Binds valviro_technical_problem_fragment: a confirm button, two LinearLayouts, a context icon
 * and two text views under a LinearLayout root. inflate creates the tree unattached, adds it to
 * parent when asked, and passes the root to bind. bind looks up the ids in a fixed order, then
 * either builds the binding or throws NullPointerException carrying the resource name of the first
 * id not found.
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

/**
 * Holds the root LinearLayout and six required children of valviro_technical_problem_fragment;
 * an instance exists only when bind found all of them.
 */
public final class ValviroTechnicalProblemFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btConfirmButton;

  @NonNull
  public final LinearLayout valviroTechnicalProblemButtonContainer;

  @NonNull
  public final ImageView valviroTechnicalProblemContextIcon;

  @NonNull
  public final LinearLayout valviroTechnicalProblemHeader;

  @NonNull
  public final TextView valviroTechnicalProblemStatus;

  @NonNull
  public final TextView tvInstructionText;

  /**
   * The order must match the argument list at the end of bind. The two LinearLayout parameters and
   * the two TextView parameters could each be swapped without a compile error, which would bind
   * the wrong views.
   */
  private ValviroTechnicalProblemFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btConfirmButton,
      @NonNull LinearLayout valviroTechnicalProblemButtonContainer,
      @NonNull ImageView valviroTechnicalProblemContextIcon,
      @NonNull LinearLayout valviroTechnicalProblemHeader,
      @NonNull TextView valviroTechnicalProblemStatus, @NonNull TextView tvInstructionText) {
    this.rootView = rootView;
    this.btConfirmButton = btConfirmButton;
    this.valviroTechnicalProblemButtonContainer = valviroTechnicalProblemButtonContainer;
    this.valviroTechnicalProblemContextIcon = valviroTechnicalProblemContextIcon;
    this.valviroTechnicalProblemHeader = valviroTechnicalProblemHeader;
    this.valviroTechnicalProblemStatus = valviroTechnicalProblemStatus;
    this.tvInstructionText = tvInstructionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroTechnicalProblemFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroTechnicalProblemFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps parent only as a source of layout params, so bind always receives this
    // layout's root rather than the parent.
    View root = inflater.inflate(R.layout.valviro_technical_problem_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, because addView is
      // called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroTechnicalProblemFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first missing one.
    int id;
    // Trace: if the button and the button container resolve but
    // valviro_technical_problem_context_icon does not, id still holds that icon's id at the break.
    // The header, status and instruction text are never looked up in that case.
    missingId: {
      id = R.id.bt_confirm_button;
      // Each lookup's result type comes from the local declaration, so a view of a different class
      // under this id throws ClassCastException rather than breaking out.
      Button btConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (btConfirmButton == null) {
        break missingId;
      }

      id = R.id.valviro_technical_problem_button_container;
      LinearLayout valviroTechnicalProblemButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (valviroTechnicalProblemButtonContainer == null) {
        break missingId;
      }

      id = R.id.valviro_technical_problem_context_icon;
      ImageView valviroTechnicalProblemContextIcon = ViewBindings.findChildViewById(rootView, id);
      if (valviroTechnicalProblemContextIcon == null) {
        break missingId;
      }

      id = R.id.valviro_technical_problem_header;
      LinearLayout valviroTechnicalProblemHeader = ViewBindings.findChildViewById(rootView, id);
      if (valviroTechnicalProblemHeader == null) {
        break missingId;
      }

      id = R.id.valviro_technical_problem_status;
      TextView valviroTechnicalProblemStatus = ViewBindings.findChildViewById(rootView, id);
      if (valviroTechnicalProblemStatus == null) {
        break missingId;
      }

      id = R.id.tv_instruction_text;
      TextView tvInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionText == null) {
        break missingId;
      }

      // All six children were found. If the root is not a LinearLayout, this cast throws
      // ClassCastException instead of the missing-view message.
      return new ValviroTechnicalProblemFragmentBinding((LinearLayout) rootView, btConfirmButton,
          valviroTechnicalProblemButtonContainer, valviroTechnicalProblemContextIcon,
          valviroTechnicalProblemHeader, valviroTechnicalProblemStatus, tvInstructionText);
    }
    // Reached only through a break, with id set by the failing step. getResourceName turns it into
    // the package:type/entry name, so the exception text ends with, for example,
    // id/bt_confirm_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
