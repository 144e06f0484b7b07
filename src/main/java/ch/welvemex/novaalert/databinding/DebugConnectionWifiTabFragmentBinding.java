/*
 * Binds the debug_connection_wifi_tab_fragment layout: a LinearLayout root with a LineChart, a
 * list layout for visible access points and three TextViews, one for a visible access point and
 * two for same-channel and interfering-channel information. inflate creates the root and delegates
 * to bind, which resolves the five children by ID in a fixed order. The binding is built only if
 * every lookup succeeds, so its public fields are all non-null; otherwise bind throws naming the
 * first ID not found.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.github.mikephil.charting.charts.LineChart;

public final class DebugConnectionWifiTabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView debugConnectionWifiVisibleAp;

  @NonNull
  public final LineChart lcWifiChart;

  @NonNull
  public final LinearLayout llWifiVisibleAps;

  @NonNull
  public final TextView tvWifiInterferringChannel;

  @NonNull
  public final TextView tvWifiSameChannel;

  /**
   * Used only by bind after each view has been checked; it stores the references as given.
   */
  private DebugConnectionWifiTabFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView debugConnectionWifiVisibleAp, @NonNull LineChart lcWifiChart,
      @NonNull LinearLayout llWifiVisibleAps, @NonNull TextView tvWifiInterferringChannel,
      @NonNull TextView tvWifiSameChannel) {
    this.rootView = rootView;
    this.debugConnectionWifiVisibleAp = debugConnectionWifiVisibleAp;
    this.lcWifiChart = lcWifiChart;
    this.llWifiVisibleAps = llWifiVisibleAps;
    this.tvWifiInterferringChannel = tvWifiInterferringChannel;
    this.tvWifiSameChannel = tvWifiSameChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionWifiTabFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionWifiTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent is used only to create LayoutParams for the
    // root.
    View root = inflater.inflate(R.layout.debug_connection_wifi_tab_fragment, parent, false);
    // A null parent with attachToParent true makes addView throw NullPointerException, and a later
    // bind failure still leaves the view attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionWifiTabFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // A null lookup breaks out with id holding that view's ID, e.g. R.id.lc_wifi_chart when the
    // chart is absent, so the later three lookups are skipped.
    missingId: {
      id = R.id.debug_connection_wifi_visible_ap;
      TextView debugConnectionWifiVisibleAp = ViewBindings.findChildViewById(rootView, id);
      if (debugConnectionWifiVisibleAp == null) {
        break missingId;
      }

      id = R.id.lc_wifi_chart;
      LineChart lcWifiChart = ViewBindings.findChildViewById(rootView, id);
      if (lcWifiChart == null) {
        break missingId;
      }

      id = R.id.ll_wifi_visible_aps;
      LinearLayout llWifiVisibleAps = ViewBindings.findChildViewById(rootView, id);
      if (llWifiVisibleAps == null) {
        break missingId;
      }

      id = R.id.tv_wifi_interferring_channel;
      TextView tvWifiInterferringChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiInterferringChannel == null) {
        break missingId;
      }

      id = R.id.tv_wifi_same_channel;
      TextView tvWifiSameChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiSameChannel == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new DebugConnectionWifiTabFragmentBinding((LinearLayout) rootView,
          debugConnectionWifiVisibleAp, lcWifiChart, llWifiVisibleAps, tvWifiInterferringChannel,
          tvWifiSameChannel);
    }
    // Converts the failing ID to its resource name so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
