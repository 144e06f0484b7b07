/*
 * Binds the alert_trigger_state_view layout, whose root is a ConstraintLayout, to seven typed
 * child fields. These are a slide-to-act control, a CircularProgressStepper, an expander icon, a
 * header layout, a RecyclerView and two text views. inflate creates the tree and passes its root
 * to bind, which finds each child by id under the root and hands them to the private constructor.
 * If any child is missing, bind throws a NullPointerException naming the first missing id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.CircularProgressStepper;

import com.ncorti.slidetoact.SlideToActView;

public final class AlertTriggerStateViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SlideToActView btAbortAlerting;

  /**
   * Custom view from this app's ui package; the lookup only checks its class through the
   * assignment, so the layout must declare this type or a subclass.
   */
  @NonNull
  public final CircularProgressStepper cpAlertState;

  @NonNull
  public final ImageView expanderIcon;

  @NonNull
  public final ConstraintLayout headerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvAlertProgress;

  @NonNull
  public final TextView tvAlertStateTop;

  private AlertTriggerStateViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull SlideToActView btAbortAlerting, @NonNull CircularProgressStepper cpAlertState,
      @NonNull ImageView expanderIcon, @NonNull ConstraintLayout headerView,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvAlertProgress,
      @NonNull TextView tvAlertStateTop) {
    this.rootView = rootView;
    this.btAbortAlerting = btAbortAlerting;
    this.cpAlertState = cpAlertState;
    this.expanderIcon = expanderIcon;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
    this.tvAlertProgress = tvAlertProgress;
    this.tvAlertStateTop = tvAlertStateTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertTriggerStateViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView on null throws
   * NullPointerException.
   */
  @NonNull
  public static AlertTriggerStateViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root rather than parent;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.alert_trigger_state_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertTriggerStateViewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception below, naming its id.
    int id;
    // id is reassigned before each lookup, so on a break it names the view that was not found.
    // Example: a missing header view leaves id at R.id.header_view after the first three lookups
    // succeed.
    missingId: {
      id = R.id.bt_abort_alerting;
      SlideToActView btAbortAlerting = ViewBindings.findChildViewById(rootView, id);
      if (btAbortAlerting == null) {
        break missingId;
      }

      id = R.id.cp_alert_state;
      CircularProgressStepper cpAlertState = ViewBindings.findChildViewById(rootView, id);
      if (cpAlertState == null) {
        break missingId;
      }

      id = R.id.expander_icon;
      ImageView expanderIcon = ViewBindings.findChildViewById(rootView, id);
      if (expanderIcon == null) {
        break missingId;
      }

      id = R.id.header_view;
      ConstraintLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_alert_progress;
      TextView tvAlertProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertProgress == null) {
        break missingId;
      }

      id = R.id.tv_alert_state_top;
      TextView tvAlertStateTop = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertStateTop == null) {
        break missingId;
      }

      // The root is cast here, so bind must receive a ConstraintLayout or it throws
      // ClassCastException, even after all lookups succeeded.
      return new AlertTriggerStateViewBinding((ConstraintLayout) rootView, btAbortAlerting,
          cpAlertState, expanderIcon, headerView, recyclerView, tvAlertProgress, tvAlertStateTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
