/*
 * Holds typed references to the views of the protocol_view layout so callers need no lookups of
 * their own. A caller gets a binding either from inflate, which inflates the layout and passes the
 * root on to bind, or from bind on a root that is already inflated. bind looks up each required
 * child by ID in a fixed order. It either returns a binding with every field set or throws a
 * NullPointerException naming the first ID it could not find. The root LinearLayout is also stored
 * as llContainer, so those two fields refer to the same object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class ProtocolViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same cast root here and to llContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionButton btQuitUpdateButton;

  @NonNull
  public final ConstraintLayout clReportState;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final ProgressBar pgAlertActive;

  @NonNull
  public final LinearLayout protocolQuitContainer;

  @NonNull
  public final RecyclerView rcPersonList;

  @NonNull
  public final TextView tvAlertOver;

  @NonNull
  public final TextView tvNegQuitCount;

  @NonNull
  public final TextView tvNoReactionCount;

  @NonNull
  public final TextView tvPendingCount;

  @NonNull
  public final TextView tvPersonText;

  @NonNull
  public final TextView tvPosQuitCount;

  /**
   * Private, so instances only come from bind, and bind has already checked that every argument is
   * non-null.
   */
  private ProtocolViewBinding(@NonNull LinearLayout rootView, @NonNull ActionButton btQuitUpdateButton,
      @NonNull ConstraintLayout clReportState, @NonNull LinearLayout llContainer,
      @NonNull ProgressBar pgAlertActive, @NonNull LinearLayout protocolQuitContainer,
      @NonNull RecyclerView rcPersonList, @NonNull TextView tvAlertOver,
      @NonNull TextView tvNegQuitCount, @NonNull TextView tvNoReactionCount,
      @NonNull TextView tvPendingCount, @NonNull TextView tvPersonText,
      @NonNull TextView tvPosQuitCount) {
    this.rootView = rootView;
    this.btQuitUpdateButton = btQuitUpdateButton;
    this.clReportState = clReportState;
    this.llContainer = llContainer;
    this.pgAlertActive = pgAlertActive;
    this.protocolQuitContainer = protocolQuitContainer;
    this.rcPersonList = rcPersonList;
    this.tvAlertOver = tvAlertOver;
    this.tvNegQuitCount = tvNegQuitCount;
    this.tvNoReactionCount = tvNoReactionCount;
    this.tvPendingCount = tvPendingCount;
    this.tvPersonText = tvPersonText;
    this.tvPosQuitCount = tvPosQuitCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no LayoutParams from a container and is not attached, so the
   * caller must add getRoot() to a view hierarchy itself.
   */
  @NonNull
  public static ProtocolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can still build LayoutParams
    // for the root from the parent's type. Attaching is left to the explicit addView below.
    // Passing attachToParent true with a null parent makes that addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.protocol_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolViewBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the ID of the view that was
    // missing.
    int id;
    // Every break leaves this labeled block and falls through to the throw after it. Only a
    // complete set of views reaches the return.
    missingId: {
      id = R.id.bt_quit_update_button;
      ActionButton btQuitUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (btQuitUpdateButton == null) {
        break missingId;
      }

      id = R.id.cl_report_state;
      ConstraintLayout clReportState = ViewBindings.findChildViewById(rootView, id);
      if (clReportState == null) {
        break missingId;
      }

      // llContainer is the root itself, cast rather than looked up. findChildViewById only
      // searches the root's children, so it could never return the root. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.pg_alert_active;
      ProgressBar pgAlertActive = ViewBindings.findChildViewById(rootView, id);
      if (pgAlertActive == null) {
        break missingId;
      }

      id = R.id.protocol_quit_container;
      LinearLayout protocolQuitContainer = ViewBindings.findChildViewById(rootView, id);
      if (protocolQuitContainer == null) {
        break missingId;
      }

      id = R.id.rc_person_list;
      RecyclerView rcPersonList = ViewBindings.findChildViewById(rootView, id);
      if (rcPersonList == null) {
        break missingId;
      }

      id = R.id.tv_alert_over;
      TextView tvAlertOver = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertOver == null) {
        break missingId;
      }

      id = R.id.tv_neg_quit_count;
      TextView tvNegQuitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNegQuitCount == null) {
        break missingId;
      }

      id = R.id.tv_no_reaction_count;
      TextView tvNoReactionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNoReactionCount == null) {
        break missingId;
      }

      id = R.id.tv_pending_count;
      TextView tvPendingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingCount == null) {
        break missingId;
      }

      id = R.id.tv_person_text;
      TextView tvPersonText = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonText == null) {
        break missingId;
      }

      id = R.id.tv_pos_quit_count;
      TextView tvPosQuitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPosQuitCount == null) {
        break missingId;
      }

      return new ProtocolViewBinding((LinearLayout) rootView, btQuitUpdateButton, clReportState,
          llContainer, pgAlertActive, protocolQuitContainer, rcPersonList, tvAlertOver,
          tvNegQuitCount, tvNoReactionCount, tvPendingCount, tvPersonText, tvPosQuitCount);
    }
    // Turns the numeric ID into its full resource name for the message. Lookups after the failing
    // one never run. For example, if tv_pending_count is absent, tv_person_text and
    // tv_pos_quit_count are never checked, and the message names tv_pending_count.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals that the layout lacks a required view, so the problem shows
    // up when binding rather than when the view is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
