/*
 * Binds the pre_alert_fragment layout: a LinearLayout root with an abort button, a LinearLayout, a
 * progress bar and a description text, all required. Either inflate overload routes through bind,
 * which looks them up in order and throws, naming the first absent id. A returned instance
 * therefore has every field set.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Voralarm
 *
 */
public final class PreAlertFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btAbortButton;

  /**
   * Its layout id is l_cancel_pre_alert_View with a capital V, and bind looks it up by exactly
   * that id.
   */
  @NonNull
  public final LinearLayout lCancelPreAlertView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDescription;

  private PreAlertFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button btAbortButton,
      @NonNull LinearLayout lCancelPreAlertView, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.btAbortButton = btAbortButton;
    this.lCancelPreAlertView = lCancelPreAlertView;
    this.progressBar = progressBar;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreAlertFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreAlertFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root; the optional addView
    // attaches it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pre_alert_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreAlertFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is bt_abort_button, l_cancel_pre_alert_View, progressBar, tv_description, and
    // id tracks the current one for the error message.
    missingId: {
      id = R.id.bt_abort_button;
      Button btAbortButton = ViewBindings.findChildViewById(rootView, id);
      if (btAbortButton == null) {
        break missingId;
      }

      id = R.id.l_cancel_pre_alert_View;
      LinearLayout lCancelPreAlertView = ViewBindings.findChildViewById(rootView, id);
      if (lCancelPreAlertView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      return new PreAlertFragmentBinding((LinearLayout) rootView, btAbortButton, lCancelPreAlertView,
          progressBar, tvDescription);
    }
    // Reached only via break; for example, a layout lacking progressBar leaves id at
    // R.id.progressBar, and getResourceName turns it into the readable name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
