/*
 * Runs the Knox settings screen, where the user activates or deactivates the Knox license and
 * toggles the XCover key and kiosk switches through the shared KnoxController singleton.
 * onCreateView shows a notice in place of the settings when the Knox API level can't be read or no
 * license key is configured. Otherwise the license button either asks for device-admin rights,
 * finished in onActivityResult, or activates or deactivates the license. The fragment is the
 * controller's callback only between onResume and onPause, and every callback re-runs
 * updateKnoxState, which rebuilds the visible switches and their checked state from the
 * controller.
 */
package ch.welvemex.novaalert.ui.knox;

import knox.KnoxController;

import app.ui.binding.FragmentKnoxSettingsBinding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import ch.welvemex.novaalert.ui.BaseFragment;

import com.samsung.android.knox.EnterpriseDeviceManager;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class KnoxSettingsFragment extends BaseFragment implements KnoxController.KnoxCallback {

  private static final Logger2 LOG = LoggerFactory2.getLogger(KnoxSettingsFragment.class);

  private FragmentKnoxSettingsBinding binding;
  private KnoxController knoxController;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.binding = FragmentKnoxSettingsBinding.inflate(inflater, container, false);

    this.knoxController = KnoxController.getInstance();

    try {
      // Works as a probe: if reading the API level throws, the device is treated as lacking Knox,
      // so the settings layout is swapped for the unavailable text and the method returns early.
      int api = EnterpriseDeviceManager.getAPILevel();
      LOG.debug("KnoxSettings: Api level = " + api);
    } catch (Exception e) {
      binding.settingsLayout.setVisibility(View.GONE);
      binding.unavailableText.setVisibility(View.VISIBLE);
      LOG.error(e.getMessage(), e);
      return this.binding.getRoot();
    }

    // Without a license key nothing can be activated, so the same unavailable view is shown with a
    // fixed message.
    if (StringUtils.isEmpty(appConfig.getKpeLicense())) {
      binding.settingsLayout.setVisibility(View.GONE);
      binding.unavailableText.setText("Lizenz nicht gesetzt");
      binding.unavailableText.setVisibility(View.VISIBLE);
      return this.binding.getRoot();
    }

    binding.licenseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Three cases: an active license is deactivated; an inactive one without device admin asks
        // for admin rights first; an inactive one with admin is activated directly.
        if (!knoxController.isLicenseActive()) {
          if (!knoxController.isAdminActive()) {
            LOG.debug("Ensure device admin permission...");
            // Request code 1 must match the check in onActivityResult, which then activates the
            // license.
            startActivityForResult(KnoxController.getInstance().createAdminIntent(), 1);
          } else {
            showMessage(stringResources.activatingKnoxLicense());
            knoxController.activateKnoxLicense();
          }
        } else {
          showMessage(stringResources.deactivatingKnoxLicense());
          knoxController.deactivateKnoxLicense();
        }
      }
    });

    return this.binding.getRoot();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other outcome, such as the user declining the admin prompt, leaves the license untouched
    // and shows no message.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      LOG.debug("Device admin permission granted - activate license");
      knoxController.activateKnoxLicense();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistered on pause so the controller stops calling into this fragment while it is not
    // shown; onResume registers it again.
    knoxController.setCallback(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    knoxController.setCallback(this);
    // Refreshes state that may have changed while paused, then shows the controller's last status
    // message if there is one.
    updateKnoxState(knoxController.isLicenseActive());
    if (!StringUtils.isEmpty(knoxController.getStatusMessage())) {
      binding.statusText.setVisibility(View.VISIBLE);
      binding.statusText.setText(knoxController.getStatusMessage());
    } else {
      binding.statusText.setVisibility(View.GONE);
    }
  }

  @Override
  public void showError(String text) {
    binding.statusText.setVisibility(View.VISIBLE);
    binding.statusText.setText(text);
  }

  @Override
  public void onLicenseRefresh() {
    showProgress();
    // Reads the license state from the controller again instead of getting it as a parameter.
    updateKnoxState(knoxController.isLicenseActive());
  }

  @Override
  public void onAdminStateChanged(boolean adminActive) {
    // The admin state is passed as the knoxActive flag, so losing admin rights hides the switches
    // just as an inactive license does.
    updateKnoxState(adminActive);
  }

  /**
   * Called on resume and from each controller callback; it clears the status text every time, so
   * an error set by showError disappears at the next update.
   */
  public void updateKnoxState(boolean knoxActive) {
    binding.licenseButton.setText(knoxActive ? stringResources.deactivateKnox() : stringResources.activateKnox());
    binding.statusText.setVisibility(View.GONE);
    binding.statusText.setText("");

    if (knoxActive) {
      binding.statusText.setVisibility(View.GONE);

      EnterpriseDeviceManager.getInstance(getActivity());

      if (knoxController.isSosSupported()) {
        binding.xCoverKeyLayout.setVisibility(View.VISIBLE);
        try {
          // The checked state is restored before the listener is attached, so showing the current
          // state doesn't call enable or disable; if either step throws, the row is hidden.
          binding.xCoverKeySwitch.setChecked(knoxController.isSosButtonActive());
          binding.xCoverKeySwitch.setOnCheckedChangeListener((button, checked) -> onXCoverKeyToggled(button, checked));
        } catch (Exception e) {
          LOG.error("Unexpected exception while setting button", e);
          binding.xCoverKeyLayout.setVisibility(View.GONE);
        }
      }

      // The upper key row needs both SOS support and the config flag; otherwise it is hidden.
      if (knoxController.isSosSupported() && appConfig.isKpeSamsungUpperButton()) {
        binding.xCoverUpperKeyLayout.setVisibility(View.VISIBLE);
        try {
          binding.xCoverUpperKeySwitch.setChecked(knoxController.isSosUpperButtonActive());
          binding.xCoverUpperKeySwitch.setOnCheckedChangeListener((button, checked) -> onXCoverUpperKeyToggled(button, checked));
        } catch (Exception e) {
          LOG.error("Unexpected exception while setting button", e);
          binding.xCoverUpperKeyLayout.setVisibility(View.GONE);
        }
      } else {
        binding.xCoverUpperKeyLayout.setVisibility(View.GONE);
      }

      // The kiosk row is shown only when the config allows manual kiosk; as above, setChecked runs
      // before the listener is set.
      if (appConfig.isManualKiosk()) {
        binding.kioskModeLayout.setVisibility(View.VISIBLE);
        binding.kioskModeSwitch.setChecked(knoxController.isKioskModeEnabled2());
        binding.kioskModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
              if (isChecked) {
                knoxController.setKioskMode(true);
                showMessage(stringResources.kioskModeEnabled());
              } else {
                knoxController.setKioskMode(false);
                showMessage(stringResources.kioskModeDisabled());
              }
            } catch (Exception e) {
              // Failures are logged, and the switch returns to its previous position without
              // calling setKioskMode again.
              LOG.error(e.getMessage());
              buttonView.setOnCheckedChangeListener(null);
              buttonView.setChecked(!isChecked);
              buttonView.setOnCheckedChangeListener(this);
            }
          }
        });
      }
    } else {
      // With no active license, all three option rows are hidden.
      binding.xCoverKeyLayout.setVisibility(View.GONE);
      binding.xCoverUpperKeyLayout.setVisibility(View.GONE);
      binding.kioskModeLayout.setVisibility(View.GONE);
    }
  }

  private void onXCoverKeyToggled(CompoundButton button, boolean checked) {
    try {
      if (checked) {
        knoxController.enableSosButton();
      } else {
        knoxController.disableSosButton();
      }
    } catch (SecurityException e) {
      // Only SecurityException is caught and logged; the switch stays where the user put it.
      LOG.warn("Error while enabling XCover custom key", e);
    }
  }

  private void onXCoverUpperKeyToggled(CompoundButton button, boolean checked) {
    try {
      if (checked) {
        knoxController.enableSosUpperButton();
      } else {
        knoxController.disableSosUpperButton();
      }
    } catch (SecurityException e) {
      // Same handling as the lower key: logged, switch position left as set.
      LOG.warn("Error while enabling XCover upper custom key", e);
    }
  }
}
