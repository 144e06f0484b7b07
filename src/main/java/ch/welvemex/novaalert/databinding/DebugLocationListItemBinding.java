/*
 * Looks up the four child views of one debug_location_list_item row and holds them in final
 * fields, together with the LinearLayout root. Inflate passes through bind, which resolves each id
 * in a fixed order. Bind either returns a complete binding or throws naming the first id it could
 * not find, so a caller never sees a binding with a null field.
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

@SuppressWarnings("all")
public final class DebugLocationListItemBinding implements ViewBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout llScanHistory;

  @NonNull public final TextView tvDbm;

  @NonNull public final TextView tvName;

  @NonNull public final TextView tvSubname;

  private DebugLocationListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llScanHistory, @NonNull TextView tvDbm, @NonNull TextView tvName,
      @NonNull TextView tvSubname) {
    this.rootView = rootView;
    this.llScanHistory = llScanHistory;
    this.tvDbm = tvDbm;
    this.tvName = tvName;
    this.tvSubname = tvSubname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLocationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugLocationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true, parent must be
    // non-null since addView is called on it.
    View root = inflater.inflate(R.layout.debug_location_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugLocationListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that failed. If
    // tv_dbm is absent, for example, id equals R.id.tv_dbm and the message names that resource
    // even when tv_name is missing too.
    missingId: {
      id = R.id.ll_scan_history;
      LinearLayout llScanHistory = ViewBindings.findChildViewById(rootView, id);
      if (llScanHistory == null) {
        break missingId;
      }

      id = R.id.tv_dbm;
      TextView tvDbm = ViewBindings.findChildViewById(rootView, id);
      if (tvDbm == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_subname;
      TextView tvSubname = ViewBindings.findChildViewById(rootView, id);
      if (tvSubname == null) {
        break missingId;
      }

      // The cast assumes the row's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DebugLocationListItemBinding((LinearLayout) rootView, llScanHistory, tvDbm,
          tvName, tvSubname);
    }
    // Only reached through a break; getResourceName turns the failed id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
