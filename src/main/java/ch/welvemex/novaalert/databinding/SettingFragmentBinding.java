/*
 * Binds the settings screen layout: a root LinearLayout plus fourteen LinearLayout views and six
 * TextViews, each exposed as a public final field so callers can set listeners and text without id
 * lookups. The inflate overloads inflate the layout and pass its root to bind. bind looks up the
 * twenty views in a fixed order and stops at the first one absent; otherwise it calls the private
 * constructor with all of them. Because the constructor is reached only after every lookup
 * succeeded, an instance never holds a null view reference, and the root must also be a
 * LinearLayout or the cast in bind fails.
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

public final class SettingFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, unlike the public view fields; it is the object
   * bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and the following ll fields are matched in bind by the ll_ ids of the same name, each a
   * separate lookup under the root.
   */
  @NonNull
  public final LinearLayout llAboutContainer;

  @NonNull
  public final LinearLayout llAlertDeviceConfigurationsContainer;

  @NonNull
  public final LinearLayout llConnectionSettingsContainer;

  @NonNull
  public final LinearLayout llDebugConnectionContainer;

  @NonNull
  public final LinearLayout llDebugLocationContainer;

  @NonNull
  public final LinearLayout llDebugSensorProfileContainer;

  @NonNull
  public final LinearLayout llGSensorContainer;

  @NonNull
  public final LinearLayout llInstallSosButtonAppContainer;

  @NonNull
  public final LinearLayout llKnoxSettingsContainer;

  @NonNull
  public final LinearLayout llLanguageContainer;

  @NonNull
  public final LinearLayout llReconnectContainer;

  @NonNull
  public final LinearLayout llResourceTestContainer;

  @NonNull
  public final LinearLayout llStopNovaalertContainer;

  @NonNull
  public final LinearLayout llUpdateTestContainer;

  /**
   * These TextView fields are found by their own ids in bind, independently of the container
   * fields above.
   */
  @NonNull
  public final TextView settingAbout;

  @NonNull
  public final TextView settingKnoxSettings;

  @NonNull
  public final TextView settingLanguage;

  @NonNull
  public final TextView settingResourceTest;

  @NonNull
  public final TextView settingUpdateTest;

  /**
   * Looked up last in bind, so its id is reported as missing only when all nineteen earlier views
   * were found.
   */
  @NonNull
  public final TextView tvSelectedLanguage;

  /**
   * Private, so instances come only from bind; the arguments follow the lookup order there, and
   * swapping two same-typed parameters would still compile but store the wrong views.
   */
  private SettingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAboutContainer,
      @NonNull LinearLayout llAlertDeviceConfigurationsContainer,
      @NonNull LinearLayout llConnectionSettingsContainer,
      @NonNull LinearLayout llDebugConnectionContainer,
      @NonNull LinearLayout llDebugLocationContainer,
      @NonNull LinearLayout llDebugSensorProfileContainer, @NonNull LinearLayout llGSensorContainer,
      @NonNull LinearLayout llInstallSosButtonAppContainer,
      @NonNull LinearLayout llKnoxSettingsContainer, @NonNull LinearLayout llLanguageContainer,
      @NonNull LinearLayout llReconnectContainer, @NonNull LinearLayout llResourceTestContainer,
      @NonNull LinearLayout llStopNovaalertContainer,
      @NonNull LinearLayout llUpdateTestContainer, @NonNull TextView settingAbout,
      @NonNull TextView settingKnoxSettings, @NonNull TextView settingLanguage,
      @NonNull TextView settingResourceTest, @NonNull TextView settingUpdateTest,
      @NonNull TextView tvSelectedLanguage) {
    this.rootView = rootView;
    this.llAboutContainer = llAboutContainer;
    this.llAlertDeviceConfigurationsContainer = llAlertDeviceConfigurationsContainer;
    this.llConnectionSettingsContainer = llConnectionSettingsContainer;
    this.llDebugConnectionContainer = llDebugConnectionContainer;
    this.llDebugLocationContainer = llDebugLocationContainer;
    this.llDebugSensorProfileContainer = llDebugSensorProfileContainer;
    this.llGSensorContainer = llGSensorContainer;
    this.llInstallSosButtonAppContainer = llInstallSosButtonAppContainer;
    this.llKnoxSettingsContainer = llKnoxSettingsContainer;
    this.llLanguageContainer = llLanguageContainer;
    this.llReconnectContainer = llReconnectContainer;
    this.llResourceTestContainer = llResourceTestContainer;
    this.llStopNovaalertContainer = llStopNovaalertContainer;
    this.llUpdateTestContainer = llUpdateTestContainer;
    this.settingAbout = settingAbout;
    this.settingKnoxSettings = settingKnoxSettings;
    this.settingLanguage = settingLanguage;
    this.settingResourceTest = settingResourceTest;
    this.settingUpdateTest = settingUpdateTest;
    this.tvSelectedLanguage = tvSelectedLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the View return type declared by ViewBinding.getRoot to LinearLayout.
    return rootView;
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout attributes on the root are not turned into layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attachToRoot false, so the inflater builds matching layout params
    // while attaching is done below only when asked.
    View root = inflater.inflate(R.layout.setting_fragment, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Since bind runs after addView, a layout missing one of the twenty ids throws here after the
    // root may already be in the parent.
    return bind(root);
  }

  /**
   * Also usable on its own for a root inflated elsewhere; each step stores its id in id before
   * searching, so the code after the block knows which lookup failed.
   */
  @NonNull
  public static SettingFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing: if both
      // ll_about_container and setting_about are absent, only ll_about_container is named.
      id = R.id.ll_about_container;
      LinearLayout llAboutContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAboutContainer == null) {
        break missingId;
      }

      id = R.id.ll_alert_device_configurations_container;
      LinearLayout llAlertDeviceConfigurationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAlertDeviceConfigurationsContainer == null) {
        break missingId;
      }

      id = R.id.ll_connection_settings_container;
      LinearLayout llConnectionSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llConnectionSettingsContainer == null) {
        break missingId;
      }

      id = R.id.ll_debug_connection_container;
      LinearLayout llDebugConnectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDebugConnectionContainer == null) {
        break missingId;
      }

      id = R.id.ll_debug_location_container;
      LinearLayout llDebugLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDebugLocationContainer == null) {
        break missingId;
      }

      id = R.id.ll_debug_sensor_profile_container;
      LinearLayout llDebugSensorProfileContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDebugSensorProfileContainer == null) {
        break missingId;
      }

      id = R.id.ll_g_sensor_container;
      LinearLayout llGSensorContainer = ViewBindings.findChildViewById(rootView, id);
      if (llGSensorContainer == null) {
        break missingId;
      }

      id = R.id.ll_install_sos_button_app_container;
      LinearLayout llInstallSosButtonAppContainer = ViewBindings.findChildViewById(rootView, id);
      if (llInstallSosButtonAppContainer == null) {
        break missingId;
      }

      id = R.id.ll_knox_settings_container;
      LinearLayout llKnoxSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llKnoxSettingsContainer == null) {
        break missingId;
      }

      id = R.id.ll_language_container;
      LinearLayout llLanguageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageContainer == null) {
        break missingId;
      }

      id = R.id.ll_reconnect_container;
      LinearLayout llReconnectContainer = ViewBindings.findChildViewById(rootView, id);
      if (llReconnectContainer == null) {
        break missingId;
      }

      id = R.id.ll_resource_test_container;
      LinearLayout llResourceTestContainer = ViewBindings.findChildViewById(rootView, id);
      if (llResourceTestContainer == null) {
        break missingId;
      }

      id = R.id.ll_stop_novaalert_container;
      LinearLayout llStopNovaalertContainer = ViewBindings.findChildViewById(rootView, id);
      if (llStopNovaalertContainer == null) {
        break missingId;
      }

      id = R.id.ll_update_test_container;
      LinearLayout llUpdateTestContainer = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateTestContainer == null) {
        break missingId;
      }

      // From here the lookups are assigned to TextView; a view with this id of another type makes
      // the generic findChildViewById result fail with ClassCastException instead of breaking out.
      id = R.id.setting_about;
      TextView settingAbout = ViewBindings.findChildViewById(rootView, id);
      if (settingAbout == null) {
        break missingId;
      }

      id = R.id.setting_knox_settings;
      TextView settingKnoxSettings = ViewBindings.findChildViewById(rootView, id);
      if (settingKnoxSettings == null) {
        break missingId;
      }

      id = R.id.setting_language;
      TextView settingLanguage = ViewBindings.findChildViewById(rootView, id);
      if (settingLanguage == null) {
        break missingId;
      }

      id = R.id.setting_resource_test;
      TextView settingResourceTest = ViewBindings.findChildViewById(rootView, id);
      if (settingResourceTest == null) {
        break missingId;
      }

      id = R.id.setting_update_test;
      TextView settingUpdateTest = ViewBindings.findChildViewById(rootView, id);
      if (settingUpdateTest == null) {
        break missingId;
      }

      // Passing this last check means all twenty views exist.
      id = R.id.tv_selected_language;
      TextView tvSelectedLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedLanguage == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only now, so a wrongly typed root surfaces only after all
      // views were found.
      return new SettingFragmentBinding((LinearLayout) rootView, llAboutContainer,
          llAlertDeviceConfigurationsContainer, llConnectionSettingsContainer,
          llDebugConnectionContainer, llDebugLocationContainer, llDebugSensorProfileContainer,
          llGSensorContainer, llInstallSosButtonAppContainer, llKnoxSettingsContainer,
          llLanguageContainer, llReconnectContainer, llResourceTestContainer,
          llStopNovaalertContainer, llUpdateTestContainer, settingAbout, settingKnoxSettings,
          settingLanguage, settingResourceTest, settingUpdateTest, tvSelectedLanguage);
    }
    // Reached only by a break, with id still holding the failed lookup; getResourceName turns it
    // into the package:type/name form shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
