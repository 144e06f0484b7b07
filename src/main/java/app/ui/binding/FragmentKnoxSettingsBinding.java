package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Holds the views of fragment_knox_settings (ui/knox/KnoxSettingsFragment): the licence button,
 * the status texts and the rows of the SOS key, the upper SOS key and the kiosk mode. Every field
 * is non-null, because bind throws on the first view it cannot find.
 */
public final class FragmentKnoxSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView unavailableText;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final Button licenseButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout xCoverKeyLayout;

  @NonNull
  public final Switch xCoverKeySwitch;

  @NonNull
  public final LinearLayout xCoverUpperKeyLayout;

  @NonNull
  public final Switch xCoverUpperKeySwitch;

  @NonNull
  public final LinearLayout kioskModeLayout;

  @NonNull
  public final Switch kioskModeSwitch;

  private FragmentKnoxSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView unavailableText,
      @NonNull LinearLayout settingsLayout, @NonNull Button licenseButton, @NonNull TextView statusText,
      @NonNull LinearLayout xCoverKeyLayout, @NonNull Switch xCoverKeySwitch,
      @NonNull LinearLayout xCoverUpperKeyLayout, @NonNull Switch xCoverUpperKeySwitch,
      @NonNull LinearLayout kioskModeLayout, @NonNull Switch kioskModeSwitch) {
    this.rootView = rootView;
    this.unavailableText = unavailableText;
    this.settingsLayout = settingsLayout;
    this.licenseButton = licenseButton;
    this.statusText = statusText;
    this.xCoverKeyLayout = xCoverKeyLayout;
    this.xCoverKeySwitch = xCoverKeySwitch;
    this.xCoverUpperKeyLayout = xCoverUpperKeyLayout;
    this.xCoverUpperKeySwitch = xCoverUpperKeySwitch;
    this.kioskModeLayout = kioskModeLayout;
    this.kioskModeSwitch = kioskModeSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKnoxSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_knox_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKnoxSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.unavailable_text;
      TextView unavailableText = ViewBindings.findChildViewById(rootView, id);
      if (unavailableText == null) {
        break missingId;
      }

      id = R.id.settings_layout;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.license_button;
      Button licenseButton = ViewBindings.findChildViewById(rootView, id);
      if (licenseButton == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.x_cover_key_layout;
      LinearLayout xCoverKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (xCoverKeyLayout == null) {
        break missingId;
      }

      id = R.id.x_cover_key_switch;
      Switch xCoverKeySwitch = ViewBindings.findChildViewById(rootView, id);
      if (xCoverKeySwitch == null) {
        break missingId;
      }

      id = R.id.x_cover_upper_key_layout;
      LinearLayout xCoverUpperKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (xCoverUpperKeyLayout == null) {
        break missingId;
      }

      id = R.id.x_cover_upper_key_switch;
      Switch xCoverUpperKeySwitch = ViewBindings.findChildViewById(rootView, id);
      if (xCoverUpperKeySwitch == null) {
        break missingId;
      }

      id = R.id.kiosk_mode_layout;
      LinearLayout kioskModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (kioskModeLayout == null) {
        break missingId;
      }

      id = R.id.kiosk_mode_switch;
      Switch kioskModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (kioskModeSwitch == null) {
        break missingId;
      }

      return new FragmentKnoxSettingsBinding((LinearLayout) rootView, unavailableText, settingsLayout,
          licenseButton, statusText, xCoverKeyLayout, xCoverKeySwitch, xCoverUpperKeyLayout,
          xCoverUpperKeySwitch, kioskModeLayout, kioskModeSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
