/*
 * Works out which Android runtime permissions the app needs from its configuration, caches that
 * list, and separately collects device settings the user must change by hand.
 * updateRequiredPermissions builds the runtime list. getAllRequiredPermissions fills the cache on
 * first use and strips permanently denied entries from it, and hasAllPermissions checks each
 * remaining entry against the granted state. getManuallyTriggerPermissions runs system checks in a
 * fixed order and returns EXTRAS_* keys; getRequiredPermissionsReadable turns those keys into a
 * comma-separated list of localized titles. Static state is shared under two locks; where both are
 * held, allPermissionsLock is taken before permanentlyDeniedPermissionsLock.
 */
package ch.welvemex.novaalert.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.controller.KnoxController;
import ch.welvemex.novaalert.valviRo.states.selftest.PermissionCheckState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHandler {

    /**
     * Integer constants from -2 to 3. The only use in this class is at the CALL_PHONE check, where
     * PERMISSION_DETAILED (2) and PERMISSION_BACKGROUND (3) are passed as the alert line argument
     * of getPhoneNumberForBackgroundAlert.
     */
    public static final int PERMISSION_BOARDING = -1;

    public static final int PERMISSION_DEFAULT = 0;

    public static final int PERMISSION_SHORT = 1;

    public static final int PERMISSION_DETAILED = 2;

    public static final int PERMISSION_BACKGROUND = 3;
    public static final int PERMISSION_RESET = -2;
    /**
     * Keys that getManuallyTriggerPermissions returns and getRequiredPermissionsReadable maps to
     * titles; each value is identical to its constant name.
     */
    public static final String EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS = "EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS";
    public static final String EXTRAS_DEVICE_ADMIN = "EXTRAS_DEVICE_ADMIN";
    public static final String EXTRAS_ENSURE_BATTERY_WHITELIST = "EXTRAS_ENSURE_BATTERY_WHITELIST";
    public static final String EXTRAS_ENSURE_CAMERA_PERMISSION = "EXTRAS_ENSURE_CAMERA_PERMISSION";
    public static final String EXTRAS_ENSURE_DND_PERMISSION = "EXTRAS_ENSURE_DND_PERMISSION";
    public static final String EXTRAS_ENSURE_LOCATION_PERMISSION = "EXTRAS_ENSURE_LOCATION_PERMISSION";
    public static final String EXTRAS_ENSURE_PHONE_PERMISSION = "EXTRAS_ENSURE_PHONE_PERMISSION";
    public static final String EXTRAS_ENSURE_RECORD_PERMISSION = "EXTRAS_ENSURE_RECORD_PERMISSION";
    public static final String EXTRAS_ENSURE_GPS_ENABLED = "EXTRAS_ENSURE_GPS_ENABLED";
    public static final String EXTRAS_ENSURE_NFC_ENABLED = "EXTRAS_ENSURE_NFC_ENABLED";
    public static final String EXTRAS_ENSURE_ADDITIONAL_PERMISSIONS = "EXTRAS_ENSURE_ADDITIONAL_PERMISSIONS";
    public static final String EXTRAS_ENSURE_DATA_SAVER_WHITELIST = "EXTRAS_ENSURE_DATA_SAVER_WHITELIST";
    public static final String EXTRAS_ENSURE_OVERLAY_PERMISSION = "EXTRAS_ENSURE_OVERLAY_PERMISSION";
    public static final String EXTRAS_ENSURE_POST_NOTIFICATIONS = "EXTRAS_ENSURE_POST_NOTIFICATIONS";
    private static final Logger log = LoggerFactory.getLogger(PermissionHandler.class);

    /**
     * Guards both reads and replacement of allPermissions; getAllRequiredPermissions holds it
     * across the lazy rebuild so two callers cannot both rebuild and race on the cache.
     */
    private static final Object allPermissionsLock = new Object();

    /**
     * Cached runtime permission list; null means it must be rebuilt from the configuration on the
     * next getAllRequiredPermissions call.
     */
    private static List<String> allPermissions = null;

    private static final Object permanentlyDeniedPermissionsLock = new Object();

    /**
     * Stays null until setPermanentlyDeniedPermissions is called; the list stored is the caller's
     * own instance, not a copy.
     */
    private static List<String> permanentlyDeniedPermissions = null;

    /**
     * Re-entry guard for getManuallyTriggerPermissions; while true, further calls get an empty
     * list instead of running a second check.
     */
    private static boolean inManuallyPermissionCheck = false;

    /**
     * Because removeAll runs on the cached list itself, a denied permission stays out of the cache
     * even after removePermanentlyDeniedPermission, until resetAllPermissions or
     * updateRequiredPermissions rebuilds it. Example: cache [READ_PHONE_STATE, CALL_PHONE] and
     * denied [CALL_PHONE] leave the cache as [READ_PHONE_STATE] and return a one-element array.
     */
    public static String[] getAllRequiredPermissions(Configuration configuration) {
        synchronized (allPermissionsLock) {
            if (allPermissions == null) {
                // updateRequiredPermissions takes allPermissionsLock again; Java monitors are
                // reentrant, so this nested acquisition does not block.
                updateRequiredPermissions(configuration);
            }

            synchronized (permanentlyDeniedPermissionsLock) {
                if (allPermissions != null && permanentlyDeniedPermissions != null) {
                    allPermissions.removeAll(permanentlyDeniedPermissions);
                }

                // Returns a new array, so callers can iterate it while the cached list is replaced
                // or trimmed.
                return allPermissions.toArray(new String[0]);
            }
        }
    }

    /**
     * True as soon as any notification type has muteSoundOnCall set, so a single such type is
     * enough to require READ_PHONE_STATE.
     */
    private static boolean isOnGoingCallCheckRequired() {

        for (IncommingAlert.NotificationType notificationType : IncommingAlert.NotificationType.values()) {
            if (isOnGoingCallCheckRequired(notificationType)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isOnGoingCallCheckRequired(IncommingAlert.NotificationType notificationType) {
        return BaseMobileClientApplication.getBaseApplication().getNotificationSettingsFor(notificationType).muteSoundOnCall();
    }

    /**
     * Builds a fresh list and swaps it in whole at the end. Readers therefore see either the old
     * list or the complete new one, never a partly built list. Order matters: the READ_PHONE_STATE
     * check reads whether ANSWER_PHONE_CALLS was already added.
     */
    public static void updateRequiredPermissions(Configuration configuration) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 26) {
            // Any auto-answer value other than "-1", or an explicit extended grant, adds
            // ANSWER_PHONE_CALLS on Android 8.0 (API 26) and later.
            if (!configuration.getAutoAnswerNumbers().equals("-1") || configuration.hasExtendedAndroidPermissions("ANSWER_PHONE_CALLS")) {
                //PHONE_PERMISSION for auto answer
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
        }

        // At this point the list can only hold ANSWER_PHONE_CALLS, so a non-empty list means auto
        // answer is active. Example: on API 30 with auto answer set, lone worker off and no
        // muting, the list becomes [ANSWER_PHONE_CALLS, READ_PHONE_STATE].
        if (configuration.isValviRoOn() || !permissions.isEmpty() || isOnGoingCallCheckRequired()) {
            //General PHONE_PERMISSION, required for lone worker & answer ongoing calls & auto answer
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // CALL_PHONE is added once if any of the five numbers or direct alerts is non-empty; the
        // values 2 and 3 select the second and third panic button lines, as the inline comments
        // state.
        if (!StringUtilities.isNullOrEmpty(configuration.getValviRoEmergencyNumber()) || //lone worker alert call
                !StringUtilities.isNullOrEmpty(configuration.getPhoneNumberForBackgroundAlert(BackgroundAlertType.PANIC_BUTTON)) || //panic button alert call
                !StringUtilities.isNullOrEmpty(configuration.getPhoneNumberForBackgroundAlert(BackgroundAlertType.PANIC_BUTTON, PERMISSION_DETAILED)) || //alert line 2 for panic button alert call
                !StringUtilities.isNullOrEmpty(configuration.getPhoneNumberForBackgroundAlert(BackgroundAlertType.PANIC_BUTTON, PERMISSION_BACKGROUND)) || //alert line 3 for panic button alert call
                !StringUtilities.isNullOrEmpty(configuration.getDirectAlerts())) { //direct alert call
            permissions.add(Manifest.permission.CALL_PHONE);
        }

        // Storage permissions are requested only up to API 28.
        if (Build.VERSION.SDK_INT <= 28) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= 23 && configuration.isPushToTalkEnabled()) {
            //PTT
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (locationPermissionRequired(configuration)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist as runtime permissions only from API 31, so
        // they are added only there, and only when scanning or external alarm devices are in use.
        if (Build.VERSION.SDK_INT >= 31) {
            // target 31 app specific required permissions
            if (configuration.isBTScanEnabled() || configuration.isExternalAlarmDeviceAllowed()) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        synchronized (allPermissionsLock) {
            PermissionHandler.allPermissions = permissions;
        }
    }

    /**
     * Also used on its own by callers outside the list build; true if any of the three location
     * sources is enabled.
     */
    public static boolean locationPermissionRequired(Configuration configuration) {
        //location can be acquired via GPS, Bluetooth LE beacons or Wifi networks
        return configuration.isGPSEnabled() || configuration.isBTScanEnabled() || configuration.isWifiScanEnabled();
    }

    /**
     * Empty or null entries are skipped instead of checked. An empty required list returns true,
     * and the first missing grant returns false without checking the rest.
     */
    public static boolean hasAllPermissions(Context context, Configuration configuration) {
        for (String permission : getAllRequiredPermissions(configuration)) {
            if (StringUtilities.isNullOrEmpty(permission)) {
                //do not check permissions that are not available
            } else if (!hasAndroidPermission(permission, context)) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasAndroidPermission(String permission, Context context) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the denied list under its lock; a later getAllRequiredPermissions call strips these
     * entries from the cache.
     */
    public static void setPermanentlyDeniedPermissions(List<String> permanentlyDeniedPermissions) {
        synchronized (permanentlyDeniedPermissionsLock) {

            PermissionHandler.permanentlyDeniedPermissions = permanentlyDeniedPermissions;
        }
    }

    /**
     * Removes only the first matching entry and does nothing when the list is null or empty. The
     * cached required list is not restored by this; only a rebuild adds the permission back.
     */
    public static void removePermanentlyDeniedPermission(String permission) {
        log.debug("Former permanently denied permission " + permission + " was granted");

        synchronized (permanentlyDeniedPermissionsLock) {
            if (permanentlyDeniedPermissions != null && permanentlyDeniedPermissions.size() != 0) {
                permanentlyDeniedPermissions.remove(permission);
            }
        }
    }

    /**
     * Forces the next getAllRequiredPermissions call to rebuild from the configuration it is
     * given.
     */
    public static void resetAllPermissions() {
        synchronized (allPermissionsLock) {
            PermissionHandler.allPermissions = null;
        }
    }

    @SuppressLint("NewApi")
    public static List<String> getManuallyTriggerPermissions(Context context) {
        // A null context or a check already in progress yields an empty list, which callers cannot
        // tell apart from the case where nothing is needed.
        if (context == null || inManuallyPermissionCheck) {
            return new ArrayList<>();
        }
        // Reset in the finally block, which also runs on each early return below, so the guard is
        // cleared whichever path exits.
        inManuallyPermissionCheck = true;

        log.info("PermissionCheck: Start Permission check");

        List<String> manuallyPermissions = new ArrayList<>();
        // Checks run in a fixed order, each in its own try so that one failure does not stop the
        // rest. DND, overlay, battery whitelist and device admin return at once with what has been
        // collected so far; the other checks add keys and continue.
        try {
            Configuration configuration = MobileClientApplication.getApplication().getConfiguration();

            // The notification check applies only from Android 13 (TIRAMISU), where posting
            // notifications needs a runtime grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    manuallyPermissions.add(EXTRAS_ENSURE_POST_NOTIFICATIONS);
                }
            }

            try {
                if (configuration.isNfcScanEnabled()) {
                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

                    // A device without NFC hardware is only logged; no key is added, because the
                    // user cannot enable a missing adapter.
                    if (nfcAdapter == null) {
                        log.warn("PermissionCheck: NFC adapter can not be enabled. NFC adapter is not available!");
                    } else if (!nfcAdapter.isEnabled()) {
                        manuallyPermissions.add(EXTRAS_ENSURE_NFC_ENABLED);
                    }
                }
            } catch (Exception e) {
                log.error("Unexpected exception while checking NFC", e);
            }

            try {
                // Runs when any of the three GPS-related settings is on; only the GPS provider is
                // checked, not network location.
                if (configuration.isGPSEnabled() || configuration.shouldScanOnAlert() || configuration.isGPSOnlyIfNoBeacon()) {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        log.info("PermissionCheck: GPS is disabled - ensure GPS required");
                        manuallyPermissions.add(EXTRAS_ENSURE_GPS_ENABLED);
                    }
                }
            } catch (Exception e) {
                log.error("Unexpected exception while checking GPS", e);
            }


            // Declared outside the try so the auto-revoke check further down can reuse the same
            // manager instead of fetching it again.
            RestrictionsManager restrictionsManager = null;
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

                        if (restrictionsManager != null) {
                            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

                            // A managed restriction overrides the configuration only when the key
                            // is present and its value differs; an absent key leaves the
                            // configuration unchanged.
                            if (appRestrictions.containsKey("breakThroughDnD")) {
                                boolean canBreakThroughDnd = appRestrictions.getBoolean("breakThroughDnD", true);

                                if (canBreakThroughDnd != configuration.canBreakThroughDnD()) {
                                    log.debug("DnD restriction changed. Break through DnD: " + canBreakThroughDnd);
                                    configuration.setBreakThroughDnD(canBreakThroughDnd);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Unexpected Exception while checking config from Restriction manager " + e.getMessage(), e);
                    }
                }

                // When the app cannot handle DND on this device, the DND key is kept out of the
                // result.
                if (!AndroidUtils.canHandleDnD(context)) {
                    if (manuallyPermissions.contains(EXTRAS_ENSURE_DND_PERMISSION)) {
                        manuallyPermissions.remove(EXTRAS_ENSURE_DND_PERMISSION);
                    }
                } else {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Notification policy access exists from API 23. Missing access ends the check
                    // here, so the result holds any earlier keys plus
                    // EXTRAS_ENSURE_DND_PERMISSION.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                        log.warn("PermissionCheck: DND permission not granted - ensure DND permission");
                        manuallyPermissions.add(EXTRAS_ENSURE_DND_PERMISSION);
                        // stop checking further, this one has to be handled first
                        return manuallyPermissions;
                    }
                }
            } catch (Exception e) {
                // On failure the DND check is skipped and the checks go on with the overlay
                // permission.
                log.error("Unexpected exception while checking DND permission");
            }

            try {
                // A missing overlay permission also returns right away, after DND, so a user sees
                // at most one of these blocking items per run.
                if (!PermissionCheckState.isOverlayPermissionSet(context)) {
                    log.info("PermissionCheck: Overlay permission not granted - ensure Overlay permission");
                    manuallyPermissions.add(EXTRAS_ENSURE_OVERLAY_PERMISSION);
                    return manuallyPermissions;
                }
            } catch (Exception e) {
                log.error("Unexpected exception while checking overlay permission", e);
            }

            try {
                // Skipped in demo mode. When the app is not exempt from battery optimization, the
                // check returns with this key as the last item.
                if (Build.VERSION.SDK_INT >= 23 && !configuration.isDemoModeActive()) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                        log.warn("PermissionCheck: Battery whitelist needed");
                        manuallyPermissions.add(EXTRAS_ENSURE_BATTERY_WHITELIST);
                        return manuallyPermissions;
                    }
                }
            } catch (Exception e) {
                log.error("unexpected exception while checking battery whitelist");
            }


            try {
                // RESTRICT_BACKGROUND_STATUS_ENABLED means Data Saver is on and the app is not on
                // its allow list. This key is added without ending the check, and demo mode skips
                // it.
                if (Build.VERSION.SDK_INT >= 24 && !configuration.isDemoModeActive()) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (connectivityManager != null && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                        log.warn("PermissionCheck: data saver whitelist needed");
                        manuallyPermissions.add(EXTRAS_ENSURE_DATA_SAVER_WHITELIST);
                    }
                }
            } catch (Exception e) {
                log.error("unexpected exception while checking data saver whitelist");
            }

            try {
                // Auto-revoke of unused permissions can be handled this way only from API 31.
                if (Build.VERSION.SDK_INT >= 31) {
                    try {
                        if (restrictionsManager == null) {
                            restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
                        }
                        if (restrictionsManager != null) {
                            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

                            // Same override rule as breakThroughDnD: the managed value replaces
                            // the configuration only when present and different.
                            if (appRestrictions.containsKey("canWhitelistAutoRevokePermissions")) {
                                boolean canWhitelistAutoRevokePermissions = appRestrictions.getBoolean("canWhitelistAutoRevokePermissions", true);

                                if (canWhitelistAutoRevokePermissions != configuration.canWhitelistAutoRevokePermissions()) {
                                    log.debug("Whitelist auto revoke permissions changed to " + canWhitelistAutoRevokePermissions);
                                    configuration.setCanWhitelistAutoRevokePermissions(canWhitelistAutoRevokePermissions);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Unexpected Exception while checking canWhitelistAutoRevokePermissions config from Restriction manager " + e.getMessage(), e);
                    }


                    if (configuration.canWhitelistAutoRevokePermissions()) {
                        // An active Knox device admin replaces the need for the auto-revoke allow
                        // list, so the key is added only when neither applies.
                        if (!context.getPackageManager().isAutoRevokeWhitelisted() && !KnoxController.getInstance().isDeviceAdminActive()) {
                            log.warn("PermissionCheck: Auto revoke whitelist needed");
                            manuallyPermissions.add(EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS);
                        }
                    } else if (manuallyPermissions.contains(EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS)) {
                        manuallyPermissions.remove(EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS);
                        log.warn("PermissionCheck: Auto revoke whitelist is not needed");
                    }
                }
            } catch (Exception e) {
                log.error("unexpected exception while checking auto revoke whitelist");
            }

            try {
                // Device admin is checked last among the blocking items; when required, it returns
                // without reporting any permanently denied permissions.
                if (KnoxController.isKnoxApiSupported() && KnoxController.getInstance().isDeviceAdminRequired()) {
                    manuallyPermissions.add(EXTRAS_DEVICE_ADMIN);
                    return manuallyPermissions;
                }
            } catch (Exception e) {
                //continue in case of initialize exception
            }

            // Each denied permission maps to one key, so related permissions can repeat a key.
            // Example: denied [READ_PHONE_STATE, CALL_PHONE] adds EXTRAS_ENSURE_PHONE_PERMISSION
            // twice. Permissions without their own case fall back to
            // EXTRAS_ENSURE_ADDITIONAL_PERMISSIONS.
            synchronized (permanentlyDeniedPermissionsLock) {
                if (permanentlyDeniedPermissions != null && permanentlyDeniedPermissions.size() != 0) {
                    log.warn("Permanently denied permissions: " + Arrays.toString(permanentlyDeniedPermissions.toArray()));

                    for (String permission : permanentlyDeniedPermissions) {
                        switch (permission) {
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                                manuallyPermissions.add(EXTRAS_ENSURE_LOCATION_PERMISSION);
                                break;
                            case Manifest.permission.READ_PHONE_STATE:
                            case Manifest.permission.CALL_PHONE:
                            case Manifest.permission.ANSWER_PHONE_CALLS:
                                manuallyPermissions.add(EXTRAS_ENSURE_PHONE_PERMISSION);
                                break;
                            case Manifest.permission.CAMERA:
                                manuallyPermissions.add(EXTRAS_ENSURE_CAMERA_PERMISSION);
                                break;
                            case Manifest.permission.RECORD_AUDIO:
                                manuallyPermissions.add(EXTRAS_ENSURE_RECORD_PERMISSION);
                                break;
                            default:
                                manuallyPermissions.add(EXTRAS_ENSURE_ADDITIONAL_PERMISSIONS);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure outside the inner tries still returns whatever keys were collected
            // before it.
            log.error("Unexpected exception in permission check", e);
        } finally {
            inManuallyPermissionCheck = false;
        }

        return manuallyPermissions;
    }

    /**
     * Joins one localized title per key with ", ", putting the separator before every item but the
     * first. Example: [GPS_ENABLED, NFC_ENABLED] gives the GPS title, then ", ", then the NFC
     * title. An empty list gives an empty string.
     */
    public static String getRequiredPermissionsReadable(List<String> permissions) {
        StringBuilder permissionString = new StringBuilder();
        MessageProvider messageProvider = MobileClientApplication.getApplication().getMessages();
        boolean first = true;

        for (String permission : permissions) {
            if (!first) {
                permissionString.append(", ");
            }

            switch (permission) {
                case EXTRAS_ENSURE_GPS_ENABLED:
                    permissionString.append(messageProvider.getGPSRequiredTitle());
                    break;
                case EXTRAS_ENSURE_NFC_ENABLED:
                    permissionString.append(messageProvider.getNFCRequiredTitle());
                    break;
                case EXTRAS_ENSURE_BATTERY_WHITELIST:
                    permissionString.append(messageProvider.getBatteryWhitelistTitle());
                    break;
                case EXTRAS_ENSURE_CAMERA_PERMISSION:
                    permissionString.append(messageProvider.getCamera());
                    break;
                case EXTRAS_ENSURE_DND_PERMISSION:
                    permissionString.append(messageProvider.getDnDPermissionTitle());
                    break;
                case EXTRAS_ENSURE_LOCATION_PERMISSION:
                    // A location key is shown as the background "always" location title, whichever
                    // of the three location permissions produced it.
                    permissionString.append(messageProvider.getBackgroundLocationAlways());
                    break;
                case EXTRAS_ENSURE_PHONE_PERMISSION:
                    permissionString.append(messageProvider.getPhone());
                    break;
                case EXTRAS_ENSURE_RECORD_PERMISSION:
                    permissionString.append(messageProvider.getMicrophone());
                    break;
                case EXTRAS_ENSURE_DATA_SAVER_WHITELIST:
                    permissionString.append(messageProvider.getDataSaverWhitelistTitle());
                    break;
                case EXTRAS_WHITELIST_AUTO_REVOKE_PERMISSIONS:
                    permissionString.append(messageProvider.getAutoRevokePermissionsTitle());
                    break;
                case EXTRAS_DEVICE_ADMIN:
                    permissionString.append(messageProvider.getDeviceAdminTitle());
                    break;
                case EXTRAS_ENSURE_ADDITIONAL_PERMISSIONS:
                    permissionString.append(messageProvider.getAdditionalPermissions());
                    break;
                case EXTRAS_ENSURE_OVERLAY_PERMISSION:
                    permissionString.append(messageProvider.getOverlayPermissionRequiredTitle());
                    break;
                case EXTRAS_ENSURE_POST_NOTIFICATIONS:
                    permissionString.append(messageProvider.getPostNotificationPermissionTitle());
                    break;
            }

            first = false;
        }

        return permissionString.toString();
    }
}
