/*
 * Drives the Samsung Knox SDK to activate a Knox license, to set the intent and blocking state of
 * two hardware SOS keys, and to apply kiosk mode and device restrictions from the app's managed
 * config. Callers get the object from getInstance and must then call init(context). init reads the
 * Knox API level, caches the license, policy and enterprise managers, and registers two broadcast
 * receivers, and most other methods use those fields. License results arrive later through
 * LicenseStatusReceiver, which ends in onLicenseStateChanged, and kiosk results arrive through
 * KioskResultReceiver. Both receivers share statusMessage and callback with the public methods.
 */
package knox;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.AdminReceiver;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.knox.KnoxSettingsFragment;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.restriction.AdvancedRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class KnoxController
{
	private static final Logger2 log = LoggerFactory2.getLogger(KnoxSettingsFragment.class);
	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance
	 * builds a fresh object whose licenseActive is false and which needs init again.
	 */
	private static KnoxController instance;

	private KnoxEnterpriseLicenseManager licenseManager;
	/**
	 * Written only by onLicenseStateChanged. Every SOS key method and applyManagedConfig refuse to
	 * act while it is false, so nothing is changed on the device until a license broadcast has
	 * reported success.
	 */
	private boolean licenseActive;
	private DevicePolicyManager devicePolicyManager;
	/**
	 * Built in init from AdminReceiver, so it is null before init. isAdminActive and
	 * createAdminIntent both read it.
	 */
	private ComponentName adminComponent;
	/**
	 * Set in init. Both inner receivers use this field rather than their own argument to start
	 * activities and to read the app's package name.
	 */
	private Context context;
	private KnoxCallback callback;
	/**
	 * Holds the last error text shown to the user. A failed license or kiosk result sets it, and a
	 * successful license activation or deactivation clears it to null.
	 */
	private String statusMessage;
	private LicenseStatusReceiver licenseStatusReceiver;
	private KioskResultReceiver kioskResultReceiver;
	private EnterpriseDeviceManager enterpriseManager;
	/**
	 * Static, so release does not reset it. init sets it to true only after getAPILevel succeeds,
	 * and no method shown sets it back to false.
	 */
	private static boolean knoxAvailable;
	/**
	 * Stays 0 when getAPILevel throws in init, which makes isSosSupported fail at its first check.
	 */
	private int knoxApiLevel;

	private KnoxController()
	{
		// Private constructor to enforce singleton pattern
	}

	public static boolean isKnoxAvailable()
	{
		return knoxAvailable;
	}

	/**
	 * Registered in init for the license status action only. It turns each SDK license result into
	 * a license state change, a toast and a callback error.
	 */
	class LicenseStatusReceiver extends BroadcastReceiver
	{
		private Context context;

		/**
		 * Used when the broadcast carries no error code. That -1 matches no case in
		 * showLicenseError, so it produces the generic error message.
		 */
		private int defaultErrorCode = -1;

		public LicenseStatusReceiver(Context context)
		{
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Returns when the app is not alive, because both branches below go through
			// MobileClientApplication.getStartedInstance().
			if (intent == null || !MobileClientApplication.isAppAlive()) {
				return;
			}
            String action = intent.getAction();
			if (action == null) return;
			// The intent filter in init already limits this receiver to this action. The check
			// also covers direct calls to onReceive.
			if (!action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) return;
			// Result type 800 is handled as an activation result and 802 as a deactivation result,
			// as the isActivation argument and the log lines show. Any other value, including the
			// -1 default for a missing extra, is ignored.
			int intExtra = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
			if (intExtra == 800) {
				int licenseErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", defaultErrorCode);
				// Only error code 0 counts as success. Every other value goes to showLicenseError.
				if (licenseErrorCode == 0) {
					log.info("KnoxController: Knox license activated successfully");
					onLicenseStateChanged(true);
					statusMessage = null;
				} else{
					String licenseStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
					showLicenseError(licenseErrorCode, licenseStatus, true);
				}
			} else if (intExtra == 802) {
				int licenseErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", defaultErrorCode);
				if (licenseErrorCode == 0) {
					log.info("KnoxController: Knox license deactivated successfully - Set SOS button state to inactive");
					// Clears the saved lower-button flag here because onLicenseStateChanged(false)
					// returns before it touches any key.
					MobileClientApplication.getStartedInstance().getAppSettings().setSamsungButtonEnabled(false);
					onLicenseStateChanged(false);
					statusMessage = null;
				} else{
					String licenseStatus = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
					showLicenseError(licenseErrorCode, licenseStatus, false);
				}
			}
		}

		/**
		 * Maps the SDK error code to a string resource, using a switch with a generic default.
		 * Codes 206 and 208 share one message. The method then logs the error, builds
		 * statusMessage, shows it as a toast, marks the license inactive and forwards the message
		 * to the callback.
		 */
		private void showLicenseError(int licenseErrorCode, String licenseStatus, boolean isActivation)
		{
			int message;
			switch (licenseErrorCode){
				case 201:
					message = R.string.knox_error_net_connection;
					break;
				case 204:
					message = R.string.knox_error_validate_net_app;
					break;
				case 203:
					message = R.string.knox_error_multiple_devices;
					break;
				case 208:
				case 206:
					message = R.string.knox_error_net_validate_server;
					break;
				case 205:
					message = R.string.knox_error_net_server;
					break;
				case 101:
					message = R.string.knox_error_activation_failed;
					break;
				case 102:
					message = R.string.knox_error_device_already_activated;
					break;
				case 301:
					message = R.string.knox_error_invalid_license;
					break;
				case 401:
					message = R.string.knox_error_expired_license;
					break;
				case 502:
					message = R.string.knox_error_internal_activation;
					break;
				case 501:
					message = R.string.knox_error_deactivation_failed;
					break;
				case 601:
					message = R.string.knox_error_11_hour_cooldown;
					// Code 601 also starts a new activation attempt. activateLicenseIfRequired
					// runs only when isLicenseRequired is true, and its result comes back as
					// another broadcast to this receiver.
					KnoxController.getInstance().activateLicenseIfRequired();
					break;
				case 700:
					message = R.string.knox_error_device_limited;
					break;
				case 701:
					message = R.string.knox_error_device_emulator;
					break;
				case 702:
					message = R.string.knox_error_device_factory_reset;
					break;
				case 703:
					message = R.string.knox_error_device_device_not_found_error;
					break;
				case 704:
					message = R.string.knox_error_device_device_not_permitable_error;
					break;

				default:
					message = R.string.knox_error_device_generic_error;
			}

			String errorMessageString = context.getString(message);
			log.error("KnoxController: Failed to " + (isActivation ? "activate" : "deactivate") + " license: "
					+ errorMessageString + " ErrorCode: " + licenseErrorCode);
			// Built before onLicenseStateChanged runs. As a result the callback gets
			// onAdminStateChanged(false) first and showError second, and both see the new text.
			statusMessage = MobileClientApplication.getStartedInstance().getMessages().buildKnoxLicenseMessage(
					isActivation, licenseErrorCode, errorMessageString);
			showToast(context, getStatusMessage());
			// A failure marks the license inactive, whether it came from activation or from
			// deactivation.
			onLicenseStateChanged(false);
			if (callback != null) {
				callback.showError(getStatusMessage());
			}
		}

		private void showToast(Context context, String message)
		{
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles the enable and disable kiosk result broadcasts. It reads the result code from the
	 * KIOSK_RESULT extra, which defaults to -1 when missing, and maps it to a message resource. On
	 * success it also does the follow-up work for that direction.
	 */
	class KioskResultReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null || !MobileClientApplication.isAppAlive()) {
				return;
			}
            String action = intent.getAction();
			if (action == null) return;
			// result keeps -1 when the code matches no case.
			int result = -1, defaultErrorCode = -1;
			int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KIOSK_RESULT", defaultErrorCode);
			boolean enabled;
			// enabled only chooses which wrapper template the error text goes into further down.
			if (action.equals("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT")) {
				enabled = true;
				switch (errorCode){
					case 0:
						result = R.string.knox_kiosk_result_success;
						log.debug("KioskMode: Kiosk mode successfully enabled");
						try {
							// Blocks the thread running onReceive for 500 ms before the config is
							// applied. For a receiver registered without a Handler, as in init,
							// that thread is the main thread.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Passes force true, so the managed config and restrictions are applied
						// even when the config hash has not changed since the last run.
						// applyManagedConfig still returns early if the license is inactive.
						applyManagedConfig(true);
						launchKioskHome();
						break;
					case -1:
						result = R.string.knox_kiosk_result_already_enabled_error;
						log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk mode already enabled");
						break;
					case -2:
						result = R.string.knox_kiosk_result_already_enabled_other_error;
						log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk mode enabled by other admin");
						break;
					case -3:
						result = R.string.knox_kiosk_result_package_error;
						log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk package not found");
						break;
					case -4:
						result = R.string.knox_kiosk_result_busy_error;
						log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk Mode service is busy with other request");
						break;
					case -2000:
						result = R.string.knox_kiosk_unknown_error;
						log.error("KioskMode: Failed to enable Kiosk Mode - Unknown error while enabling kiosk mode");
						break;
					default:
						break;

				}
			}
			else {
				// Any action other than the enable result takes this branch. Only the disable
				// result action runs the switch below.
				enabled = false;
				if (action.equals("com.samsung.android.knox.intent.action.DISABLE_KIOSK_MODE_RESULT")) {
					switch (errorCode){
						case 0:
							result = R.string.knox_kiosk_result_disabled_success;

							log.debug("KioskMode: Kiosk mode successfully disabled");
							// After a successful disable, it deletes every shortcut that the kiosk
							// home package reports, skipping null entries, then relaunches the
							// app's main activity.
							ApplicationPolicy applicationPolicy = enterpriseManager.getApplicationPolicy();
							String homePackage = enterpriseManager.getKioskMode().getKioskHomePackage();
							List<ComponentName> shortcuts = applicationPolicy.getHomeShortcuts(homePackage, false);
							for (ComponentName shortcut : shortcuts) {
								if(shortcut != null){
									applicationPolicy.deleteHomeShortcut(shortcut.getPackageName(), homePackage);
								}
							}
							launchKioskHome();
							break;
						case -1:
							result = R.string.knox_kiosk_result_already_enabled_error;
							log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk mode already enabled");
							break;
						case -2:
							result = R.string.knox_kiosk_result_already_enabled_other_error;
							log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk mode enabled by other admin");
							break;
						case -3:
							result = R.string.knox_kiosk_result_package_error;
							log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk package not found");
							break;
						case -4:
							result = R.string.knox_kiosk_result_busy_error;
							log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk Mode service is busy with other request");
							break;
						case -2000:
							result = R.string.knox_kiosk_unknown_error;
							log.error("KioskMode: Failed to disable Kiosk Mode - Unknown error");
							break;
					}
				}
			}

			String msg = context.getString(result);
			// Error codes are wrapped in the enable or disable template by replacing the "<x>"
			// placeholder, for example "<x>" becomes the busy-service text for -4. The wrapped
			// text is stored in statusMessage and sent to the callback. On success only the plain
			// success text is shown as a toast.
			if(errorCode != 0)
			{
				if(enabled)
				{
					msg = context.getString(R.string.knox_kiosk_result_enable).replace("<x>", msg);
				}
				else
				{
					msg = context.getString(R.string.knox_kiosk_result_disable).replace("<x>", msg);
				}
				statusMessage = msg;
				if (callback != null) {
					callback.showError(getStatusMessage());
				}
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}

		/**
		 * Uses the outer context field. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
		 * a context that is not an activity. CLEAR_TASK together with it removes the existing
		 * task, so BaseActivity becomes the only activity in the new task.
		 */
		private void launchKioskHome()
		{
			Intent intent = new Intent(context, BaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}

	}

	/**
	 * Order matters. The state is stored first and the callback notified. Only when the license is
	 * active does it then enable the lower SOS key, try the upper key (which returns unless the
	 * config asks for it), and apply the managed config without force, which happens only if the
	 * config hash changed.
	 */
	private void onLicenseStateChanged(boolean licenseActive)
	{
		this.licenseActive = licenseActive;
		log.info("KnoxController: license state changed to: " + (licenseActive ? "Active" : "Inactive"));
		if(callback !=null) {
			callback.onAdminStateChanged(licenseActive);
		}

		if(!licenseActive) return;
		enableSosButton();
		enableSosUpperButton();
		applyManagedConfig(false);
	}

	/**
	 * Lifts each restriction that applyManagedConfig can set. It checks the current state first,
	 * so only items that are currently restricted are touched. It runs before kiosk mode is
	 * disabled and as a baseline before the configured list is reapplied, so an item dropped from
	 * the config list is released on the next apply.
	 */
	private void restoreDefaultRestrictions(RestrictionPolicy restrictionPolicy, KioskMode kioskMode)
	{
		ApplicationPolicy applicationPolicy = enterpriseManager.getApplicationPolicy();

		if (!restrictionPolicy.isPowerOffAllowed()) restrictionPolicy.allowPowerOff(true);
		if(!restrictionPolicy.isSettingsChangesAllowed(false)) restrictionPolicy.allowSettingsChanges(true);
		if(!restrictionPolicy.isStatusBarExpansionAllowed()) restrictionPolicy.allowStatusBarExpansion(true);
		if (kioskMode.isStatusBarHidden()) kioskMode.hideStatusBar(false);
		if (kioskMode.isNavigationBarHidden()) kioskMode.hideNavigationBar(false);
		if (kioskMode.isSystemBarHidden()) kioskMode.hideSystemBar(false);
		if (!kioskMode.isMultiWindowModeAllowed()) kioskMode.allowMultiWindowMode(true);
		if (!kioskMode.isAirCommandModeAllowed()) kioskMode.allowAirCommandMode(true);
		if (!kioskMode.isAirViewModeAllowed()) kioskMode.allowAirViewMode(true);
		// The hardware key API takes a list, so a single-element list holding KEYCODE_APP_SWITCH
		// is passed.
		if (!kioskMode.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH)) {
			List<Integer> keyList = new ArrayList<>();
			keyList.add(KeyEvent.KEYCODE_APP_SWITCH);
			kioskMode.allowHardwareKeys(keyList, true);
		}
		if (!restrictionPolicy.isSmartClipModeAllowed()) restrictionPolicy.allowSmartClipMode(true);
		if (!restrictionPolicy.isBluetoothEnabled(false)) restrictionPolicy.allowBluetooth(true);
		if (!restrictionPolicy.isWiFiEnabled(false)) restrictionPolicy.allowWiFi(true);
		if (!restrictionPolicy.isCellularDataAllowed()) restrictionPolicy.setCellularData(true);
		if (!restrictionPolicy.isAirplaneModeAllowed()) restrictionPolicy.allowAirplaneMode(true);
		if (!restrictionPolicy.isDataSavingAllowed()) restrictionPolicy.allowDataSaving(true);
		if (!restrictionPolicy.isAndroidBeamAllowed()) restrictionPolicy.allowAndroidBeam(true);
		if (!restrictionPolicy.isSVoiceAllowed()) restrictionPolicy.allowSVoice(true);
		if (!restrictionPolicy.isAudioRecordAllowed()) restrictionPolicy.allowAudioRecord(true);
		if (!restrictionPolicy.isDeveloperModeAllowed()) restrictionPolicy.allowDeveloperMode(true);
		if (!restrictionPolicy.isClipboardShareAllowed()) restrictionPolicy.allowClipboardShare(true);
		if (!restrictionPolicy.isClipboardAllowed(false)) restrictionPolicy.setClipboardEnabled(true);
		if (!restrictionPolicy.isFactoryResetAllowed()) restrictionPolicy.allowFactoryReset(true);
		if (!restrictionPolicy.isCameraEnabled(false)) restrictionPolicy.setCameraState(true);
		if (!restrictionPolicy.isScreenCaptureEnabled(false)) restrictionPolicy.setScreenCapture(true);
		if (!restrictionPolicy.isVideoRecordAllowed()) restrictionPolicy.allowVideoRecord(true);
		if (!restrictionPolicy.isMicrophoneEnabled(false)) restrictionPolicy.setMicrophoneState(true);
		if (!restrictionPolicy.isLockScreenEnabled(false)) restrictionPolicy.setLockScreenState(true);

		// Turns uninstallation of this app's own package back on if it was disabled.
		if (!applicationPolicy.getApplicationUninstallationEnabled(context.getPackageName()))
			applicationPolicy.setApplicationUninstallationEnabled(context.getPackageName());

		if(!enterpriseManager.getAdminRemovable()) enterpriseManager.setAdminRemovable(true);

		// Each of these three application-policy resets has its own try, so a failure in one is
		// logged and the others still run.
		try {
			applicationPolicy.enableAndroidMarket();
		} catch (Exception e) {
			log.error("KioskMode: Failed to enable AndroidMarket! " + e.getMessage(), e);
		}

		try {
			applicationPolicy.clearPackagesFromForceStopList();
		} catch (Exception e) {
			log.error("KioskMode: Failed to clear packages from ForceStopList! " + e.getMessage(), e);
		}

		try {
			applicationPolicy.removePackagesFromClearDataBlackList(applicationPolicy.getPackagesFromClearDataBlackList());
		} catch (Exception e) {
			log.error("KioskMode: Failed to remove packages from ClearDataBlackList! " + e.getMessage(), e);
		}

		EnterpriseKnoxManager ekm = EnterpriseKnoxManager.getInstance(context);
		// Only SecurityException is caught around the firmware auto-update reset.
		try {
			AdvancedRestrictionPolicy advancedRestrictionPolicy = ekm.getAdvancedRestrictionPolicy();
			if(!advancedRestrictionPolicy.isFirmwareAutoUpdateAllowed(false)){
				advancedRestrictionPolicy.allowFirmwareAutoUpdate(true);
				log.debug("KioskMode: Set firmware auo update to  allowed");
			}
			else{
				log.warn("KioskMode: Failed to set auto firmware update");
			}

		} catch (SecurityException e) {
			log.error("KioskMode: Unexpected exception while resetting auto firmware update");
		}

	}

	/**
	 * Returns unless the license is active and either force is true or the config hash changed.
	 * For example, force false with an unchanged hash does nothing. The hash is saved before any
	 * work, so later non-forced calls skip until the config changes again, even if this run stops
	 * partway.
	 */
	private void applyManagedConfig(boolean force){
		AppConfig config = MobileClientApplication.getStartedInstance().getAppSettings();
		if (!licenseActive || !(force || config.isKpeHashChanged())) return;
		log.debug("KioskMode: Apply KPE Managed Mode config");
		config.saveKpeHash();
		KioskMode kioskMode = enterpriseManager.getKioskMode();
		boolean kioskEnabled = kioskMode.isKioskModeEnabled();

		// If kiosk mode is on and the KPE config is deactivated, it restores defaults and asks for
		// kiosk mode to be turned off. The outcome arrives later in KioskResultReceiver.
		if (kioskEnabled && config.isKpeDeactivated()) {
			log.debug("KioskMode: Config not set - restore defaults and disable kiosk mode");
			restoreDefaultRestrictions(enterpriseManager.getRestrictionPolicy(), kioskMode);
			kioskMode.disableKioskMode();
			return;
		}

		// Unless kiosk mode is manual, the config decides the kiosk state. If the device differs,
		// only the enable or disable request is sent and the method returns. After a successful
		// enable, the receiver calls back here with force true, and the states then match, so this
		// branch is skipped.
		if(!config.isManualKiosk()){
			boolean configKioskMode = config.isKioskMode();
			if(configKioskMode != kioskEnabled){ //Kiosk mode changed and handled
				setKioskMode(configKioskMode);
				return;
			}
		}

		if(kioskEnabled) {
			// Shortcut reconciliation is deferred through Timing2.runOnce rather than run inline,
			// and only while kiosk mode is on.
			Timing2.runOnce(1000, this::updateHomeShortcuts, true);
		}

		log.debug("KioskMode: Apply KPE Managed Mode restrictions");
		RestrictionPolicy restrictionPolicy = enterpriseManager.getRestrictionPolicy();
		ApplicationPolicy applicationPolicy = enterpriseManager.getApplicationPolicy();
		// Resets to defaults before applying the list, so an empty list leaves the device with
		// every restriction lifted.
		restoreDefaultRestrictions(restrictionPolicy, kioskMode);
		String[] restrictions = config.getKpeManagedRestrictions();
		if(restrictions.length == 0) return;

		for (String restriction : restrictions) {
			// Each restriction has its own try, so one failing call is logged and the loop goes
			// on. Names that match no case fall through the switch and are ignored.
			try {
				switch (restriction){
					case "POWER_OFF":
						restrictionPolicy.allowPowerOff(false);
						break;
					case "UNINSTALL":
						applicationPolicy.setApplicationUninstallationDisabled(context.getPackageName());
						break;
					case "SETTINGS":
						restrictionPolicy.allowSettingsChanges(false);
						break;
					case "STATUS_BAR": kioskMode.hideStatusBar(true);
						break;
					case "STATUS_BAR_EXPANSION":
						restrictionPolicy.allowStatusBarExpansion(false);
						break;
					case "NAVIGATION_BAR": kioskMode.hideNavigationBar(true);
						break;
					case "SYSTEM_BAR": kioskMode.hideSystemBar(true);
						break;
					case "MULTI_WINDOW": kioskMode.allowMultiWindowMode(false);
						break;
					case "AIR_COMMAND": kioskMode.allowAirCommandMode(false);
						break;
					case "AIR_VIEW": kioskMode.allowAirViewMode(false);
						break;
					case "APP_SWITCH":
						List<Integer> keyList = new ArrayList<>();
						keyList.add(KeyEvent.KEYCODE_APP_SWITCH);
						kioskMode.allowHardwareKeys(keyList, false);
						break;
					case "SMART_CLIP":
						restrictionPolicy.allowSmartClipMode(false);
						break;
					case "BLUETOOTH":
						restrictionPolicy.allowBluetooth(false);
						break;
					case "WIFI":
						restrictionPolicy.allowWiFi(false);
						break;
					case "CELLULAR_DATA":
						restrictionPolicy.setCellularData(false);
						break;
					case "AIRPLANE_MODE":
						restrictionPolicy.allowAirplaneMode(false);
						break;
					case "DATA_SAVING":
						restrictionPolicy.allowDataSaving(false);
						break;
					case "S_BEAM":
						restrictionPolicy.allowAndroidBeam(false);
						break;
					case "S_VOICE":
						restrictionPolicy.allowSVoice(false);
						break;
					case "AUDIO_RECORD":
						restrictionPolicy.allowAudioRecord(false);
						break;
					case "DEVELOPER_MODE":
						restrictionPolicy.allowDeveloperMode(false);
						break;
					case "CLIPBOARD_SHARE":
						restrictionPolicy.allowClipboardShare(false);
						break;
					case "CLIPBOARD":
						restrictionPolicy.setClipboardEnabled(false);
						break;
					case "FACTORY_RESET":
						restrictionPolicy.allowFactoryReset(false);
						break;
					case "CAMERA":
						restrictionPolicy.setCameraState(false);
						break;
					case "SCREEN_CAPTURE":
						restrictionPolicy.setScreenCapture(false);
						break;
					case "VIDEO_RECORDING":
						restrictionPolicy.allowVideoRecord(false);
						break;
					case "MICROPHONE":
						restrictionPolicy.setMicrophoneState(false);
						break;
					case "LOCK_SCREEN_SETTINGS":
						restrictionPolicy.setLockScreenState(false);
						break;
					case "MARKET":
						applicationPolicy.disableAndroidMarket();
						break;
					case "CLEAR_DATA":
						// CLEAR_DATA and FORCE_STOP add only this app's own package. The
						// double-brace form creates an anonymous ArrayList subclass holding that
						// one element.
						applicationPolicy.addPackagesToClearDataBlackList(new ArrayList<String>()
						{
							{add(context.getPackageName()); }
						});
						break;
					case "FORCE_STOP":
						applicationPolicy.addPackagesToForceStopBlackList(new ArrayList<String>()
						{
							{add(context.getPackageName()); }
						});
						break;
					case "ADMIN_PERMISSION":
						enterpriseManager.setAdminRemovable(false);
						break;
					case "DISABLE_AUTO_FIRMWARE_UPDATE":
						EnterpriseKnoxManager ekm = EnterpriseKnoxManager.getInstance(context);
						try {
							AdvancedRestrictionPolicy advancedRestrictionPolicy = ekm.getAdvancedRestrictionPolicy();
							// allowFirmwareAutoUpdate's boolean return value is taken as the
							// success flag for the log.
							if(advancedRestrictionPolicy.allowFirmwareAutoUpdate(false)){
								log.debug("KioskMode: Set firmware auo update to not allowed");
							}
							else{
								log.warn("KioskMode: Failed to set auto firmware update");
							}

						} catch (SecurityException e) {
							log.error("KioskMode: Unexpected exception while disabling auto firmware update");
						}
						break;
				}
			} catch (Exception e) {
				log.error("KioskMode: Failed to set restriction '" + restriction + "' - " + e.getMessage());
			}
		}
	}

	/**
	 * Reconciles the kiosk home screen with the configured shortcut list. Every package already on
	 * the home screen starts in toRemove. A configured entry that is already present is taken out
	 * of toRemove and kept, and a missing one is added. Whatever is left in toRemove is then
	 * deleted. Example: home screen {A, B} and config ["B", "C"] keep B, add C and delete A. Any
	 * exception aborts the remaining steps and is logged.
	 */
	private void updateHomeShortcuts(){
		try{
			ApplicationPolicy applicationPolicy = enterpriseManager.getApplicationPolicy();
			String homePackage = enterpriseManager.getKioskMode().getKioskHomePackage();
			List<ComponentName> shortcuts = applicationPolicy.getHomeShortcuts(homePackage, false);
			List<String> toRemove = new ArrayList<>();
			for (ComponentName shortcut : shortcuts) {
				toRemove.add(shortcut.getPackageName());
			}
			String[] kpeShortcuts = MobileClientApplication.getStartedInstance().getAppSettings().getKioskShortcuts();
			// An empty configured list returns here, before the deletion loop, so the existing
			// shortcuts stay.
			if(kpeShortcuts.length == 0){
				return;
			}
			log.debug("KioskMode: Add shortcuts to home screen");
			for (String kpeShortcut : kpeShortcuts) {
				switch (kpeShortcut){
					// This token stands for this app's own package.
					case "NOVAALERT":
						String appPackage = context.getPackageName();
						if(toRemove.contains(appPackage)){
							toRemove.remove(appPackage);
						}
						else {
							log.debug("KioskMode: Add na shortcut to home screen");
							if (!applicationPolicy.addHomeShortcut(appPackage, homePackage)) {
								log.error("KioskMode: Failed to add app shortcut to home screen");
							}
						}
						break;
					// This token maps to a fixed add-on package name, handled like the other fixed
					// packages.
					case "PANIC_BUTTON_ADD_ON":
						if(toRemove.contains("ch.welvemex.novaalertsos")){
							toRemove.remove("ch.welvemex.novaalertsos");
						}
						else if (!applicationPolicy.addHomeShortcut("ch.welvemex.novaalertsos", homePackage)) {
							log.error("KioskMode: Failed to add panicbutton Add-On shortcut to home screen");
						}
						break;
					case "DIALER":
						// Queries every activity that handles ACTION_DIAL. The loop stops at the
						// first dialer already on the home screen, so only the dialers listed
						// before it get added.
						PackageManager packageManager = context.getPackageManager();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						List<ResolveInfo> resolvedDialers = packageManager.queryIntentActivities(intent, 0);
						for (ResolveInfo dialer : resolvedDialers) {
							String packageName = dialer.activityInfo.applicationInfo.packageName;
							if(toRemove.contains(packageName)){
								toRemove.remove(packageName);
								break;
							}
							log.debug("KioskMode: Add dialer shortcut to home screen");
							if (!applicationPolicy.addHomeShortcut(packageName, homePackage)) {
								log.error("KioskMode: Failed to add shortcut for package " + packageName + " to home screen");
							}
						}
						break;
					case "CAMERA":
						if(toRemove.contains("com.sec.android.app.camera")){
							toRemove.remove("com.sec.android.app.camera");
						}
						else if (!applicationPolicy.addHomeShortcut("com.sec.android.app.camera", homePackage)) {
							log.error("KioskMode: Failed to add camera shortcut to home screen");
						}
						break;
					default:
						// Any other token is used directly as a package name.
						if(toRemove.contains(kpeShortcut)){
							toRemove.remove(kpeShortcut);
						}
						else if (!applicationPolicy.addHomeShortcut(kpeShortcut, homePackage)) {
							log.error("KioskMode: Failed to add shortcut for package " + kpeShortcut + " to home screen");
						}
				}
			}

			for (String remove : toRemove) {
				applicationPolicy.deleteHomeShortcut(remove, homePackage);
			}
		}
		catch (Exception e){
			log.error("KioskMode: Failed to add shortcuts " + e.getMessage());
		}
	}

	/**
	 * Lazy creation without locking, so the first call should not race with another thread.
	 */
	public static KnoxController getInstance()
	{
		if (instance == null) {
			instance = new KnoxController();
		}
		return instance;
	}

	public boolean isLicenseRequired()
	{
		// An empty license key in the config means a license is never required.
		AppConfig config = MobileClientApplication.getStartedInstance().getAppSettings();
		if (StringUtils.isEmpty(config.getKpeLicense())) {
			return false;
		}

		// Beyond that, a license is needed only while Knox is available and the license is
		// inactive. Then any SOS key mismatch on a supporting device counts, as does a changed
		// config hash. Example: the config asks for the upper key but it is not enabled yet, which
		// gives true.
		if (isKnoxAvailable() && !licenseActive){
			if(isSosSupported()){
				// The lower key has no config switch here. It needs a license whenever it is not
				// yet enabled.
				if(!config.isSamsungButtonEnabled()){
					log.info("KnoxController: License is required for SOS button");
					return true;
				}
				if(config.isKpeSamsungUpperButton() && !config.isSamsungUpperEnabled()){
					log.info("KnoxController: License is required for SOS upper button");
					return true;
				}
				if(config.isSamsungUpperEnabled() && !config.isKpeSamsungUpperButton()){
					log.info("KnoxController: License is required for disabling SOS upper button");
					return true;
				}
			}
			if(config.isKpeHashChanged()){
				log.info("KnoxController: License is required for KPE Managed Mode");
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if SOS button is active.
	 */
	public boolean isSosButtonActive()
	{
		// The key counts as active only when both the intent state and the block state read back
		// as 1 for the key-down event. Throwable is caught, so errors as well as exceptions end in
		// false.
		if(!isSosSupported()){
			log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return false;
		}
		if (!licenseActive) {
			log.error("KnoxController: Failed to check SOS Button - License required!");
			return false;
		}

		try {
			final int SOS_CODE = 1015;
			int KEY_EVENT_DOWN = 1;
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int buttonState = systemManager.getHardKeyIntentState(SOS_CODE, KEY_EVENT_DOWN);
			int blockState = systemManager.getHardKeyBlockState(SOS_CODE, KEY_EVENT_DOWN);
			log.debug("KnoxController: SOS Button state - Intent state: " + buttonState + ", Blocking state: " + blockState);
			return buttonState == 1 && blockState == 1;
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while checking Samsung button state", e);
		}

		return false;
	}

	/**
	 * Check if SOS button is supported by current KNOX API.
	 */
	public boolean isSosSupported(){
		// Passes only when the API level is at least 28 and SystemManager has a
		// setHardKeyIntentState taking four ints. The reflection lookup runs on every call, and a
		// missing method is logged each time.
		if(knoxApiLevel < 28) return false; //Knox API 28 required

		Method method;
		try {
			method = SystemManager.class.getMethod("setHardKeyIntentState", int.class, int.class, int.class, int.class);
		} catch (NoSuchMethodException e) {
			method = null;
			log.error("KnoxController: Enabling SOS button is not supported by current KNOX API!");
		}
		return method != null;
	}

	public boolean isSosUpperButtonActive()
	{
		if(!isSosSupported()){
			log.info("KnoxController: SOS upper Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return false;
		}

		if (!licenseActive) {
			log.error("KnoxController: Failed to check SOS upper Button - License required!");
			return false;
		}

		try {
			// Same check as isSosButtonActive, but for key code 1079, which the other methods also
			// use for the upper key.
			final int SOS_CODE = 1079;
			int KEY_EVENT_DOWN = 1;
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int buttonState = systemManager.getHardKeyIntentState(SOS_CODE, KEY_EVENT_DOWN);
			int blockState = systemManager.getHardKeyBlockState(SOS_CODE, KEY_EVENT_DOWN);
			log.debug("KnoxController: SOS upper Button state - Intent state: " + buttonState + ", Blocking state: " + blockState);
			return buttonState == 1 && blockState == 1;
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while checking Samsung upper button state", e);
		}

		return false;
	}

	public void onSettingsChanged(AppConfig appConfig){
		// A changed config hash is applied at once if the license is active. Otherwise license
		// activation starts, but only when the admin is active and a license is required.
		if(appConfig.isKpeHashChanged()){
			log.debug("KioskMode: KPE Managed Mode config changed - try to apply config");
			if(licenseActive){
				applyManagedConfig(false);
			}
			else if(!isAdminMissing() && isLicenseRequired()){
				activateLicenseIfRequired();
			}
		}
		// The upper key follows the config in both directions. A requested key that is not enabled
		// gets enabled, and an enabled key the config no longer wants gets disabled. Either way,
		// license activation is tried first if the license is not active.
		if (!appConfig.isSamsungUpperEnabled() && appConfig.isKpeSamsungUpperButton()){
			log.debug("KnoxController: Config changed - enable sos upper button");
			if(licenseActive){
				enableSosUpperButton();
			}
			else if(!isAdminMissing() && isLicenseRequired()){
				activateLicenseIfRequired();
			}
		}
		else if (appConfig.isSamsungUpperEnabled() && !appConfig.isKpeSamsungUpperButton()){
			log.debug("KnoxController: Config changed - disable sos upper button");
			if(licenseActive){
				disableSosUpperButton();
			}
			else if(!isAdminMissing() && isLicenseRequired()){
				activateLicenseIfRequired();
			}

		}
	}

	/**
	 * Returns false without sending any request when the device is already in the requested state.
	 * Otherwise it only sends the request and returns true. The real result arrives as a broadcast
	 * to KioskResultReceiver.
	 */
	public boolean setKioskMode(boolean enable){
		log.debug("KioskMode: Set kiosk mode to " + enable);
		KioskMode kioskMode = enterpriseManager.getKioskMode();
		if(enable == kioskMode.isKioskModeEnabled()){
			return false;
		}
		if(enable){
			log.debug("KioskMode: Enable kiosk mode");
			kioskMode.enableKioskMode();
		}
		else {
			log.debug("KioskMode: Disable kiosk mode");
			kioskMode.disableKioskMode();
		}
		return true;
	}

	public void setCallback(KnoxCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver not registered with that
	 * context, so this should get the same context that init used.
	 */
	public void release(Context context)
	{
		if (licenseStatusReceiver != null) {
			context.unregisterReceiver(licenseStatusReceiver);
		}
		if (kioskResultReceiver != null) {
			context.unregisterReceiver(kioskResultReceiver);
		}
		instance = null; // Clear the singleton instance
	}

	/**
	 * Only starts activation. Success or failure is reported later through LicenseStatusReceiver.
	 * Exceptions, including those thrown before init has set licenseManager, are logged and
	 * swallowed.
	 */
	public void activateKnoxLicense()
	{
		try {
			String knoxLicense = MobileClientApplication.getStartedInstance().getAppSettings().getKpeLicense();
			licenseManager.activateLicense(knoxLicense);
		} catch (Exception e) {
			log.error("Unexpected exception while activating license", e);
		}
	}

	/**
	 * Skips activation when isLicenseRequired is false, for example when the license is already
	 * active or no license key is configured.
	 */
	public void activateLicenseIfRequired(){
		log.info("KnoxController: Activate Knox license..");
		if(!isLicenseRequired()){
			log.info("KnoxController: Knox License is not required");
			return;
		}

		activateKnoxLicense();
	}

	public void deactivateKnoxLicense()
	{
		try {
			String knoxLicense = MobileClientApplication.getStartedInstance().getAppSettings().getKpeLicense();
			licenseManager.deActivateLicense(knoxLicense);
		} catch (Exception e) {
			log.error("Unexpected exception while activating license", e);
		}
	}

	/**
	 * Disable and block SOS Button.
	 */
	public void disableSosButton()
	{
		// Makes four setHardKeyIntentState calls, for key down and key up, once with
		// ALLOW_INTENT_ACTION and once with BlOCK_INTENT_ACTION first, all ending with
		// BlOCK_INTENT_ACTION. Only when all four return 0 is the lower-key flag saved as false
		// and the callback refreshed.
		if(!isSosSupported()){
			log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return;
		}

		log.info("KnoxController: Try to disable SOS Button ..");
		if (!licenseActive) {
			log.error("KnoxController: Failed to disable SOS Button - License required!");
			return;
		}

		try {
			final int SOS_CODE = 1015;
			int KEY_EVENT_DOWN = 1;
			int KEY_EVENT_UP = 2;
			int ALLOW_INTENT_ACTION = 1;
			int BlOCK_INTENT_ACTION = 0;
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int disabledResultIntentDown = systemManager.setHardKeyIntentState(ALLOW_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, BlOCK_INTENT_ACTION);
			int disabledResultBlockDown = systemManager.setHardKeyIntentState(BlOCK_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, BlOCK_INTENT_ACTION);
			int disabledResultIntentUp = systemManager.setHardKeyIntentState(ALLOW_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, BlOCK_INTENT_ACTION);
			int disabledResultBlockUp = systemManager.setHardKeyIntentState(BlOCK_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, BlOCK_INTENT_ACTION);

			log.debug("KnoxController: custom key disabled results KeyDown:" + disabledResultIntentDown + "-"  + disabledResultBlockDown + "; KeyUp: " +  disabledResultIntentUp + "-" + disabledResultBlockUp);

			if (disabledResultIntentDown == 0 && disabledResultBlockDown == 0 && disabledResultIntentUp == 0 && disabledResultBlockUp == 0) {
				log.info("KnoxController: SOS button successfully disabled");
				MobileClientApplication.getStartedInstance().getAppSettings().setSamsungButtonEnabled(false);
				if (callback != null) {
					callback.onLicenseRefresh();
				}
			} else {
				log.error("KnoxController: Failed to disable SOS button");
			}
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while disabling Samsung button", e);
		}
	}

	public void disableSosUpperButton()
	{
		if(!isSosSupported()){
			log.info("KnoxController: SOS upper Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return;
		}

		log.info("KnoxController: Try to disable SOS upper Button ..");
		if (!licenseActive) {
			log.error("KnoxController: Failed to disable SOS upper Button - License required!");
			return;
		}

		try {
			// Same four-call sequence as disableSosButton, but for key code 1079. Success saves
			// the upper-key flag as false.
			final int SOS_CODE = 1079;
			int KEY_EVENT_DOWN = 1;
			int KEY_EVENT_UP = 2;
			int ALLOW_INTENT_ACTION = 1;
			int BlOCK_INTENT_ACTION = 0;
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int disabledResultIntentDown = systemManager.setHardKeyIntentState(ALLOW_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, BlOCK_INTENT_ACTION);
			int disabledResultBlockDown = systemManager.setHardKeyIntentState(BlOCK_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, BlOCK_INTENT_ACTION);
			int disabledResultIntentUp = systemManager.setHardKeyIntentState(ALLOW_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, BlOCK_INTENT_ACTION);
			int disabledResultBlockUp = systemManager.setHardKeyIntentState(BlOCK_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, BlOCK_INTENT_ACTION);

			log.debug("KnoxController: custom key disabled results KeyDown:" + disabledResultIntentDown + "-"  + disabledResultBlockDown + "; KeyUp: " +  disabledResultIntentUp + "-" + disabledResultBlockUp);

			if (disabledResultIntentDown == 0 && disabledResultBlockDown == 0 && disabledResultIntentUp == 0 && disabledResultBlockUp == 0) {
				log.info("KnoxController: SOS button successfully disabled");
				MobileClientApplication.getStartedInstance().getAppSettings().setSamsungUpperButtonEnabled(false);
				if (callback != null) {
					callback.onLicenseRefresh();
				}
			} else {
				log.error("KnoxController: Failed to disable SOS upper button");
			}
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while disabling Samsung upper button", e);
		}
	}

	/**
	 * Enable and un-block SOS Button.
	 */
	public void enableSosButton()
	{
		if(!isSosSupported()){
			log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return;
		}
		
		log.info("KnoxController: Try to enable SOS Button ..");
		if (!licenseActive) {
			log.error("KnoxController: Failed to enable SOS Button - License required!");
			return;
		}

		try {
			// Same four-call pattern as the disable path, but the last argument is 1 in every
			// call. Only when all four results are 0 is the lower-key flag saved as true.
			final int SOS_CODE = 1015;
			int KEY_EVENT_DOWN = 1; // Key down event
			int KEY_EVENT_UP = 2; // Key up event
			int ENABLE_INTENT_ACTION = 1; // Enable SOS button
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int enabledIntentDown = systemManager.setHardKeyIntentState(ENABLE_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, ENABLE_INTENT_ACTION);
			int enabledBlockDown = systemManager.setHardKeyIntentState(0, SOS_CODE, KEY_EVENT_DOWN, ENABLE_INTENT_ACTION);
			int enabledIntentUp = systemManager.setHardKeyIntentState(ENABLE_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, ENABLE_INTENT_ACTION);
			int enabledBlockUp = systemManager.setHardKeyIntentState(0, SOS_CODE, KEY_EVENT_UP, ENABLE_INTENT_ACTION);

			if (enabledIntentDown == 0 && enabledBlockDown == 0 && enabledIntentUp == 0 && enabledBlockUp == 0) {
				log.info("KnoxController: SOS button successfully enabled.");
				MobileClientApplication.getStartedInstance().getAppSettings().setSamsungButtonEnabled(true);

				if (callback != null) {
					callback.onLicenseRefresh();
				}
			} else {
				log.error("KnoxController: Failed to enable SOS button. KeyDown: " + enabledIntentDown + ", KeyUp: " + enabledIntentUp);
			}
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while enabling Samsung button", e);
		}
	}

	public void enableSosUpperButton()
	{
		// Unlike enableSosButton, this returns at once unless the config asks for the upper key.
		// That lets onLicenseStateChanged call it on every activation.
		if(!MobileClientApplication.getStartedInstance().getAppSettings().isKpeSamsungUpperButton()) return;
		if(!isSosSupported()){
			log.info("KnoxController: SOS upper Button is not supported - required KNOX API is 28. Current API version: " + knoxApiLevel);
			return;
		}

		log.info("KnoxController: Try to enable SOS upper Button ..");
		if (!licenseActive) {
			log.error("KnoxController: Failed to enable SOS upper Button - License required!");
			return;
		}

		try {
			final int SOS_CODE = 1079;
			int KEY_EVENT_DOWN = 1; // Key down event
			int KEY_EVENT_UP = 2; // Key up event
			int ENABLE_INTENT_ACTION = 1; // Enable SOS button
			SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();
			int enabledIntentDown = systemManager.setHardKeyIntentState(ENABLE_INTENT_ACTION, SOS_CODE, KEY_EVENT_DOWN, ENABLE_INTENT_ACTION);
			int enabledBlockDown = systemManager.setHardKeyIntentState(0, SOS_CODE, KEY_EVENT_DOWN, ENABLE_INTENT_ACTION);
			int enabledIntentUp = systemManager.setHardKeyIntentState(ENABLE_INTENT_ACTION, SOS_CODE, KEY_EVENT_UP, ENABLE_INTENT_ACTION);
			int enabledBlockUp = systemManager.setHardKeyIntentState(0, SOS_CODE, KEY_EVENT_UP, ENABLE_INTENT_ACTION);

			if (enabledIntentDown == 0 && enabledBlockDown == 0 && enabledIntentUp == 0 && enabledBlockUp == 0) {
				log.info("KnoxController: SOS upper button successfully enabled.");
				MobileClientApplication.getStartedInstance().getAppSettings().setSamsungUpperButtonEnabled(true);

				if (callback != null) {
					callback.onLicenseRefresh();
				}
			} else {
				log.error("KnoxController: Failed to enable SOS upper button. KeyDown: " + enabledIntentDown + ", KeyUp: " + enabledIntentUp);
			}
		} catch (Throwable e) {
			log.error("KnoxController: Unexpected exception while enabling Samsung upper button", e);
		}
	}

	/**
	 * Builds the intent for the system add-device-admin screen for AdminReceiver. adminComponent
	 * is null until init has run.
	 */
	public Intent createAdminIntent()
	{
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		return intent;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public boolean isLicenseActive()
	{
		return licenseActive;
	}

	// Initializes Knox and registers the receivers
	public KnoxController init(Context context)
	{
		try {
			// If this throws, init returns before setting any field. knoxAvailable, context and
			// the managers then stay as they were, which is null or false on a fresh instance.
			knoxApiLevel = EnterpriseDeviceManager.getAPILevel();
			log.debug("KnoxController: Api level = " + knoxApiLevel);
		} catch (Exception e){
			log.error("KnoxController: Knox is not supported" + e.getMessage(), e);
			// Returns the static singleton rather than this, so callers should reach init through
			// getInstance().
			return instance;
		}

		knoxAvailable = true;
		this.context = context;
		licenseManager = KnoxEnterpriseLicenseManager.getInstance(context);
		devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(context.getApplicationContext(), AdminReceiver.class);
		licenseStatusReceiver = new LicenseStatusReceiver(context);
		enterpriseManager = EnterpriseDeviceManager.getInstance(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The receivers are registered as exported, so broadcasts sent by the Knox system
			// components can reach them.
			context.registerReceiver(licenseStatusReceiver, new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"), Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(licenseStatusReceiver, new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));
		}

		kioskResultReceiver = new KioskResultReceiver();
		IntentFilter kioskResultFilter = new IntentFilter();
		kioskResultFilter.addAction("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT");
		kioskResultFilter.addAction("com.samsung.android.knox.intent.action.DISABLE_KIOSK_MODE_RESULT");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.registerReceiver(kioskResultReceiver, kioskResultFilter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(kioskResultReceiver, kioskResultFilter);
		}

		// Only logs. The saved button flag does not change the controller's state here.
		if(MobileClientApplication.getStartedInstance().getAppSettings().isSamsungButtonEnabled()){
			log.info("KnoxController: Sasmung button already enabled");
		}

		return instance;
	}

	/**
	 * showError receives statusMessage after a failed license or kiosk result. onLicenseRefresh
	 * follows each successful SOS key change. onAdminStateChanged receives every license state
	 * change.
	 */
	public interface KnoxCallback
	{
		void showError(String errorMessage);

		void onLicenseRefresh();

		void onAdminStateChanged(boolean active);
	}

	/**
	 * Returns false before init, because devicePolicyManager is still null then.
	 */
	public boolean isAdminActive(){
		if(devicePolicyManager == null) return false;
		return devicePolicyManager.isAdminActive(adminComponent);
	}

	/**
	 * Counts the admin as missing only when a license is needed. So it is false whenever
	 * isLicenseRequired is false, even if the admin is not active.
	 */
	public boolean isAdminMissing(){
		if (!isLicenseRequired()) {
			return false;
		}
		return !isAdminActive();
	}

	/**
	 * Reads the live kiosk state from the SDK and needs init to have set enterpriseManager.
	 */
	public boolean isKioskModeEnabled2(){
		return enterpriseManager.getKioskMode().isKioskModeEnabled();
	}
}
