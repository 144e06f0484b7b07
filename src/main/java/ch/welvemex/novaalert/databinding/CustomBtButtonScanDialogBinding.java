/*
 * Binds the views of the layout custom_bt_button_scan_dialog to typed fields. inflate builds the
 * view tree and hands its root to bind. bind finds a progress bar, a text view and a RecyclerView
 * beneath the root and passes them, with the root, to the private constructor. bind can also be
 * called directly on a tree inflated elsewhere. The binding keeps only final references, so it
 * always points at the views that existed when bind ran.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class CustomBtButtonScanDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself instead of looking this view up by ID.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ProgressBar registerBtButtonScanProgress;

  @NonNull
  public final TextView registerLastUpdateBtLe;

  @NonNull
  public final RecyclerView scannedButtonsRecyclerView;

  private CustomBtButtonScanDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout linearLayout, @NonNull ProgressBar registerBtButtonScanProgress,
      @NonNull TextView registerLastUpdateBtLe,
      @NonNull RecyclerView scannedButtonsRecyclerView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.registerBtButtonScanProgress = registerBtButtonScanProgress;
    this.registerLastUpdateBtLe = registerLastUpdateBtLe;
    this.scannedButtonsRecyclerView = scannedButtonsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomBtButtonScanDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomBtButtonScanDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout root, which is what bind expects,
    // rather than parent. The root is then added by hand, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.custom_bt_button_scan_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomBtButtonScanDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Because the root is cast before any child lookup, a root that is not a ConstraintLayout
      // fails with ClassCastException first.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.register_bt_button_scan_progress;
      ProgressBar registerBtButtonScanProgress = ViewBindings.findChildViewById(rootView, id);
      if (registerBtButtonScanProgress == null) {
        break missingId;
      }

      id = R.id.register_last_update_bt_le;
      TextView registerLastUpdateBtLe = ViewBindings.findChildViewById(rootView, id);
      if (registerLastUpdateBtLe == null) {
        break missingId;
      }

      id = R.id.scanned_buttons_recycler_view;
      RecyclerView scannedButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (scannedButtonsRecyclerView == null) {
        break missingId;
      }

      return new CustomBtButtonScanDialogBinding((ConstraintLayout) rootView, linearLayout,
          registerBtButtonScanProgress, registerLastUpdateBtLe, scannedButtonsRecyclerView);
    }
    // id still holds the value from the failing step. For example, if only
    // register_last_update_bt_le is absent, the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
