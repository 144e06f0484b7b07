/*
 * Binds the debug_connection_overview_tab_fragment layout, a LinearLayout root with twelve
 * TextViews and no other bound children, covering call state, event type, connection route, URI,
 * round-trip time, reconnect reason and cell and wifi availability, details and RSSI. inflate
 * builds the view tree and hands its root to bind, which resolves the twelve IDs in a fixed order
 * and constructs the binding only when every one is found. Several IDs, such as tv_connected_via
 * and tv_cell_availability, also appear in the handover tab binding, but bind searches only under
 * the root it is given. A missing ID ends binding with an exception naming it.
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

public final class DebugConnectionOverviewTabFragmentBinding implements ViewBinding {
  /**
   * The LinearLayout root, exposed through getRoot with its concrete type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCallActive;

  @NonNull
  public final TextView tvCellAvailability;

  @NonNull
  public final TextView tvCellDetails;

  @NonNull
  public final TextView tvCellRssi;

  @NonNull
  public final TextView tvConnectedVia;

  @NonNull
  public final TextView tvCurrentUri;

  @NonNull
  public final TextView tvEventType;

  @NonNull
  public final TextView tvLastReconnectReason;

  @NonNull
  public final TextView tvLastRtt;

  @NonNull
  public final TextView tvWifiAvailability;

  @NonNull
  public final TextView tvWifiDetails;

  @NonNull
  public final TextView tvWifiRssi;

  /**
   * Private so that construction goes through bind; the twelve child references are stored as
   * given.
   */
  private DebugConnectionOverviewTabFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvCallActive, @NonNull TextView tvCellAvailability,
      @NonNull TextView tvCellDetails, @NonNull TextView tvCellRssi,
      @NonNull TextView tvConnectedVia, @NonNull TextView tvCurrentUri,
      @NonNull TextView tvEventType, @NonNull TextView tvLastReconnectReason,
      @NonNull TextView tvLastRtt, @NonNull TextView tvWifiAvailability,
      @NonNull TextView tvWifiDetails, @NonNull TextView tvWifiRssi) {
    this.rootView = rootView;
    this.tvCallActive = tvCallActive;
    this.tvCellAvailability = tvCellAvailability;
    this.tvCellDetails = tvCellDetails;
    this.tvCellRssi = tvCellRssi;
    this.tvConnectedVia = tvConnectedVia;
    this.tvCurrentUri = tvCurrentUri;
    this.tvEventType = tvEventType;
    this.tvLastReconnectReason = tvLastReconnectReason;
    this.tvLastRtt = tvLastRtt;
    this.tvWifiAvailability = tvWifiAvailability;
    this.tvWifiDetails = tvWifiDetails;
    this.tvWifiRssi = tvWifiRssi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionOverviewTabFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionOverviewTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater; when attachToParent is true the view is added
    // explicitly afterwards.
    View root = inflater.inflate(R.layout.debug_connection_overview_tab_fragment, parent, false);
    // parent must not be null in this branch, or addView throws; since bind runs after attachment,
    // a missing child leaves the root in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionOverviewTabFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // Lookups follow the field order, and the first null breaks out with id still naming it; e.g.
    // if tv_last_rtt is missing, tv_call_active through tv_last_reconnect_reason have been found,
    // id == R.id.tv_last_rtt, and the last three lookups are skipped.
    missingId: {
      id = R.id.tv_call_active;
      TextView tvCallActive = ViewBindings.findChildViewById(rootView, id);
      if (tvCallActive == null) {
        break missingId;
      }

      id = R.id.tv_cell_availability;
      TextView tvCellAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvCellAvailability == null) {
        break missingId;
      }

      id = R.id.tv_cell_details;
      TextView tvCellDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvCellDetails == null) {
        break missingId;
      }

      id = R.id.tv_cell_rssi;
      TextView tvCellRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvCellRssi == null) {
        break missingId;
      }

      id = R.id.tv_connected_via;
      TextView tvConnectedVia = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectedVia == null) {
        break missingId;
      }

      id = R.id.tv_current_uri;
      TextView tvCurrentUri = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentUri == null) {
        break missingId;
      }

      id = R.id.tv_event_type;
      TextView tvEventType = ViewBindings.findChildViewById(rootView, id);
      if (tvEventType == null) {
        break missingId;
      }

      id = R.id.tv_last_reconnect_reason;
      TextView tvLastReconnectReason = ViewBindings.findChildViewById(rootView, id);
      if (tvLastReconnectReason == null) {
        break missingId;
      }

      id = R.id.tv_last_rtt;
      TextView tvLastRtt = ViewBindings.findChildViewById(rootView, id);
      if (tvLastRtt == null) {
        break missingId;
      }

      id = R.id.tv_wifi_availability;
      TextView tvWifiAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiAvailability == null) {
        break missingId;
      }

      id = R.id.tv_wifi_details;
      TextView tvWifiDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiDetails == null) {
        break missingId;
      }

      id = R.id.tv_wifi_rssi;
      TextView tvWifiRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiRssi == null) {
        break missingId;
      }

      // Only reached with all twelve views non-null; casting the root throws ClassCastException if
      // it is not a LinearLayout.
      return new DebugConnectionOverviewTabFragmentBinding((LinearLayout) rootView, tvCallActive,
          tvCellAvailability, tvCellDetails, tvCellRssi, tvConnectedVia, tvCurrentUri, tvEventType,
          tvLastReconnectReason, tvLastRtt, tvWifiAvailability, tvWifiDetails, tvWifiRssi);
    }
    // Looks up the package:type/entry resource name of the failing ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as NullPointerException, with the resource name appended to a
    // fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
