/*
 * Holds typed references to the views of the debug_connection_fragment layout, whose root is a
 * ConstraintLayout containing a latency LineChart, two Switches, a SeekBar, a TabLayout and a
 * ViewPager among nested LinearLayouts. Callers get an instance from inflate, which inflates the
 * layout and passes the root to bind, or they call bind directly on a root that is already
 * inflated. bind resolves all eleven children by resource ID before the private constructor runs,
 * so a returned binding never holds a null child field. If any lookup fails, no binding is created
 * and an exception names the first missing ID.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import ch.welvemex.novaalert.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

public final class DebugConnectionFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout; it is private and reached only through getRoot, which narrows the
   * return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout debugConnectionBase;

  @NonNull
  public final FrameLayout debugConnectionLatencyChartContainer;

  @NonNull
  public final LineChart lcLatencyChart;

  @NonNull
  public final LinearLayout llChartContainer;

  @NonNull
  public final LinearLayout llChartDelimiter;

  @NonNull
  public final LinearLayout llSwitchLayout;

  @NonNull
  public final Switch sHideSwitch;

  @NonNull
  public final Switch sPauseSwitch;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TabLayout tlTabController;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument;
   * the constructor only stores the references.
   */
  private DebugConnectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout debugConnectionBase,
      @NonNull FrameLayout debugConnectionLatencyChartContainer, @NonNull LineChart lcLatencyChart,
      @NonNull LinearLayout llChartContainer, @NonNull LinearLayout llChartDelimiter,
      @NonNull LinearLayout llSwitchLayout, @NonNull Switch sHideSwitch,
      @NonNull Switch sPauseSwitch, @NonNull SeekBar seekBar, @NonNull TabLayout tlTabController,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.debugConnectionBase = debugConnectionBase;
    this.debugConnectionLatencyChartContainer = debugConnectionLatencyChartContainer;
    this.lcLatencyChart = lcLatencyChart;
    this.llChartContainer = llChartContainer;
    this.llChartDelimiter = llChartDelimiter;
    this.llSwitchLayout = llSwitchLayout;
    this.sHideSwitch = sHideSwitch;
    this.sPauseSwitch = sPauseSwitch;
    this.seekBar = seekBar;
    this.tlTabController = tlTabController;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_* attributes get no parent LayoutParams and the view is
   * not attached anywhere.
   */
  @NonNull
  public static DebugConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; parent only
    // supplies LayoutParams here, and attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.debug_connection_fragment, parent, false);
    // With attachToParent true, parent must be non-null despite @Nullable, or addView throws
    // NullPointerException; the view is added before bind runs, so a bind failure leaves it
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the ID just tried,
    // e.g. if seek_bar is absent, id equals R.id.seek_bar on exit; the label and the later local
    // String share a name without clashing, since labels have their own namespace.
    missingId: {
      id = R.id.debug_connection_base;
      LinearLayout debugConnectionBase = ViewBindings.findChildViewById(rootView, id);
      if (debugConnectionBase == null) {
        break missingId;
      }

      id = R.id.debug_connection_latency_chart_container;
      FrameLayout debugConnectionLatencyChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugConnectionLatencyChartContainer == null) {
        break missingId;
      }

      id = R.id.lc_latency_chart;
      LineChart lcLatencyChart = ViewBindings.findChildViewById(rootView, id);
      if (lcLatencyChart == null) {
        break missingId;
      }

      id = R.id.ll_chart_container;
      LinearLayout llChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (llChartContainer == null) {
        break missingId;
      }

      id = R.id.ll_chart_delimiter;
      LinearLayout llChartDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (llChartDelimiter == null) {
        break missingId;
      }

      id = R.id.ll_switch_layout;
      LinearLayout llSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchLayout == null) {
        break missingId;
      }

      id = R.id.s_hide_switch;
      Switch sHideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sHideSwitch == null) {
        break missingId;
      }

      id = R.id.s_pause_switch;
      Switch sPauseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sPauseSwitch == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tl_tab_controller;
      TabLayout tlTabController = ViewBindings.findChildViewById(rootView, id);
      if (tlTabController == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // given root is not a ConstraintLayout, for instance a root taken from another layout.
      return new DebugConnectionFragmentBinding((ConstraintLayout) rootView, debugConnectionBase,
          debugConnectionLatencyChartContainer, lcLatencyChart, llChartContainer, llChartDelimiter,
          llSwitchLayout, sHideSwitch, sPauseSwitch, seekBar, tlTabController, viewPager);
    }
    // Converts the integer ID into its full package:type/entry resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled as NullPointerException, with a message such as "Missing
    // required view with ID: " followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
