/*
 * Binds the views of the route_fragment_next_checkpoint layout, the largest of these route
 * screens, into one object with a typed, non-null field for each required view. The inflate
 * overloads inflate the layout and forward its root to bind, and bind can also be used directly on
 * a root that already exists. bind resolves seventeen children by id in a fixed order, and only
 * when all of them are found does it call the private constructor. The first child it cannot find
 * stops the process and is named in the thrown exception. After construction the fields are final
 * references, and no further lookups happen.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class RouteFragmentNextCheckpointBinding implements ViewBinding {
  /**
   * Root of the layout, stored after the cast to RelativeLayout in bind and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Five of the six buttons here are the project's ActionButton type; all of them are required, so
   * the layout must contain every one of them for bind to succeed.
   */
  @NonNull
  public final ActionButton btAddReportButton;

  /**
   * The only plain Button in this binding, so code that needs ActionButton methods cannot use this
   * field.
   */
  @NonNull
  public final Button btConfirmCheckpointReachedButton;

  @NonNull
  public final ActionButton btConfirmStartButton;

  @NonNull
  public final ActionButton btExtendTimeButton;

  @NonNull
  public final ActionButton btMutePrealertButton;

  @NonNull
  public final ActionButton btPositionButton;

  /**
   * Uses the same id name as the stop button in the checkpoint-missed binding; the lookup runs
   * only under this binding's root, so the two never resolve to each other's view.
   */
  @NonNull
  public final ActionButton btStopRouteButton;

  @NonNull
  public final LinearLayout llCheckpointProgress;

  @NonNull
  public final LinearLayout routeNextCheckpointActionButtonContainer;

  @NonNull
  public final LinearLayout routeNextCheckpointButtonContainer;

  @NonNull
  public final LinearLayout routeNextCheckpointPage;

  @NonNull
  public final ProgressBar routeNextCheckpointProgressbar;

  /**
   * The field name follows the id scroll_view, not the route_next_checkpoint prefix used by the
   * other containers.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvNextCheckpointText;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvTimeLeft;

  /**
   * Typed as plain View, so any view class under R.id.v_shadow satisfies bind.
   */
  @NonNull
  public final View vShadow;

  /**
   * Private, so bind is the only way to create an instance; the arguments must stay in this order
   * when views are added or removed.
   */
  private RouteFragmentNextCheckpointBinding(
      @NonNull RelativeLayout rootView,
      @NonNull ActionButton btAddReportButton,
      @NonNull Button btConfirmCheckpointReachedButton,
      @NonNull ActionButton btConfirmStartButton,
      @NonNull ActionButton btExtendTimeButton,
      @NonNull ActionButton btMutePrealertButton,
      @NonNull ActionButton btPositionButton,
      @NonNull ActionButton btStopRouteButton,
      @NonNull LinearLayout llCheckpointProgress,
      @NonNull LinearLayout routeNextCheckpointActionButtonContainer,
      @NonNull LinearLayout routeNextCheckpointButtonContainer,
      @NonNull LinearLayout routeNextCheckpointPage,
      @NonNull ProgressBar routeNextCheckpointProgressbar,
      @NonNull ScrollView scrollView,
      @NonNull TextView tvNextCheckpointText,
      @NonNull TextView tvRouteName,
      @NonNull TextView tvTimeLeft,
      @NonNull View vShadow) {
    this.rootView = rootView;
    this.btAddReportButton = btAddReportButton;
    this.btConfirmCheckpointReachedButton = btConfirmCheckpointReachedButton;
    this.btConfirmStartButton = btConfirmStartButton;
    this.btExtendTimeButton = btExtendTimeButton;
    this.btMutePrealertButton = btMutePrealertButton;
    this.btPositionButton = btPositionButton;
    this.btStopRouteButton = btStopRouteButton;
    this.llCheckpointProgress = llCheckpointProgress;
    this.routeNextCheckpointActionButtonContainer = routeNextCheckpointActionButtonContainer;
    this.routeNextCheckpointButtonContainer = routeNextCheckpointButtonContainer;
    this.routeNextCheckpointPage = routeNextCheckpointPage;
    this.routeNextCheckpointProgressbar = routeNextCheckpointProgressbar;
    this.scrollView = scrollView;
    this.tvNextCheckpointText = tvNextCheckpointText;
    this.tvRouteName = tvRouteName;
    this.tvTimeLeft = tvTimeLeft;
    this.vShadow = vShadow;
  }

  /**
   * Returns the exact view that bind received, not a parent passed to inflate.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left unattached and has no parent layout parameters.
   */
  @NonNull
  public static RouteFragmentNextCheckpointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Callers that pass true for attachToParent must also pass a non-null parent, because
   * parent.addView is called on it.
   */
  @NonNull
  public static RouteFragmentNextCheckpointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the return value as the layout's own root rather than parent, which bind needs;
    // parent is still used for the root's layout parameters.
    View root = inflater.inflate(R.layout.route_fragment_next_checkpoint, parent, false);
    // Adding the root to the parent after inflation gives the same attachment as inflating with
    // attachToRoot true, but still leaves root as the view handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentNextCheckpointBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view it was
    // looking for. For example, if the time-left text is absent, fifteen lookups succeed, id
    // becomes R.id.tv_time_left, the v_shadow lookup is skipped, and the constructor is never
    // reached.
    missingId: {
      id = R.id.bt_add_report_button;
      ActionButton btAddReportButton = ViewBindings.findChildViewById(rootView, id);
      if (btAddReportButton == null) {
        break missingId;
      }

      id = R.id.bt_confirm_checkpoint_reached_button;
      Button btConfirmCheckpointReachedButton = ViewBindings.findChildViewById(rootView, id);
      if (btConfirmCheckpointReachedButton == null) {
        break missingId;
      }

      id = R.id.bt_confirm_start_button;
      ActionButton btConfirmStartButton = ViewBindings.findChildViewById(rootView, id);
      if (btConfirmStartButton == null) {
        break missingId;
      }

      id = R.id.bt_extend_time_button;
      ActionButton btExtendTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (btExtendTimeButton == null) {
        break missingId;
      }

      id = R.id.bt_mute_prealert_button;
      ActionButton btMutePrealertButton = ViewBindings.findChildViewById(rootView, id);
      if (btMutePrealertButton == null) {
        break missingId;
      }

      id = R.id.bt_position_button;
      ActionButton btPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (btPositionButton == null) {
        break missingId;
      }

      id = R.id.bt_stop_route_button;
      ActionButton btStopRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (btStopRouteButton == null) {
        break missingId;
      }

      id = R.id.ll_checkpoint_progress;
      LinearLayout llCheckpointProgress = ViewBindings.findChildViewById(rootView, id);
      if (llCheckpointProgress == null) {
        break missingId;
      }

      id = R.id.route_next_checkpoint_action_button_container;
      LinearLayout routeNextCheckpointActionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeNextCheckpointActionButtonContainer == null) {
        break missingId;
      }

      id = R.id.route_next_checkpoint_button_container;
      LinearLayout routeNextCheckpointButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeNextCheckpointButtonContainer == null) {
        break missingId;
      }

      id = R.id.route_next_checkpoint_page;
      LinearLayout routeNextCheckpointPage = ViewBindings.findChildViewById(rootView, id);
      if (routeNextCheckpointPage == null) {
        break missingId;
      }

      id = R.id.route_next_checkpoint_progressbar;
      ProgressBar routeNextCheckpointProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (routeNextCheckpointProgressbar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_next_checkpoint_text;
      TextView tvNextCheckpointText = ViewBindings.findChildViewById(rootView, id);
      if (tvNextCheckpointText == null) {
        break missingId;
      }

      id = R.id.tv_route_name;
      TextView tvRouteName = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteName == null) {
        break missingId;
      }

      id = R.id.tv_time_left;
      TextView tvTimeLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLeft == null) {
        break missingId;
      }

      id = R.id.v_shadow;
      View vShadow = ViewBindings.findChildViewById(rootView, id);
      if (vShadow == null) {
        break missingId;
      }

      // Runs only after all seventeen views are non-null; the root cast happens here, after the
      // children have been found.
      return new RouteFragmentNextCheckpointBinding((RelativeLayout) rootView, btAddReportButton,
          btConfirmCheckpointReachedButton, btConfirmStartButton, btExtendTimeButton,
          btMutePrealertButton, btPositionButton, btStopRouteButton, llCheckpointProgress,
          routeNextCheckpointActionButtonContainer, routeNextCheckpointButtonContainer,
          routeNextCheckpointPage, routeNextCheckpointProgressbar, scrollView, tvNextCheckpointText,
          tvRouteName, tvTimeLeft, vShadow);
    }
    // getResourceName gives the id's package:type/name form, so the error names the view rather
    // than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order appears in the message, even when several views
    // are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
