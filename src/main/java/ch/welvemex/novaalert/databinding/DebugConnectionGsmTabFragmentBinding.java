/*
 * Binds the debug_connection_gsm_tab_fragment layout, a LinearLayout root with a container, a list
 * layout for visible cells and four TextViews for carrier, cell ID, network type and strength.
 * inflate creates the root and delegates to bind, which looks up the six children by ID and builds
 * the binding only if every lookup succeeds. Otherwise it throws with the name of the first ID not
 * found, so callers can rely on all public fields being non-null.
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

public final class DebugConnectionGsmTabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout debugConnectionGsmContainer;

  @NonNull
  public final LinearLayout llVisibleCells;

  @NonNull
  public final TextView tvCellCarrier;

  @NonNull
  public final TextView tvCellId;

  @NonNull
  public final TextView tvCellNetworkType;

  @NonNull
  public final TextView tvCellStrength;

  /**
   * Only bind calls this, after null-checking each view; it stores the references unchanged.
   */
  private DebugConnectionGsmTabFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout debugConnectionGsmContainer, @NonNull LinearLayout llVisibleCells,
      @NonNull TextView tvCellCarrier, @NonNull TextView tvCellId,
      @NonNull TextView tvCellNetworkType, @NonNull TextView tvCellStrength) {
    this.rootView = rootView;
    this.debugConnectionGsmContainer = debugConnectionGsmContainer;
    this.llVisibleCells = llVisibleCells;
    this.tvCellCarrier = tvCellCarrier;
    this.tvCellId = tvCellId;
    this.tvCellNetworkType = tvCellNetworkType;
    this.tvCellStrength = tvCellStrength;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugConnectionGsmTabFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugConnectionGsmTabFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; attaching happens separately through
    // addView so that bind always receives the layout root itself.
    View root = inflater.inflate(R.layout.debug_connection_gsm_tab_fragment, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws; attachment
    // precedes bind, so the view stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugConnectionGsmTabFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    // id is updated before each lookup, so on a break it holds the failing ID; e.g. a layout
    // without tv_cell_id exits here with id == R.id.tv_cell_id, and the later lookups are skipped.
    missingId: {
      id = R.id.debug_connection_gsm_container;
      LinearLayout debugConnectionGsmContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugConnectionGsmContainer == null) {
        break missingId;
      }

      id = R.id.ll_visible_cells;
      LinearLayout llVisibleCells = ViewBindings.findChildViewById(rootView, id);
      if (llVisibleCells == null) {
        break missingId;
      }

      id = R.id.tv_cell_carrier;
      TextView tvCellCarrier = ViewBindings.findChildViewById(rootView, id);
      if (tvCellCarrier == null) {
        break missingId;
      }

      id = R.id.tv_cell_id;
      TextView tvCellId = ViewBindings.findChildViewById(rootView, id);
      if (tvCellId == null) {
        break missingId;
      }

      id = R.id.tv_cell_network_type;
      TextView tvCellNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (tvCellNetworkType == null) {
        break missingId;
      }

      id = R.id.tv_cell_strength;
      TextView tvCellStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvCellStrength == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and throws ClassCastException otherwise.
      return new DebugConnectionGsmTabFragmentBinding((LinearLayout) rootView,
          debugConnectionGsmContainer, llVisibleCells, tvCellCarrier, tvCellId, tvCellNetworkType,
          tvCellStrength);
    }
    // Resolves the failing ID to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
