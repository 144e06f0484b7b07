/*
 * Gives typed access to the valviro_pre_alerting_fragment layout: two buttons, a tilt image, a
 * line chart, a progress bar, a scroll view, two TextViews and two LinearLayouts below the root.
 * Both inflate overloads load the layout and pass its root to bind. bind runs ten child lookups in
 * field order and casts the root once in the middle of them. It builds the holder only when every
 * lookup succeeds. A view whose class differs from its field type makes bind throw
 * ClassCastException.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * Binding for R.layout.valviro_pre_alerting_fragment. The root LinearLayout is also exposed as
 * valviroPreAlertPage, and the other ten views must be found below it.
 */
public final class ValviroPreAlertingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * R.id.bt_end_button is also bound by ValviroAlertTriggeredFragmentBinding. In both bindings it
   * must be a Button or a subclass of it.
   */
  @NonNull
  public final Button btEndButton;

  /**
   * Typed as the project's ActionButton, just like bt_panic_button in
   * ValviroInServiceFragmentBinding.
   */
  @NonNull
  public final ActionButton btPanicButton;

  @NonNull
  public final ImageView ivTilt;

  @NonNull
  public final LinearLayout lCancelPreAlertView;

  /**
   * Same id and LineChart type as the movement chart in ValviroInServiceFragmentBinding.
   */
  @NonNull
  public final LineChart lcMovementChart;

  @NonNull
  public final LinearLayout valviroPreAlertMainButtonContainer;

  /**
   * This is not a child lookup. bind casts the root itself and stores it here, so it is the same
   * object that getRoot returns.
   */
  @NonNull
  public final LinearLayout valviroPreAlertPage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scMainPage;

  @NonNull
  public final TextView tvPreAlertTime;

  @NonNull
  public final TextView tvStatusText;

  private ValviroPreAlertingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull Button btEndButton, @NonNull ActionButton btPanicButton, @NonNull ImageView ivTilt,
      @NonNull LinearLayout lCancelPreAlertView, @NonNull LineChart lcMovementChart,
      @NonNull LinearLayout valviroPreAlertMainButtonContainer,
      @NonNull LinearLayout valviroPreAlertPage, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scMainPage, @NonNull TextView tvPreAlertTime,
      @NonNull TextView tvStatusText) {
    this.rootView = rootView;
    this.btEndButton = btEndButton;
    this.btPanicButton = btPanicButton;
    this.ivTilt = ivTilt;
    this.lCancelPreAlertView = lCancelPreAlertView;
    this.lcMovementChart = lcMovementChart;
    this.valviroPreAlertMainButtonContainer = valviroPreAlertMainButtonContainer;
    this.valviroPreAlertPage = valviroPreAlertPage;
    this.progressBar = progressBar;
    this.scMainPage = scMainPage;
    this.tvPreAlertTime = tvPreAlertTime;
    this.tvStatusText = tvStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroPreAlertingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroPreAlertingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The root is attached separately below, so bind receives
    // the layout's own root and not parent.
    View root = inflater.inflate(R.layout.valviro_pre_alerting_fragment, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroPreAlertingFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run in field order, and the first null records its id and breaks out to the
    // throw. With iv_tilt and tv_status_text both missing, only iv_tilt is named.
    missingId: {
      Button btEndButton = ViewBindings.findChildViewById(rootView, R.id.bt_end_button);
      if (btEndButton == null) {
        id = R.id.bt_end_button;
        break missingId;
      }
      ActionButton btPanicButton = ViewBindings.findChildViewById(rootView, R.id.bt_panic_button);
      if (btPanicButton == null) {
        id = R.id.bt_panic_button;
        break missingId;
      }
      ImageView ivTilt = ViewBindings.findChildViewById(rootView, R.id.iv_tilt);
      if (ivTilt == null) {
        id = R.id.iv_tilt;
        break missingId;
      }
      LinearLayout lCancelPreAlertView = ViewBindings.findChildViewById(rootView, R.id.l_cancel_pre_alert_View);
      if (lCancelPreAlertView == null) {
        id = R.id.l_cancel_pre_alert_View;
        break missingId;
      }
      LineChart lcMovementChart = ViewBindings.findChildViewById(rootView, R.id.lc_movement_chart);
      if (lcMovementChart == null) {
        id = R.id.lc_movement_chart;
        break missingId;
      }
      LinearLayout valviroPreAlertMainButtonContainer = ViewBindings.findChildViewById(rootView, R.id.valviro_pre_alert_main_button_container);
      if (valviroPreAlertMainButtonContainer == null) {
        id = R.id.valviro_pre_alert_main_button_container;
        break missingId;
      }
      // This cast sits between the sixth and seventh lookups. If one of the first six views is
      // missing, the missing-view exception wins. Otherwise a root that is not a LinearLayout
      // throws ClassCastException here, before progressBar is checked.
      LinearLayout valviroPreAlertPage = (LinearLayout) rootView;
      // R.id.progressBar is used exactly as declared, so the field name and the id match the
      // layout's spelling.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }
      ScrollView scMainPage = ViewBindings.findChildViewById(rootView, R.id.sc_main_page);
      if (scMainPage == null) {
        id = R.id.sc_main_page;
        break missingId;
      }
      TextView tvPreAlertTime = ViewBindings.findChildViewById(rootView, R.id.tv_pre_alert_time);
      if (tvPreAlertTime == null) {
        id = R.id.tv_pre_alert_time;
        break missingId;
      }
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, R.id.tv_status_text);
      if (tvStatusText == null) {
        id = R.id.tv_status_text;
        break missingId;
      }
      // rootView is cast a second time here, so getRoot() and valviroPreAlertPage refer to the
      // same object.
      return new ValviroPreAlertingFragmentBinding((LinearLayout) rootView, btEndButton,
          btPanicButton, ivTilt, lCancelPreAlertView, lcMovementChart,
          valviroPreAlertMainButtonContainer, valviroPreAlertPage, progressBar, scMainPage,
          tvPreAlertTime, tvStatusText);
    }
    // getResourceName expands the stored id, so a missing sc_main_page gives a message ending in
    // ":id/sc_main_page".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
