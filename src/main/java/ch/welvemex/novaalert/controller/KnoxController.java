/*
 * Wraps the Samsung Knox SDK to manage three things: a Knox license, the intent and blocking
 * policy of one hardware key, and kiosk mode with a configurable set of device restrictions and
 * home shortcuts. The controller is a lazily created singleton, and initializeController must run
 * first; it probes the Knox API, sets the static support flag and registers two broadcast
 * receivers, which shutdown later unregisters. License activation is asynchronous: activateLicense
 * only sends the key, and KnoxLicenseReceiver later calls licenseStateChanged. That method stores
 * hasActiveLicense, notifies the listener and, on activation, enables the button and applies the
 * managed-mode config. Kiosk results arrive through KioskReceiver, which on a successful enable
 * reapplies the config with force.
 */
package ch.welvemex.novaalert.controller;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.Toast;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.AdminReceiver;
import ch.welvemex.novaalert.ui.DashboardActivity;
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

public class KnoxController {

    /**
     * Messages carry a "KnoxController:" or "KioskMode:" prefix in their text to tell the two
     * areas apart in this one logger.
     */
    private static final Logger log = LoggerFactory.getLogger(KnoxSettingsFragment.class);

    /**
     * Set only when initializeController gets past the API probe. The receivers, package-name
     * lookups, shortcut handling and toasts all use it, so it stays null on devices without Knox.
     */
    private Context context;
    /**
     * Optional; every notification checks it for null first, so the controller works without a
     * listener.
     */
    private ILicenseChangedListener changedListener;
    /**
     * Null when Knox is unsupported, because initialization returns before assigning it;
     * isDeviceAdminActive checks for that.
     */
    private DevicePolicyManager mDPM;
    /**
     * Points at AdminReceiver. It is the admin component checked by isDeviceAdminActive and passed
     * in the add-admin intent.
     */
    private ComponentName mDeviceAdmin;
    private KnoxLicenseReceiver knoxLicenseReceiver;
    private KnoxEnterpriseLicenseManager klmManager;
    private KioskReceiver kioskReceiver;
    /**
     * Remains 0 when the probe throws, which makes isSOSButtonSupported fail its level check.
     */
    private int apiLevel;
    private EnterpriseDeviceManager enterpriseDeviceManager;
    /**
     * Written only by licenseStateChanged and false on every new instance. After shutdown the
     * license state is therefore unknown until another license broadcast arrives.
     */
    private boolean hasActiveLicense;

    /**
     * Static and set to true only after a successful probe; shutdown does not reset it.
     */
    private static boolean knoxSupported;
    private static KnoxController instance;
    /**
     * Holds the text of the latest license or kiosk failure for the UI. The license receiver
     * clears it on a successful activation or deactivation; kiosk successes leave it unchanged.
     */
    private String lastKPEError;

    /**
     * Creates the instance lazily without locking. After shutdown nulls it, the next call builds a
     * fresh controller that must be initialized again.
     */
    public static KnoxController getInstance() {
        if (instance == null) {
            instance = new KnoxController();
        }
        return instance;
    }

    private KnoxController() {
    }

    /**
     * Returns the singleton so calls can be chained. When Knox is absent it returns early, leaving
     * the context, managers and receivers unset and knoxSupported unchanged.
     */
    public KnoxController initializeController(Context context) {
        try {
            // getAPILevel throwing is treated as "no Knox on this device", so this probe must come
            // before any other Knox call.
            this.apiLevel = EnterpriseDeviceManager.getAPILevel();
            log.debug("KnoxController: Api level = " + this.apiLevel);
        } catch (Exception e) {
            log.error("KnoxController: Knox is not supported");
            return instance;
        }
        knoxSupported = true;

        this.context = context;
        // The license manager is used by activateLicense and deactivateLicense; both report their
        // outcome through the KNOX_LICENSE_STATUS broadcast registered below.
        this.klmManager = KnoxEnterpriseLicenseManager.getInstance(this.context);

        this.mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Built from the application context so the component refers to this package regardless of
        // which context the caller passed.
        this.mDeviceAdmin = new ComponentName(context.getApplicationContext(), AdminReceiver.class);

        knoxLicenseReceiver = new KnoxLicenseReceiver(context);
        this.enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        // Must be registered before any activation request, otherwise the asynchronous result
        // would be missed and hasActiveLicense would stay false.
        context.registerReceiver(knoxLicenseReceiver, new IntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"));

        this.kioskReceiver = new KioskReceiver();
        // A single filter carries both kiosk result actions; KioskReceiver tells them apart by
        // action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT");
        filter.addAction("com.samsung.android.knox.intent.action.DISABLE_KIOSK_MODE_RESULT");
        context.registerReceiver(this.kioskReceiver, filter);

        // Only logs the persisted button flag; the policy itself is not re-applied here.
        if (MobileClientApplication.getApplication().getConfiguration().isSamsungButtonEnabled()) {
            log.info("KnoxController: Sasmung button already enabled");
        }

        return instance;
    }

    /**
     * Returns true only when a license key is configured, Knox is supported, no license is active,
     * and something needs it. Something needs it when the button is supported but not yet enabled,
     * or when a managed-mode update is pending. Example: key set, API level 30, no license, button
     * flag false gives true. With the same setup but the button flag true and no pending update,
     * it gives false. With an empty key it always gives false.
     */
    public boolean isLicenseRequired() {
        Configuration config = MobileClientApplication.getApplication().getConfiguration();

        if (StringUtilities.isNullOrEmpty(config.getKpeLicense())) {
            return false;
        }

        // Calls the static support check through the instance; both conditions must hold before
        // either reason is considered.
        if (this.isKnoxApiSupported() && !this.hasActiveLicense) {

            if (this.isSOSButtonSupported() && !config.isSamsungButtonEnabled()) {
                log.info("KnoxController: License is required for SOS button");
                return true;
            }

            if (config.isKpeManagedModeUpdateRequired()) {
                log.info("KnoxController: License is required for KPE Managed Mode");
                return true;
            }
        }

        return false;
    }

    public boolean hasActiveLicense() {
        return this.hasActiveLicense;
    }

    /**
     * A device admin is needed only while a license is needed and the admin component is not yet
     * active. This also returns false whenever isLicenseRequired does.
     */
    public boolean isDeviceAdminRequired() {
        if (!isLicenseRequired()) {
            return false;
        }
        return !this.isDeviceAdminActive();
    }

    public boolean isDeviceAdminActive() {
        // Guards against the uninitialized case, where the policy manager was never obtained.
        if (this.mDPM == null) {
            return false;
        }
        return this.mDPM.isAdminActive(this.mDeviceAdmin);
    }

    /**
     * Returns the standard add-device-admin intent for the caller to start; it does not check
     * whether the admin is already active.
     */
    public Intent getDeviceAdminIntent() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.mDeviceAdmin);

        return intent;
    }

    /**
     * Sends the license key only when isLicenseRequired holds, so repeated calls after activation
     * send nothing.
     */
    public void activateLicenseIfRequired() {
        log.info("KnoxController: Activate Knox license..");

        if (!isLicenseRequired()) {
            log.info("KnoxController: Knox License is not required");
            return;
        }

        this.activateLicense();
    }

    /**
     * Fire-and-forget: success or failure arrives later as a result-type 800 broadcast. Exceptions
     * thrown here are only logged, so neither the listener nor lastKPEError hears of them.
     */
    public void activateLicense() {
        try {
            String licenseKey = MobileClientApplication.getApplication().getConfiguration().getKpeLicense();
            this.klmManager.activateLicense(licenseKey);
        } catch (Exception e) {
            log.error("Unexpected exception while activating license", e);
        }
    }

    /**
     * Mirror of activateLicense; the outcome arrives as a result-type 802 broadcast and is handled
     * by the license receiver.
     */
    public void deactivateLicense() {
        try {
            String licenseKey = MobileClientApplication.getApplication().getConfiguration().getKpeLicense();
            this.klmManager.deActivateLicense(licenseKey);
        } catch (Exception e) {
            log.error("Unexpected exception while deactivating license", e);
        }
    }

    /**
     * Must receive a context on which the receivers were registered, since unregisterReceiver
     * throws for an unknown receiver. The null checks cover the case where initialization stopped
     * at the API probe.
     */
    public void shutdown(Context context) {
        if (knoxLicenseReceiver != null) {
            context.unregisterReceiver(knoxLicenseReceiver);
        }

        if (this.kioskReceiver != null) {
            context.unregisterReceiver(this.kioskReceiver);
        }

        // Drops the singleton so the next getInstance call yields a fresh, uninitialized
        // controller.
        instance = null;
    }

    public static boolean isKnoxApiSupported() {
        return knoxSupported;
    }

    public void setLicenseChangedListener(ILicenseChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Called only from the license receiver, on every success and failure.
     */
    private void licenseStateChanged(boolean active) {

        // The listener is told before hasActiveLicense changes, so a listener that calls
        // hasActiveLicense() inside licenseChanged still sees the previous value.
        if (this.changedListener != null) {
            this.changedListener.licenseChanged(active);
        }

        // Must be assigned before enableSOSButton and applyKpeManagedModeConfig run, because both
        // return early without an active license.
        this.hasActiveLicense = active;

        log.info("KnoxController: license state changed to: " + (active ? "Active" : "Inactive"));

        if (!active) {
            return;
        }

        // Runs on every activation, even when the button flag is already set; the Knox calls are
        // simply repeated.
        this.enableSOSButton();

        // Passing false applies the managed-mode config only when the configuration reports a
        // pending update.
        this.applyKpeManagedModeConfig(false);
    }

    /**
     * Needs two things: a Knox API level of at least 28 and the four-int setHardKeyIntentState
     * overload on the SDK's SystemManager class. The reflection lookup turns a missing overload
     * into a logged false instead of a later failure. Example: with apiLevel 27 it returns false
     * before reflecting; with 30 and the overload present it returns true.
     */
    public boolean isSOSButtonSupported() {
        // Samsung Button requires at least API level 28
        if (this.apiLevel < 28) {
            return false;
        }

        // Check if required method exists
        Method sosMethode = null;
        try {
            sosMethode = SystemManager.class.getMethod("setHardKeyIntentState", new Class[]{int.class, int.class, int.class, int.class});
        } catch (NoSuchMethodException e) {
            log.error("KnoxController: Enabling SOS button is not supported by current KNOX API!");
        }
        return sosMethode != null;
    }

    /**
     * Sets the intent and block policies for key down and key up. It stores the enabled flag and
     * notifies the listener only when all four calls return 0. A partial failure is logged with
     * all four codes and nothing is undone. Any Throwable from the SDK, including linkage errors,
     * is logged rather than propagated.
     */
    public void enableSOSButton() {
        if (!isSOSButtonSupported()) {
            log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + this.apiLevel);
            return;
        }

        log.info("KnoxController: Try to enable SOS Button ..");

        // Check license
        if (!this.hasActiveLicense) {
            log.error("KnoxController: Failed to enable SOS Button - License required!");
            return;
        }

        try {
            // The system manager comes from CustomDeviceManager instead of the controller's
            // EnterpriseDeviceManager.
            SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();

            // intent state policy: KeyDown
            int resultIntentKeyDown = systemManager.setHardKeyIntentState(1, 1015, 1, 1);
            // block state policy: KeyDown
            int resultBlockingKeyDown = systemManager.setHardKeyIntentState(0, 1015, 1, 1);

            // intent state policy: KeyUp
            int resultIntentKeyUp = systemManager.setHardKeyIntentState(1, 1015, 2, 1);
            // block state policy: KeyUp
            int resultBlockingKeyUp = systemManager.setHardKeyIntentState(0, 1015, 2, 1);

            // Zero is the success code for each call; a single non-zero result skips storing the
            // flag.
            if (resultIntentKeyDown == 0 && resultIntentKeyUp == 0
                    && resultBlockingKeyDown == 0 && resultBlockingKeyUp == 0) {
                log.info("KnoxController: SOS button successfully enabled.");

                // Store policy state
                MobileClientApplication.getApplication().getConfiguration().setSamsungButtonEnabled(true);

                // Notify Activity -> update state of toggle button
                if (this.changedListener != null) {
                    this.changedListener.knoxSettingsChanged();
                }
            } else {
                log.error("KnoxController: Failed to enable SOS button. KeyDown: " + resultIntentKeyDown + "-" + resultBlockingKeyDown
                        + ", KeyUp: " + resultIntentKeyUp + "-" + resultBlockingKeyUp);
            }
        } catch (Throwable e) {
            log.error("KnoxController: Unexpected exception while enabling Samsung button", e);
        }
    }

    /**
     * Same four calls as enableSOSButton with the last argument 0. Only when all four return 0 is
     * the flag stored as false and the listener notified.
     */
    public void disableSOSButton() {
        if (!isSOSButtonSupported()) {
            log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + this.apiLevel);
            return;
        }

        log.info("KnoxController: Try to disable SOS Button ..");

        // Check license
        if (!this.hasActiveLicense) {
            log.error("KnoxController: Failed to disable SOS Button - License required!");
            return;
        }

        try {
            SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();

            // Disallow broadcasting of intent
            int resultIntentKeyDown = systemManager.setHardKeyIntentState(1, 1015, 1, 0);
            // Disallow blocking of intent
            int resultBlockingKeyDown = systemManager.setHardKeyIntentState(0, 1015, 1, 0);
            // Disallow broadcasting of intent
            int resultIntentKeyUp = systemManager.setHardKeyIntentState(1, 1015, 2, 0);
            // Disallow blocking of intent
            int resultBlockingKeyUp = systemManager.setHardKeyIntentState(0, 1015, 2, 0);

            // Results are logged at debug level before the check, so the failure log below does
            // not repeat them.
            log.debug("KnoxController: custom key disabled results KeyDown:" + resultIntentKeyDown + "-" + resultBlockingKeyDown
                    + "; KeyUp: " + resultIntentKeyUp + "-" + resultBlockingKeyUp);

            if (resultIntentKeyDown == 0
                    && resultBlockingKeyDown == 0
                    && resultIntentKeyUp == 0
                    && resultBlockingKeyUp == 0) {
                log.info("KnoxController: SOS button successfully disabled");

                // Store policy state
                MobileClientApplication.getApplication().getConfiguration().setSamsungButtonEnabled(false);

                // Notify Activity -> update state of toggle button
                if (this.changedListener != null) {
                    this.changedListener.knoxSettingsChanged();
                }
            } else {
                log.error("KnoxController: Failed to disable SOS button");
            }
        } catch (Throwable e) {
            log.error("KnoxController: Unexpected exception while disabling Samsung button", e);
        }
    }

    /**
     * Reads only the key-down intent and block states, never the key-up ones; both must equal 1.
     * Unsupported API, a missing license or any Throwable all produce false. A caller therefore
     * cannot tell "disabled" from "unknown".
     */
    public boolean isSOSButtonEnabled() {
        if (!isSOSButtonSupported()) {
            log.info("KnoxController: SOS Button is not supported - required KNOX API is 28. Current API version: " + this.apiLevel);
            return false;
        }

        // Check license
        if (!this.hasActiveLicense) {
            log.error("KnoxController: Failed to check SOS Button - License required!");
            return false;
        }

        try {
            SystemManager systemManager = CustomDeviceManager.getInstance().getSystemManager();

            int resultCustomKeyDownState = systemManager.getHardKeyIntentState(1015, 1);
            int resultCustomKeyDownBlock = systemManager.getHardKeyBlockState(1015, 1);

            log.debug("KnoxController: SOS Button state - Intent state: " + resultCustomKeyDownState + ", Blocking state: " + resultCustomKeyDownBlock);

            return resultCustomKeyDownState == 1
                    && resultCustomKeyDownBlock == 1;

        } catch (Throwable e) {
            log.error("KnoxController: Unexpected exception while checking Samsung button state", e);
        }

        return false;
    }

    public String getLastKPEError() {
        return lastKPEError;
    }

    /**
     * Queries Knox directly and relies on initializeController having set enterpriseDeviceManager.
     */
    public boolean isKioskModeEnabled() {
        return this.enterpriseDeviceManager.getKioskMode().isKioskModeEnabled();
    }

    /**
     * Returns false when kiosk mode is already in the requested state and true when a request was
     * sent. The actual outcome arrives later through KioskReceiver, so true does not mean the
     * change succeeded.
     */
    public boolean setKioskModeEnabled(boolean enabled) {
        log.debug("KioskMode: Set kiosk mode to " + enabled);

        KioskMode kioskModeManager = this.enterpriseDeviceManager.getKioskMode();

        if (enabled == kioskModeManager.isKioskModeEnabled()) {
            // Already set
            return false;
        }

        if (enabled) {
            log.debug("KioskMode: Enable kiosk mode");
            kioskModeManager.enableKioskMode();
        } else {
            log.debug("KioskMode: Disable kiosk mode");
            kioskModeManager.disableKioskMode();
        }

        return true;
    }

    /**
     * Applies the managed-mode kiosk state, restrictions and shortcuts. When force is true the
     * pending-update check is skipped; KioskReceiver uses this after kiosk mode comes on.
     */
    private void applyKpeManagedModeConfig(boolean force) {

        Configuration config = MobileClientApplication.getApplication().getConfiguration();

        // Don't continue without license or if no config change is pending
        if (!hasActiveLicense || !force && !config.isKpeManagedModeUpdateRequired()) {
            return;
        }

        log.debug("KioskMode: Apply KPE Managed Mode config");

        // Update last config hash
        config.updateLastKpeManagedModeConfigHash();

        KioskMode kioskManager = this.enterpriseDeviceManager.getKioskMode();

        boolean kioskModeIsEnabled = kioskManager.isKioskModeEnabled();

        /** Check if the desired config is deactivated and kiosk mode is already enabled */
        if (kioskModeIsEnabled && config.isKpeManagedModeDeactivated()) {
            log.debug("KioskMode: Config not set - restore defaults and disable kiosk mode");

            // Restore default values
            restoreDefaultRestrictions(this.enterpriseDeviceManager.getRestrictionPolicy(), kioskManager);
            // Disable kiosk mode
            kioskManager.disableKioskMode();
            return;
        }

        // When the config does not allow switching kiosk mode, the config alone decides the state.
        // A mismatch sends one enable or disable request and stops. For an enable, KioskReceiver
        // then calls this method again with force true, and that second pass applies the
        // restrictions.
        if (!config.canSwitchKioskMode()) {
            // Check if kioskMode need to be changed
            boolean kioskModeShouldBeEnabled = config.enableKioskMode();

            if (kioskModeShouldBeEnabled != kioskModeIsEnabled) {
                setKioskModeEnabled(kioskModeShouldBeEnabled);
                return;
            }
        }

        // Update Restrictions
        if (kioskModeIsEnabled) {
            addKioskModeShortcuts();
        }
        log.debug("KioskMode: Apply KPE Managed Mode restrictions");

        RestrictionPolicy restrictionManager = this.enterpriseDeviceManager.getRestrictionPolicy();
        ApplicationPolicy applicationManager = this.enterpriseDeviceManager.getApplicationPolicy();

        // Restore all settings to default
        restoreDefaultRestrictions(restrictionManager, kioskManager);

        String[] restrictions = config.getKpeManagedModeRestrictions();
        // An empty list leaves the device with default restrictions only; returning here also
        // skips the loop.
        if (restrictions.length == 0) {
            return;
        }

        // Apply config
        for (String restriction : restrictions) {
            // Two steps: the name becomes an index, and the index selects the Knox call. An
            // unknown name keeps -1, matches no case and is silently ignored.
            int restrictionType = -1;

            // Each restriction has its own try, so one failing Knox call is logged with its name
            // and the loop continues.
            try {
                switch (restriction) {
                    case "STATUS_BAR":
                        restrictionType = 0;
                        break;
                    case "STATUS_BAR_EXPANSION":
                        restrictionType = 1;
                        break;
                    case "NAVIGATION_BAR":
                        restrictionType = 2;
                        break;
                    case "SYSTEM_BAR":
                        restrictionType = 3;
                        break;
                    case "MULTI_WINDOW":
                        restrictionType = 4;
                        break;
                    case "POWER_OFF":
                        restrictionType = 5;
                        break;
                    case "UNINSTALL":
                        restrictionType = 6;
                        break;
                    case "SETTINGS":
                        restrictionType = 7;
                        break;
                    case "AIR_COMMAND":
                        restrictionType = 8;
                        break;
                    case "AIR_VIEW":
                        restrictionType = 9;
                        break;
                    case "APP_SWITCH":
                        restrictionType = 10;
                        break;
                    case "SMART_CLIP":
                        restrictionType = 11;
                        break;
                    case "BLUETOOTH":
                        restrictionType = 12;
                        break;
                    case "WIFI":
                        restrictionType = 13;
                        break;
                    case "CELLULAR_DATA":
                        restrictionType = 14;
                        break;
                    case "AIRPLANE_MODE":
                        restrictionType = 15;
                        break;
                    case "DATA_SAVING":
                        restrictionType = 16;
                        break;
                    case "S_BEAM":
                        restrictionType = 17;
                        break;
                    case "S_VOICE":
                        restrictionType = 18;
                        break;
                    case "AUDIO_RECORD":
                        restrictionType = 19;
                        break;
                    case "DEVELOPER_MODE":
                        restrictionType = 20;
                        break;
                    case "CLIPBOARD_SHARE":
                        restrictionType = 21;
                        break;
                    case "CLIPBOARD":
                        restrictionType = 22;
                        break;
                    case "FACTORY_RESET":
                        restrictionType = 23;
                        break;
                    case "CAMERA":
                        restrictionType = 24;
                        break;
                    case "SCREEN_CAPTURE":
                        restrictionType = 25;
                        break;
                    case "VIDEO_RECORDING":
                        restrictionType = 26;
                        break;
                    case "MICROPHONE":
                        restrictionType = 27;
                        break;
                    case "LOCK_SCREEN_SETTINGS":
                        restrictionType = 28;
                        break;
                    case "MARKET":
                        restrictionType = 29;
                        break;
                    case "CLEAR_DATA":
                        restrictionType = 30;
                        break;
                    case "FORCE_STOP":
                        restrictionType = 31;
                        break;
                    case "ADMIN_PERMISSION":
                        restrictionType = 32;
                        break;
                    case "DISABLE_AUTO_FIRMWARE_UPDATE":
                        restrictionType = 33;
                        break;
                }

                switch (restrictionType) {
                    case 0:
                        kioskManager.hideStatusBar(true);
                        break;
                    case 1:
                        restrictionManager.allowStatusBarExpansion(false);
                        break;
                    case 2:
                        kioskManager.hideNavigationBar(true);
                        break;
                    case 3:
                        kioskManager.hideSystemBar(true);
                        break;
                    case 4:
                        kioskManager.allowMultiWindowMode(false);
                        break;
                    case 5:
                        restrictionManager.allowPowerOff(false);
                        break;
                    case 6:
                        // Blocks uninstalling this app's own package only.
                        applicationManager.setApplicationUninstallationDisabled(context.getPackageName());
                        break;
                    case 7:
                        restrictionManager.allowSettingsChanges(false);
                        break;
                    case 8:
                        kioskManager.allowAirCommandMode(false);
                        break;
                    case 9:
                        kioskManager.allowAirViewMode(false);
                        break;
                    case 10:
                        // A one-element list; only the app-switch key is disallowed, and other
                        // hardware keys are untouched.
                        List<Integer> rem = new ArrayList<>();
                        rem.add(KeyEvent.KEYCODE_APP_SWITCH);
                        kioskManager.allowHardwareKeys(rem, false);
                        break;
                    case 11:
                        restrictionManager.allowSmartClipMode(false);
                        break;
                    case 12:
                        restrictionManager.allowBluetooth(false);
                        break;
                    case 13:
                        restrictionManager.allowWiFi(false);
                        break;
                    case 14:
                        restrictionManager.setCellularData(false);
                        break;
                    case 15:
                        restrictionManager.allowAirplaneMode(false);
                        break;
                    case 16:
                        restrictionManager.allowDataSaving(false);
                        break;
                    case 17:
                        restrictionManager.allowAndroidBeam(false);
                        break;
                    case 18:
                        restrictionManager.allowSVoice(false);
                        break;
                    case 19:
                        restrictionManager.allowAudioRecord(false);
                        break;
                    case 20:
                        restrictionManager.allowDeveloperMode(false);
                        break;
                    case 21:
                        restrictionManager.allowClipboardShare(false);
                        break;
                    case 22:
                        restrictionManager.setClipboardEnabled(false);
                        break;
                    case 23:
                        restrictionManager.allowFactoryReset(false);
                        break;
                    case 24:
                        restrictionManager.setCameraState(false);
                        break;
                    case 25:
                        restrictionManager.setScreenCapture(false);
                        break;
                    case 26:
                        restrictionManager.allowVideoRecord(false);
                        break;
                    case 27:
                        restrictionManager.setMicrophoneState(false);
                        break;
                    case 28:
                        restrictionManager.setLockScreenState(false);
                        break;
                    case 29:
                        applicationManager.disableAndroidMarket();
                        break;
                    case 30:
                        // Adds only this app's package to the clear-data blacklist; the same
                        // anonymous-list idiom is used for the force-stop list below.
                        applicationManager.addPackagesToClearDataBlackList(new ArrayList<String>() {{
                            add(context.getPackageName());
                        }});
                        break;
                    case 31:
                        applicationManager.addPackagesToForceStopBlackList(new ArrayList<String>() {{
                            add(context.getPackageName());
                        }});
                        break;
                    case 32:
                        // Makes the device admin non-removable; restoreDefaultRestrictions makes
                        // it removable again.
                        this.enterpriseDeviceManager.setAdminRemovable(false);
                        break;
                    case 33:

                        // Firmware auto-update lives on the advanced restriction policy of
                        // EnterpriseKnoxManager. A SecurityException is handled here; other
                        // exceptions fall through to the per-restriction catch.
                        EnterpriseKnoxManager enterpriseKnoxManager = EnterpriseKnoxManager.getInstance(context);
                        try {
                            if (enterpriseKnoxManager.getAdvancedRestrictionPolicy().allowFirmwareAutoUpdate(false)) {
                                log.debug("KioskMode: Set firmware auo update to not allowed");
                            } else {
                                log.warn("KioskMode: Failed to set auto firmware update");
                            }
                        } catch (SecurityException e) {
                            log.error("KioskMode: Unexpected exception while disabling auto firmware update");
                        }
                        break;
                }
            } catch (Exception e) {
                log.error("KioskMode: Failed to set restriction '"
                        + restriction
                        + "' - " + e.getMessage());
            }
        }
    }

    /**
     * Lifts each setting only when it is currently restricted, which avoids calls that would
     * change nothing. The checks up to the admin-removable one have no try, so an exception there
     * leaves this method and its caller. The market, force-stop, clear-data and firmware steps are
     * each caught separately and cannot stop one another.
     */
    private void restoreDefaultRestrictions(RestrictionPolicy restrictionPolicy, KioskMode kioskManager) {
        ApplicationPolicy applicationManager = this.enterpriseDeviceManager.getApplicationPolicy();

        // Restore all settings to default
        if (!restrictionPolicy.isPowerOffAllowed()) {
            restrictionPolicy.allowPowerOff(true);
        }
        if (!restrictionPolicy.isSettingsChangesAllowed(false)) {
            restrictionPolicy.allowSettingsChanges(true);
        }
        if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
            restrictionPolicy.allowStatusBarExpansion(true);
        }
        if (kioskManager.isStatusBarHidden()) {
            kioskManager.hideStatusBar(false);
        }
        if (kioskManager.isNavigationBarHidden()) {
            kioskManager.hideNavigationBar(false);
        }
        if (kioskManager.isSystemBarHidden()) {
            kioskManager.hideSystemBar(false);
        }
        if (!kioskManager.isMultiWindowModeAllowed()) {
            kioskManager.allowMultiWindowMode(true);
        }
        if (!kioskManager.isAirCommandModeAllowed()) {
            kioskManager.allowAirCommandMode(true);
        }
        if (!kioskManager.isAirViewModeAllowed()) {
            kioskManager.allowAirViewMode(true);
        }
        // Checks and re-allows only the app-switch key, which is the one key the apply loop can
        // block.
        if (!kioskManager.isHardwareKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH)) {
            List<Integer> rem = new ArrayList<>();
            rem.add(KeyEvent.KEYCODE_APP_SWITCH);
            kioskManager.allowHardwareKeys(rem, true);
        }
        if (!restrictionPolicy.isSmartClipModeAllowed()) {
            restrictionPolicy.allowSmartClipMode(true);
        }
        if (!restrictionPolicy.isBluetoothEnabled(false)) {
            restrictionPolicy.allowBluetooth(true);
        }
        if (!restrictionPolicy.isWiFiEnabled(false)) {
            restrictionPolicy.allowWiFi(true);
        }
        if (!restrictionPolicy.isCellularDataAllowed()) {
            restrictionPolicy.setCellularData(true);
        }
        if (!restrictionPolicy.isAirplaneModeAllowed()) {
            restrictionPolicy.allowAirplaneMode(true);
        }
        if (!restrictionPolicy.isDataSavingAllowed()) {
            restrictionPolicy.allowDataSaving(true);
        }
        if (!restrictionPolicy.isAndroidBeamAllowed()) {
            restrictionPolicy.allowAndroidBeam(true);
        }
        if (!restrictionPolicy.isSVoiceAllowed()) {
            restrictionPolicy.allowSVoice(true);
        }
        if (!restrictionPolicy.isAudioRecordAllowed()) {
            restrictionPolicy.allowAudioRecord(true);
        }
        if (!restrictionPolicy.isDeveloperModeAllowed()) {
            restrictionPolicy.allowDeveloperMode(true);
        }
        if (!restrictionPolicy.isClipboardShareAllowed()) {
            restrictionPolicy.allowClipboardShare(true);
        }
        if (!restrictionPolicy.isClipboardAllowed(false)) {
            restrictionPolicy.setClipboardEnabled(true);
        }
        if (!restrictionPolicy.isFactoryResetAllowed()) {
            restrictionPolicy.allowFactoryReset(true);
        }
        if (!restrictionPolicy.isCameraEnabled(false)) {
            restrictionPolicy.setCameraState(true);
        }
        if (!restrictionPolicy.isScreenCaptureEnabled(false)) {
            restrictionPolicy.setScreenCapture(true);
        }
        if (!restrictionPolicy.isVideoRecordAllowed()) {
            restrictionPolicy.allowVideoRecord(true);
        }
        if (!restrictionPolicy.isMicrophoneEnabled(false)) {
            restrictionPolicy.setMicrophoneState(true);
        }
        if (!restrictionPolicy.isLockScreenEnabled(false)) {
            restrictionPolicy.setLockScreenState(true);
        }
        // Covers only this app's package, matching the UNINSTALL restriction.
        if (!applicationManager.getApplicationUninstallationEnabled(context.getPackageName())) {
            applicationManager.setApplicationUninstallationEnabled(context.getPackageName());
        }
        if (!this.enterpriseDeviceManager.getAdminRemovable()) {
            this.enterpriseDeviceManager.setAdminRemovable(true);
        }

        try {
            // Called without checking state first, so it runs on every restore.
            applicationManager.enableAndroidMarket();
        } catch (Exception e) {
            log.error("KioskMode: Failed to enable AndroidMarket! "
                    + e.getMessage(), e);
        }

        try {
            // Clears the whole force-stop list, not just this app's entry.
            applicationManager.clearPackagesFromForceStopList();
        } catch (Exception e) {
            log.error("KioskMode: Failed to clear packages from ForceStopList! "
                    + e.getMessage(), e);
        }

        try {
            // Removes whatever the clear-data blacklist currently holds, including entries this
            // class did not add.
            applicationManager.removePackagesFromClearDataBlackList(applicationManager.getPackagesFromClearDataBlackList());
        } catch (Exception e) {
            log.error("KioskMode: Failed to remove packages from ClearDataBlackList! "
                    + e.getMessage(), e);
        }

        EnterpriseKnoxManager enterpriseKnoxManager = EnterpriseKnoxManager.getInstance(context);
        try {
            AdvancedRestrictionPolicy advancedRestrictionManager = enterpriseKnoxManager.getAdvancedRestrictionPolicy();
            // The policy is changed only when auto-update is currently disallowed.
            if (!advancedRestrictionManager.isFirmwareAutoUpdateAllowed(false)) {
                advancedRestrictionManager.allowFirmwareAutoUpdate(true);
                log.debug("KioskMode: Set firmware auo update to  allowed");
            } else {
                log.warn("KioskMode: Failed to set auto firmware update");
            }
        } catch (SecurityException e) {
            log.error("KioskMode: Unexpected exception while resetting auto firmware update");
        }
    }

    /**
     * Reconciles the kiosk home screen with the configured shortcuts. It starts from the package
     * names of the existing shortcuts, keeps those named in the config and adds the missing ones.
     * Whatever is left unclaimed is then deleted. Example: existing {A, camera} and config
     * [CAMERA, NOVAALERT] keeps camera, adds this app and deletes A.
     */
    private void addKioskModeShortcuts() {
        try {
            ApplicationPolicy applicationManager = this.enterpriseDeviceManager.getApplicationPolicy();

            String kioskPackage = this.enterpriseDeviceManager.getKioskMode().getKioskHomePackage();

            List<String> remainingShortcuts = new ArrayList<>();
            // The shortcuts are read for the current kiosk home package; every add and delete
            // below targets the same package.
            List<ComponentName> existingShortcuts = applicationManager.getHomeShortcuts(kioskPackage, false);

            for (ComponentName componentName : existingShortcuts) {
                String packageName = componentName.getPackageName();
                remainingShortcuts.add(packageName);
            }

            String[] shortcuts = MobileClientApplication.getApplication().getConfiguration().getKioskModeShortcuts();
            // An empty config returns before the deletion loop, so existing shortcuts stay rather
            // than being cleared.
            if (shortcuts.length == 0) {
                return;
            }

            log.debug("KioskMode: Add shortcuts to home screen");

            for (String shortcut : shortcuts) {
                int shortcutType = -1;
                // Known names map to indexes; any other entry gets -1 and is treated as a literal
                // package name in the default branch.
                switch (shortcut) {
                    case "NOVAALERT":
                        shortcutType = 0;
                        break;
                    case "PANIC_BUTTON_ADD_ON":
                        shortcutType = 1;
                        break;
                    case "DIALER":
                        shortcutType = 2;
                        break;
                    case "CAMERA":
                        shortcutType = 3;
                        break;
                }

                switch (shortcutType) {
                    case 0:
                        String appPkg = context.getPackageName();
                        // A matched package is removed from the leftover list, which keeps it from
                        // being deleted at the end.
                        if (remainingShortcuts.contains(appPkg)) {
                            remainingShortcuts.remove(appPkg);
                        } else {
                            if (!applicationManager.addHomeShortcut(appPkg, kioskPackage)) {
                                log.error("KioskMode: Failed to add app shortcut to home screen");
                            }
                        }

                        break;
                    case 1:
                        // A fixed package name is used for the add-on shortcut.
                        String paPkg = "ch.welvemex.novaalertsos";
                        if (remainingShortcuts.contains(paPkg)) {
                            remainingShortcuts.remove(paPkg);
                        } else {
                            if (!applicationManager.addHomeShortcut(paPkg, kioskPackage)) {
                                log.error("KioskMode: Failed to add panicbutton Add-On shortcut to home screen");
                            }
                        }

                        break;
                    case 2:
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);

                        // Looks up every activity that handles ACTION_DIAL. Packages are added in
                        // resolve order, and the loop ends at the first one that already has a
                        // shortcut, which is kept.
                        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(callIntent, 0);
                        for (ResolveInfo resolveInfo : appList) {
                            String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
                            if (remainingShortcuts.contains(pkg)) {
                                remainingShortcuts.remove(pkg);
                                break;
                            }
                            if (!applicationManager.addHomeShortcut(pkg, kioskPackage)) {
                                log.error("KioskMode: Failed to add shortcut for package "
                                        + pkg + " to home screen");
                            }
                        }

                        break;
                    case 3:
                        // A fixed package name is used for the camera shortcut.
                        String camPkg = "com.sec.android.app.camera";
                        if (remainingShortcuts.contains(camPkg)) {
                            remainingShortcuts.remove(camPkg);
                        } else {
                            if (!applicationManager.addHomeShortcut(camPkg, kioskPackage)) {
                                log.error("KioskMode: Failed to add camera shortcut to home screen");
                            }
                        }

                        break;
                    default:
                        // Unmapped names go straight to Knox as package names; a failed add is
                        // only logged.
                        if (remainingShortcuts.contains(shortcut)) {
                            remainingShortcuts.remove(shortcut);
                        } else {
                            if (!applicationManager.addHomeShortcut(shortcut, kioskPackage)) {
                                log.error("KioskMode: Failed to add shortcut for package "
                                        + shortcut + " to home screen");
                            }
                        }
                }
            }

            // remove remaining shortcuts
            for (String remainingShortcut : remainingShortcuts) {
                applicationManager.deleteHomeShortcut(remainingShortcut, kioskPackage);
            }
        } catch (Exception e) {
            log.error("KioskMode: Failed to add shortcuts "
                    + e.getMessage());
        }
    }

    /**
     * Acts only on a pending managed-mode update. With an active license the config is applied
     * directly. Without one, activation is requested only when the license is needed and no device
     * admin is still missing. Example: no license, admin inactive and license required means
     * isDeviceAdminRequired is true, so nothing happens until the admin is granted.
     */
    public void onConfigChanged(Configuration config) {

        if (config.isKpeManagedModeUpdateRequired()) {
            log.debug("KioskMode: KPE Managed Mode config changed - try to apply config");

            if (hasActiveLicense) {
                this.applyKpeManagedModeConfig(false);
            } else if (!this.isDeviceAdminRequired() && this.isLicenseRequired()) {
                this.activateLicenseIfRequired();
            }
        }
    }

    /**
     * An inner class, so it reaches the controller's licenseStateChanged, lastKPEError and
     * changedListener directly.
     */
    class KnoxLicenseReceiver extends BroadcastReceiver {

        /**
         * Captured at construction and used for strings and toasts in onError instead of the
         * context handed to onReceive.
         */
        private Context context;
        /**
         * Substituted when the error-code extra is missing; -1 matches no mapped code and ends up
         * as the generic unknown-code message.
         */
        private int DEFAULT_ERROR_CODE = -1;

        public KnoxLicenseReceiver(Context context) {
            this.context = context;
        }

        private void showToast(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the app is not running are dropped without touching
            // license state.
            if (intent == null || !MobileClientApplication.isRunning()) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (!action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                return;
            }

            // A missing extra gives -1, which matches neither 800 nor 802, so the broadcast is
            // ignored.
            int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);

            switch (resultType) {
                case 800: // Activation Result
                    int error = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                    switch (error) {
                        case 0:
                            log.info("KnoxController: Knox license activated successfully");
                            // The state change runs before the error is cleared, so listener
                            // callbacks still see the previous lastKPEError.
                            licenseStateChanged(true);
                            lastKPEError = null;
                            break;
                        default:
                            String errorMsg = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                            onError(error, errorMsg, true);
                    }
                    break;
                case 802: // Deactivation Result
                    int error2 = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", DEFAULT_ERROR_CODE);
                    switch (error2) {
                        case 0:
                            log.info("KnoxController: Knox license deactivated successfully - Set SOS button state to inactive");

                            // The button flag is cleared before the listener learns the license is
                            // inactive.
                            MobileClientApplication.getApplication().getConfiguration().setSamsungButtonEnabled(false);

                            licenseStateChanged(false);
                            lastKPEError = null;
                            break;
                        default:
                            String errorMsg = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                            // Passes false to label the failure as a deactivation.
                            onError(error2, errorMsg, false);
                    }
                    break;
            }
        }

        /**
         * Maps a Knox error code to a string resource, logs it, and builds the user message from
         * the app's message catalogue. It then shows a toast, marks the license inactive and
         * passes the message to the listener. The success parameter only picks "activate" or
         * "deactivate" wording. Example: activation failing with 501 logs "Failed to activate
         * license" with the network-disconnected text and ErrorCode 501.
         */
        private void onError(int error, String errorMsg, boolean success) {
            int stringId;

            switch (error) {
                case 101:
                    stringId = R.string.err_kpe_null_params;
                    break;
                case 102:
                    stringId = R.string.err_kpe_unknown;
                    break;
                case 201:
                    stringId = R.string.err_kpe_licence_invalid_license;
                    break;
                case 203:
                    stringId = R.string.err_kpe_licence_terminated;
                    break;
                case 204:
                    stringId = R.string.err_kpe_invalid_package_name;
                    break;
                case 205:
                    stringId = R.string.err_kpe_not_current_date;
                    break;
                case 206:
                // Two codes share one message, so the listener cannot tell them apart.
                case 208:
                    stringId = R.string.err_kpe_invalid_binding;
                    break;
                case 301:
                    stringId = R.string.err_kpe_internal;
                    break;
                case 401:
                    stringId = R.string.err_kpe_internal_server;
                    break;
                case 501:
                    stringId = R.string.err_kpe_network_disconnected;
                    break;
                case 502:
                    stringId = R.string.err_kpe_network_general;
                    break;
                case 601:
                    stringId = R.string.err_kpe_user_disagrees_license_agreement;
                    // Sends another activation request while a license is still required; its
                    // result comes back through this receiver as a new broadcast.
                    getInstance().activateLicenseIfRequired();
                    break;
                case 700:
                    stringId = R.string.err_kpe_license_deactivated;
                    break;
                case 701:
                    stringId = R.string.err_kpe_license_expired;
                    break;
                case 702:
                    stringId = R.string.err_kpe_quantity_exhausted;
                    break;
                case 703:
                    stringId = R.string.err_kpe_license_activation_not_found;
                    break;
                case 704:
                    stringId = R.string.err_kpe_quantity_exhausted_on_auto;
                    break;
                default:
                    stringId = R.string.err_kpe_code_unknown;
                    break;
            }

            Context context = this.context;
            String errorCodeMsg = context.getString(stringId);
            log.error("KnoxController: Failed to " + (success ? "activate" : "deactivate") + " license: " + errorCodeMsg + " ErrorCode: " + error);

            // Stored before the toast and the callbacks so the getter returns the same text the
            // user sees.
            lastKPEError = MobileClientApplication.getApplication().getMessages().getKpeLicensingFailed(success, error, errorCodeMsg);

            showToast(this.context, lastKPEError);

            // Any failure, including a failed deactivation, marks the license inactive and fires
            // licenseChanged(false) on the listener.
            licenseStateChanged(false);

            // The listener receives licenseChanged(false) first and onError second.
            if (changedListener != null) {
                changedListener.onError(lastKPEError);
            }
        }
    }

    /**
     * licenseChanged fires on every license result, knoxSettingsChanged after a successful button
     * policy change, and onError after license or kiosk failures.
     */
    public interface ILicenseChangedListener {
        void licenseChanged(boolean active);

        void knoxSettingsChanged();

        void onError(String errorMessage);
    }

    /**
     * Turns kiosk enable and disable results into follow-up work and a toast. On enable success it
     * forces the managed-mode config; on disable success it clears the kiosk home shortcuts.
     */
    class KioskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 1 marks an enable result and 0 anything else; this picks the failure template below.
            int resultCode = 0;
            // Holds a string resource id; each handled code sets it before the message lookup.
            int messageKey = -1;
            if (intent == null || !MobileClientApplication.isRunning()) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // A missing extra yields -1, the same value as the "already enabled" case.
            int kioskModeErrorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KIOSK_RESULT", -1);

            boolean isEnableResult = action.equals("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT");
            if (isEnableResult) {
                resultCode = 1;
                switch (kioskModeErrorCode) {
                    case -4:
                        log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk Mode service is busy with other request");
                        messageKey = R.string.kpe_kiosk_mode_busy;
                        break;
                    case -1:
                        log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk mode already enabled");
                        messageKey = R.string.kpe_kiosk_mode_already_enabled;
                        break;
                    case 0:
                        log.debug("KioskMode: Kiosk mode successfully enabled");
                        messageKey = R.string.kpe_kiosk_mode_activated;

                        try {
                            // Blocks the receiving thread for 500 ms before applying the config;
                            // an interrupt only prints the stack trace and continues.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Force is needed because applyKpeManagedModeConfig already recorded the
                        // config hash, so a normal check would find no pending update. With kiosk
                        // mode now on, the shortcut sync also runs.
                        applyKpeManagedModeConfig(true);

                        /** bring App to front */
                        BringAppToFront();
                    break;
                    case -3:
                        log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk package not found");
                        messageKey = R.string.kpe_kiosk_mode_pckg_not_found;
                    break;
                    case -2:
                        log.error("KioskMode: Failed to enable Kiosk Mode - Kiosk mode enabled by other admin");
                        messageKey = R.string.kpe_kiosk_mode_enabled_by_other_admin;
                    break;
                    case -2000:
                        log.error("KioskMode: Failed to enable Kiosk Mode - Unknown error while enabling kiosk mode");
                        messageKey = R.string.unknown_error_title;
                        break;
                }
            } else if (action.equals("com.samsung.android.knox.intent.action.DISABLE_KIOSK_MODE_RESULT")) {
                switch (kioskModeErrorCode) {
                    case -4:
                        log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk Mode service is busy with other request");
                        messageKey = R.string.kpe_kiosk_mode_busy;
                        break;
                    case -1:
                        log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk mode already enabled");
                        messageKey = R.string.kpe_kiosk_mode_already_enabled;
                        break;
                    case 0:
                        log.debug("KioskMode: Kiosk mode successfully disabled");
                        messageKey = R.string.kpe_kiosk_mode_deactivated;

                        // On a successful disable, every shortcut on the kiosk home package is
                        // deleted, with null entries skipped.
                        ApplicationPolicy applicationManager = enterpriseDeviceManager.getApplicationPolicy();
                        String kioskPackage = enterpriseDeviceManager.getKioskMode().getKioskHomePackage();
                        List<ComponentName> existingShortcuts = applicationManager.getHomeShortcuts(kioskPackage, false);
                        for (ComponentName shortcut : existingShortcuts) {
                            if (shortcut != null) {
                                applicationManager.deleteHomeShortcut(shortcut.getPackageName(), kioskPackage);
                            }
                        }
                        /** bring App to front */
                        BringAppToFront();
                    break;
                    case -3:
                        log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk package not found");
                        messageKey = R.string.kpe_kiosk_mode_pckg_not_found;
                        break;
                    case -2:
                        log.error("KioskMode: Failed to disable Kiosk Mode - Kiosk mode enabled by other admin");
                        messageKey = R.string.kpe_kiosk_mode_enabled_by_other_admin;
                        break;
                    case -2000:
                        log.error("KioskMode: Failed to disable Kiosk Mode - Unknown error");
                        messageKey = R.string.unknown_error_title;
                        break;
                }
            }

            // Success shows the result text as is. A failure puts it into the enable or disable
            // failure template by replacing "<x>", stores it as lastKPEError, notifies the
            // listener and shows the combined text. Example: enable with -4 shows the
            // failed-to-enable template holding the busy message.
            String messageKeyName = context.getString(messageKey);
            if (kioskModeErrorCode != 0) {
                String message;
                if (resultCode != 0) {
                    message = context.getString(R.string.kpe_failed_to_enable_kiosk_mode)
                            .replace("<x>", messageKeyName);
                } else {
                    message = context.getString(R.string.kpe_failed_to_disable_kiosk_mode)
                            .replace("<x>", messageKeyName);
                }

                lastKPEError = message;
                if (changedListener != null) {
                    changedListener.onError(lastKPEError);
                }
                messageKeyName = message;
            }
            Toast.makeText(context, messageKeyName, Toast.LENGTH_LONG).show();
        }

        /**
         * Starts the dashboard with the controller's context; NEW_TASK together with CLEAR_TASK
         * clears the existing task so the dashboard becomes its only activity.
         */
        private void BringAppToFront() {
            Intent intent = new Intent(context, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(intent);
        }
    }

}
