/*
 * Holds typed references to the views of the knox_settings_fragment layout, whose root is a
 * ConstraintLayout. inflate creates the layout and passes its root to bind. bind looks up nine
 * child views by id in a fixed order and throws on the first missing one, so only a complete set
 * reaches the private constructor. Every field is final, so the view references never change after
 * binding.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class KnoxSettingsFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to ConstraintLayout, which throws
   * ClassCastException for any other type, but only after all nine lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btLicenseButton;

  @NonNull
  public final LinearLayout llButtonSettings;

  @NonNull
  public final LinearLayout llKioskSettings;

  @NonNull
  public final LinearLayout llSettingsContainer;

  /**
   * Typed as android.widget.Switch, so the view at s_enable_kiosk_switch must be a Switch or a
   * subclass, or bind throws ClassCastException when it assigns the view.
   */
  @NonNull
  public final Switch sEnableKioskSwitch;

  /**
   * Same type rule as sEnableKioskSwitch, applied to the view at s_sos_button_switch.
   */
  @NonNull
  public final Switch sSosButtonSwitch;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView tvLastKpeError;

  @NonNull
  public final TextView tvSupportedText;

  /**
   * Private; bind is the only caller and passes views it has already checked to be non-null.
   */
  private KnoxSettingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btLicenseButton, @NonNull LinearLayout llButtonSettings,
      @NonNull LinearLayout llKioskSettings, @NonNull LinearLayout llSettingsContainer,
      @NonNull Switch sEnableKioskSwitch, @NonNull Switch sSosButtonSwitch,
      @NonNull TextView textView3, @NonNull TextView tvLastKpeError,
      @NonNull TextView tvSupportedText) {
    this.rootView = rootView;
    this.btLicenseButton = btLicenseButton;
    this.llButtonSettings = llButtonSettings;
    this.llKioskSettings = llKioskSettings;
    this.llSettingsContainer = llSettingsContainer;
    this.sEnableKioskSwitch = sEnableKioskSwitch;
    this.sSosButtonSwitch = sSosButtonSwitch;
    this.textView3 = textView3;
    this.tvLastKpeError = tvLastKpeError;
    this.tvSupportedText = tvSupportedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KnoxSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, addView throws NullPointerException before any
   * lookup runs.
   */
  @NonNull
  public static KnoxSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.knox_settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if bt_license_button and ll_button_settings exist but ll_kiosk_settings does not,
   * the third check breaks out of the block. The error names ll_kiosk_settings, and the six later
   * ids are not checked, so fixing one missing view can reveal the next.
   */
  @NonNull
  public static KnoxSettingsFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bt_license_button;
      Button btLicenseButton = ViewBindings.findChildViewById(rootView, id);
      if (btLicenseButton == null) {
        break missingId;
      }

      id = R.id.ll_button_settings;
      LinearLayout llButtonSettings = ViewBindings.findChildViewById(rootView, id);
      if (llButtonSettings == null) {
        break missingId;
      }

      id = R.id.ll_kiosk_settings;
      LinearLayout llKioskSettings = ViewBindings.findChildViewById(rootView, id);
      if (llKioskSettings == null) {
        break missingId;
      }

      id = R.id.ll_settings_container;
      LinearLayout llSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSettingsContainer == null) {
        break missingId;
      }

      id = R.id.s_enable_kiosk_switch;
      Switch sEnableKioskSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sEnableKioskSwitch == null) {
        break missingId;
      }

      id = R.id.s_sos_button_switch;
      Switch sSosButtonSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sSosButtonSwitch == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tv_last_kpe_error;
      TextView tvLastKpeError = ViewBindings.findChildViewById(rootView, id);
      if (tvLastKpeError == null) {
        break missingId;
      }

      id = R.id.tv_supported_text;
      TextView tvSupportedText = ViewBindings.findChildViewById(rootView, id);
      if (tvSupportedText == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The root is cast here for the rootView
      // field.
      return new KnoxSettingsFragmentBinding((ConstraintLayout) rootView, btLicenseButton,
          llButtonSettings, llKioskSettings, llSettingsContainer, sEnableKioskSwitch,
          sSosButtonSwitch, textView3, tvLastKpeError, tvSupportedText);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
