/*
 * Binds the debug_connection_handover_tab_fragment layout: a LinearLayout root holding a container
 * and six TextViews for connection route, cell network, cell and wifi availability and the two
 * handover expressions. inflate produces the root and passes it to bind, which resolves the seven
 * children in declaration order and constructs the binding only when none is missing. The IDs
 * tv_cell_availability, tv_connected_via and tv_wifi_availability are also used by the overview
 * tab binding; lookups are scoped to the rootView passed in, so each binding gets the views from
 * its own layout. A failed lookup ends in an exception naming the ID.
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

public final class DebugConnectionHandoverTabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llHandoverVars;

  @NonNull
  public final TextView tvCellAvailability;

  @NonNull
  public final TextView tvCellNetwork;

  @NonNull
  public final TextView tvConnectedVia;

  @NonNull
  public final TextView tvHandoverExpressionsToCell;

  @NonNull
  public final TextView tvHandoverExpressionsToWifi;

  @NonNull
  public final TextView tvWifiAvailability;

  /**
   * Called only from bind with views already checked for null; it only stores them.
   */
  private DebugConnectionHandoverTabFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHandoverVars, @NonNull TextView tvCellAvailability,
      @NonNull TextView tvCellNetwork, @NonNull TextView tvConnectedVia,
      @NonNull TextView tvHandoverExpressionsToCell,
      @NonNull TextView tvHandoverExpressionsToWifi, @NonNull TextView tvWifiAvailability) {
    this.rootView = rootView;
    this.llHandoverVars = llHandoverVars;
    this.tvCellAvailability = tvCellAvailability;
    this.tvCellNetwork = tvCellNetwork;
    this.tvConnectedVia = tvConnectedVia;
    this.tvHandoverExpressionsToCell = tvHandoverExpressionsToCell;
    this.tvHandoverExpressionsToWifi = tvHandoverExpressionsToWifi;
    this.tvWifiAvailability = tvWifiAvailability;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionHandoverTabFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionHandoverTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent, if given, only determines the LayoutParams of the
    // root.
    View root = inflater.inflate(R.layout.debug_connection_handover_tab_fragment, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException;
    // because the view is attached before bind, a missing child still leaves it in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionHandoverTabFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // Any lookup that returns null breaks out with id naming that view, e.g. a layout lacking
    // tv_handover_expressions_to_wifi leaves id == R.id.tv_handover_expressions_to_wifi and skips
    // tv_wifi_availability.
    missingId: {
      id = R.id.ll_handover_vars;
      LinearLayout llHandoverVars = ViewBindings.findChildViewById(rootView, id);
      if (llHandoverVars == null) {
        break missingId;
      }

      id = R.id.tv_cell_availability;
      TextView tvCellAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvCellAvailability == null) {
        break missingId;
      }

      id = R.id.tv_cell_network;
      TextView tvCellNetwork = ViewBindings.findChildViewById(rootView, id);
      if (tvCellNetwork == null) {
        break missingId;
      }

      id = R.id.tv_connected_via;
      TextView tvConnectedVia = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectedVia == null) {
        break missingId;
      }

      id = R.id.tv_handover_expressions_to_cell;
      TextView tvHandoverExpressionsToCell = ViewBindings.findChildViewById(rootView, id);
      if (tvHandoverExpressionsToCell == null) {
        break missingId;
      }

      id = R.id.tv_handover_expressions_to_wifi;
      TextView tvHandoverExpressionsToWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvHandoverExpressionsToWifi == null) {
        break missingId;
      }

      id = R.id.tv_wifi_availability;
      TextView tvWifiAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiAvailability == null) {
        break missingId;
      }

      // Runs only after all seven views were found; the cast throws ClassCastException unless the
      // root is a LinearLayout.
      return new DebugConnectionHandoverTabFragmentBinding((LinearLayout) rootView, llHandoverVars,
          tvCellAvailability, tvCellNetwork, tvConnectedVia, tvHandoverExpressionsToCell,
          tvHandoverExpressionsToWifi, tvWifiAvailability);
    }
    // Maps the integer ID back to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
