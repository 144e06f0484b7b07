/*
 * Binds the config_viewer_activity layout to fields: a FlexboxLayout root from the flexbox
 * library, a close Button, a TextView and a LinearLayout container. The inflate methods and bind
 * share one path. They inflate the layout, then look up each id, throwing a NullPointerException
 * with the resource name of the first missing view. Then they build the instance from the views
 * found.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.flexbox.FlexboxLayout;

public final class ConfigViewerActivityBinding implements ViewBinding {
  /**
   * Typed as FlexboxLayout, so getRoot hands it back without a cast.
   */
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView configs;

  @NonNull
  public final LinearLayout triggerableAlertDetailButtonContainer;

  private ConfigViewerActivityBinding(@NonNull FlexboxLayout rootView, @NonNull Button closeButton,
      @NonNull TextView configs, @NonNull LinearLayout triggerableAlertDetailButtonContainer) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.configs = configs;
    this.triggerableAlertDetailButtonContainer = triggerableAlertDetailButtonContainer;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigViewerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigViewerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent adds the view afterwards and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.config_viewer_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigViewerActivityBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Order is close_button, configs, then triggerable_alert_detail_button_container. The first
    // absent one ends the block, so it alone is named even when later ones are missing too.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.configs;
      TextView configs = ViewBindings.findChildViewById(rootView, id);
      if (configs == null) {
        break missingId;
      }

      id = R.id.triggerable_alert_detail_button_container;
      LinearLayout triggerableAlertDetailButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (triggerableAlertDetailButtonContainer == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a FlexboxLayout throws ClassCastException
      // only after all three lookups succeed.
      return new ConfigViewerActivityBinding((FlexboxLayout) rootView, closeButton, configs,
          triggerableAlertDetailButtonContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
