/*
 * Gives typed access to the valviro_in_service_fragment layout: six ActionButtons, a stop Button,
 * an image, a line chart, two LinearLayouts, a header TextView and a ScrollView. Both inflate
 * overloads load the layout, optionally attach it, and pass its root to bind. bind looks up the
 * thirteen ids in a fixed order. It stops at the first one that is missing, and it builds the
 * holder only when all are found. Each view's class in the layout must match its field type, and
 * the root must be a LinearLayout, or bind throws ClassCastException.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.util.ActionButton;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Binding for R.layout.valviro_in_service_fragment. All thirteen views are required below a
 * LinearLayout root, and any one missing makes bind throw.
 */
public final class ValviroInServiceFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the first of six fields typed as the project's ActionButton. For each of them, the
   * layout must declare that class or a subclass at the matching id.
   */
  @NonNull
  public final ActionButton btManualPositionButton;

  @NonNull
  public final ActionButton btMutePrealertButton;

  @NonNull
  public final ActionButton btNotControledAreaButton;

  @NonNull
  public final ActionButton btPanicButton;

  @NonNull
  public final ActionButton btPauseButton;

  @NonNull
  public final ActionButton btRepeatSelfTestButton;

  /**
   * This is the only plain Button here. A layout element of any Button subclass, ActionButton
   * included, would still satisfy this field.
   */
  @NonNull
  public final Button btStopButton;

  @NonNull
  public final ImageView ivActiveTilt;

  /**
   * Typed as the charting library's LineChart, so the layout must place that chart class at
   * lc_movement_chart.
   */
  @NonNull
  public final LineChart lcMovementChart;

  @NonNull
  public final LinearLayout llMainButtonContainer;

  @NonNull
  public final LinearLayout valviroActiveHeader;

  @NonNull
  public final TextView tvHeaderStatus;

  /**
   * Typed as ScrollView, so a different view class at v_background makes bind throw
   * ClassCastException on assignment.
   */
  @NonNull
  public final ScrollView vBackground;

  private ValviroInServiceFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ActionButton btManualPositionButton, @NonNull ActionButton btMutePrealertButton,
      @NonNull ActionButton btNotControledAreaButton, @NonNull ActionButton btPanicButton,
      @NonNull ActionButton btPauseButton, @NonNull ActionButton btRepeatSelfTestButton,
      @NonNull Button btStopButton, @NonNull ImageView ivActiveTilt, @NonNull LineChart lcMovementChart,
      @NonNull LinearLayout llMainButtonContainer, @NonNull LinearLayout valviroActiveHeader,
      @NonNull TextView tvHeaderStatus, @NonNull ScrollView vBackground) {
    this.rootView = rootView;
    this.btManualPositionButton = btManualPositionButton;
    this.btMutePrealertButton = btMutePrealertButton;
    this.btNotControledAreaButton = btNotControledAreaButton;
    this.btPanicButton = btPanicButton;
    this.btPauseButton = btPauseButton;
    this.btRepeatSelfTestButton = btRepeatSelfTestButton;
    this.btStopButton = btStopButton;
    this.ivActiveTilt = ivActiveTilt;
    this.lcMovementChart = lcMovementChart;
    this.llMainButtonContainer = llMainButtonContainer;
    this.valviroActiveHeader = valviroActiveHeader;
    this.tvHeaderStatus = tvHeaderStatus;
    this.vBackground = vBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroInServiceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroInServiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. Attachment is done by hand below, so bind receives the
    // layout's own root rather than parent.
    View root = inflater.inflate(R.layout.valviro_in_service_fragment, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroInServiceFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The thirteen lookups run in field order, and the first null records its id and breaks out.
    // If iv_active_tilt and v_background are both missing, only iv_active_tilt is named, because
    // it is checked eighth and v_background last.
    missingId: {
      ActionButton btManualPositionButton = ViewBindings.findChildViewById(rootView, R.id.bt_manual_position_button);
      if (btManualPositionButton == null) {
        id = R.id.bt_manual_position_button;
        break missingId;
      }
      ActionButton btMutePrealertButton = ViewBindings.findChildViewById(rootView, R.id.bt_mute_prealert_button);
      if (btMutePrealertButton == null) {
        id = R.id.bt_mute_prealert_button;
        break missingId;
      }
      ActionButton btNotControledAreaButton = ViewBindings.findChildViewById(rootView, R.id.bt_not_controled_area_button);
      if (btNotControledAreaButton == null) {
        id = R.id.bt_not_controled_area_button;
        break missingId;
      }
      // The constant R.id.bt_panic_button is also looked up by ValviroPreAlertingFragmentBinding.
      // The id is shared, but each binding searches only its own root.
      ActionButton btPanicButton = ViewBindings.findChildViewById(rootView, R.id.bt_panic_button);
      if (btPanicButton == null) {
        id = R.id.bt_panic_button;
        break missingId;
      }
      ActionButton btPauseButton = ViewBindings.findChildViewById(rootView, R.id.bt_pause_button);
      if (btPauseButton == null) {
        id = R.id.bt_pause_button;
        break missingId;
      }
      ActionButton btRepeatSelfTestButton = ViewBindings.findChildViewById(rootView, R.id.bt_repeat_self_test_button);
      if (btRepeatSelfTestButton == null) {
        id = R.id.bt_repeat_self_test_button;
        break missingId;
      }
      Button btStopButton = ViewBindings.findChildViewById(rootView, R.id.bt_stop_button);
      if (btStopButton == null) {
        id = R.id.bt_stop_button;
        break missingId;
      }
      ImageView ivActiveTilt = ViewBindings.findChildViewById(rootView, R.id.iv_active_tilt);
      if (ivActiveTilt == null) {
        id = R.id.iv_active_tilt;
        break missingId;
      }
      // R.id.lc_movement_chart is also used by ValviroPreAlertingFragmentBinding, and both
      // bindings type it as LineChart.
      LineChart lcMovementChart = ViewBindings.findChildViewById(rootView, R.id.lc_movement_chart);
      if (lcMovementChart == null) {
        id = R.id.lc_movement_chart;
        break missingId;
      }
      LinearLayout llMainButtonContainer = ViewBindings.findChildViewById(rootView, R.id.ll_main_button_container);
      if (llMainButtonContainer == null) {
        id = R.id.ll_main_button_container;
        break missingId;
      }
      LinearLayout valviroActiveHeader = ViewBindings.findChildViewById(rootView, R.id.valviro_active_header);
      if (valviroActiveHeader == null) {
        id = R.id.valviro_active_header;
        break missingId;
      }
      TextView tvHeaderStatus = ViewBindings.findChildViewById(rootView, R.id.tv_header_status);
      if (tvHeaderStatus == null) {
        id = R.id.tv_header_status;
        break missingId;
      }
      ScrollView vBackground = ViewBindings.findChildViewById(rootView, R.id.v_background);
      if (vBackground == null) {
        id = R.id.v_background;
        break missingId;
      }
      // The root cast comes last, so any missing child is reported before a root of the wrong
      // type.
      return new ValviroInServiceFragmentBinding((LinearLayout) rootView,
          btManualPositionButton, btMutePrealertButton, btNotControledAreaButton, btPanicButton,
          btPauseButton, btRepeatSelfTestButton, btStopButton, ivActiveTilt, lcMovementChart,
          llMainButtonContainer, valviroActiveHeader, tvHeaderStatus, vBackground);
    }
    // getResourceName turns the stored int id into a package:type/entry name, so the exception
    // names the view, for example ending in ":id/bt_pause_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
