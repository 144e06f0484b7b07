/*
 * Binds valviro_selftest_fragment to typed references: cancel and skip buttons, a FlexboxLayout
 * step view, two image views, four LinearLayouts, a MovementGraphView and two text views. inflate
 * builds the layout unattached, adds it to parent on request, and passes the root to bind. bind
 * resolves the ids in a fixed order and throws on the first gap. The same bind also works on a
 * root inflated by other code, as long as that root is a LinearLayout.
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
import ch.welvemex.novaalert.ui.MovementGraphView;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Holds the root LinearLayout and twelve required children of valviro_selftest_fragment; bind
 * throws rather than leave one out, so every field is non-null.
 */
public final class ValviroSelftestFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btCancelButton;

  @NonNull
  public final Button btSkipButton;

  @NonNull
  public final FlexboxLayout flStepView;

  @NonNull
  public final ImageView ivInstructionIcon;

  @NonNull
  public final ImageView ivTilt;

  @NonNull
  public final LinearLayout llCancelButtonContainer;

  @NonNull
  public final LinearLayout llMovementSpaceholder;

  @NonNull
  public final LinearLayout llTiltSpaceholder;

  @NonNull
  public final LinearLayout valviroSelftestHeader;

  /**
   * Typed as the app's own view class, so the layout element with this id must be that class or a
   * subclass. Any other view type fails the generic lookup's assignment with ClassCastException.
   */
  @NonNull
  public final MovementGraphView mgMovement;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvInstructionText;

  /**
   * The parameter order mirrors the argument list at the end of bind. Many parameters share a
   * type, so a swapped pair would compile and silently bind the wrong view.
   */
  private ValviroSelftestFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btCancelButton, @NonNull Button btSkipButton,
      @NonNull FlexboxLayout flStepView, @NonNull ImageView ivInstructionIcon,
      @NonNull ImageView ivTilt, @NonNull LinearLayout llCancelButtonContainer,
      @NonNull LinearLayout llMovementSpaceholder, @NonNull LinearLayout llTiltSpaceholder,
      @NonNull LinearLayout valviroSelftestHeader, @NonNull MovementGraphView mgMovement,
      @NonNull TextView tvHeader, @NonNull TextView tvInstructionText) {
    this.rootView = rootView;
    this.btCancelButton = btCancelButton;
    this.btSkipButton = btSkipButton;
    this.flStepView = flStepView;
    this.ivInstructionIcon = ivInstructionIcon;
    this.ivTilt = ivTilt;
    this.llCancelButtonContainer = llCancelButtonContainer;
    this.llMovementSpaceholder = llMovementSpaceholder;
    this.llTiltSpaceholder = llTiltSpaceholder;
    this.valviroSelftestHeader = valviroSelftestHeader;
    this.mgMovement = mgMovement;
    this.tvHeader = tvHeader;
    this.tvInstructionText = tvInstructionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroSelftestFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroSelftestFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps parent for layout params only, so the inflater returns the root of this
    // layout itself, which is what bind expects.
    View root = inflater.inflate(R.layout.valviro_selftest_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, since addView is
      // called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroSelftestFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first missing one.
    int id;
    // Trace: if only iv_tilt is missing, the first four lookups succeed and id equals R.id.iv_tilt
    // at the break. Later ids such as mg_movement are never checked, so a second missing view
    // shows up only after the first is restored.
    missingId: {
      id = R.id.bt_cancel_button;
      Button btCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btCancelButton == null) {
        break missingId;
      }

      id = R.id.bt_skip_button;
      Button btSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (btSkipButton == null) {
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

      id = R.id.iv_tilt;
      ImageView ivTilt = ViewBindings.findChildViewById(rootView, id);
      if (ivTilt == null) {
        break missingId;
      }

      id = R.id.ll_cancel_button_container;
      LinearLayout llCancelButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (llCancelButtonContainer == null) {
        break missingId;
      }

      id = R.id.ll_movement_spaceholder;
      LinearLayout llMovementSpaceholder = ViewBindings.findChildViewById(rootView, id);
      if (llMovementSpaceholder == null) {
        break missingId;
      }

      id = R.id.ll_tilt_spaceholder;
      LinearLayout llTiltSpaceholder = ViewBindings.findChildViewById(rootView, id);
      if (llTiltSpaceholder == null) {
        break missingId;
      }

      id = R.id.valviro_selftest_header;
      LinearLayout valviroSelftestHeader = ViewBindings.findChildViewById(rootView, id);
      if (valviroSelftestHeader == null) {
        break missingId;
      }

      id = R.id.mg_movement;
      MovementGraphView mgMovement = ViewBindings.findChildViewById(rootView, id);
      if (mgMovement == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_instruction_text;
      TextView tvInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionText == null) {
        break missingId;
      }

      // All twelve views were found. A root that is not a LinearLayout fails this cast with
      // ClassCastException, not with the missing-view message.
      return new ValviroSelftestFragmentBinding((LinearLayout) rootView, btCancelButton,
          btSkipButton, flStepView, ivInstructionIcon, ivTilt, llCancelButtonContainer,
          llMovementSpaceholder, llTiltSpaceholder, valviroSelftestHeader, mgMovement, tvHeader,
          tvInstructionText);
    }
    // Reached only by a break, with id left at the failing lookup. getResourceName gives the
    // readable package:type/entry name used in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
