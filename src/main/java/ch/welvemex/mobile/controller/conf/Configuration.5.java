package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import java.util.Map;

/**
 * Typed accessors over the key/value ConfigStore. Each getter returns its default when the key is
 * absent, and each setter writes the same key straight into the current store.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {
    private static Logger log = LoggerFactory.getLogger(Configuration.class);

    private final Object storeLock = new Object();

    protected ConfigStore store;

    protected String[] getGUIAffectingConfigKeys() {
        return new String[] { "IGNORE_ALARM_COLOR", "IGNORE_ALARM_ICON", "LANGUAGE", "LONE_WORKER_MODE", "DIRECT_ALERTS" };
    }

    /**
     * String.hashCode of the joined GUI-related values. It changes when one of those values
     * changes, except in the case of a hash collision.
     */
    public int getGUIHashCode() {
        return getHashCodeForKeys(getGUIAffectingConfigKeys()).hashCode();
    }

    /**
     * Joins the values of the given keys in key order, with no separator, and skips absent keys.
     * For example, LANGUAGE "de" and LONE_WORKER_MODE "ON" with the other keys absent give "deON".
     */
    protected String getHashCodeForKeys(final String[] keys) {
        // concatenate all values of a set of keys
        final Map<String, String> allOptions = this.store.getAllOptions();
        String result = "";
        for (final String key : keys) {
            Object o = allOptions.get(key);
            if (o != null) {
                result += o;
            }
        }

        return result;
    }

    public int getConnectionHashCode() {
        return getHashCodeForKeys(getConnectionAffectingConfigKeys()).hashCode();
    }

    /**
     * The caller of the method must synchronize himself while reading multiple properties out of the configuration
     *
     * @return a interne object that is used to lock the configuration to allow atomic changes to the configuration
     */
    public Object getChangeLock() {
        return this.storeLock;
    }

    public void setAlarmMessageMaxLenght(final int count) {
        this.store.setInteger("ALARM_MESSAGE_MAX_LENGHT", count);
    }

    public int getAlarmMessageMaxLenght() {
        return this.store.getInteger("ALARM_MESSAGE_MAX_LENGHT", -1);
    }

    public int getWifiScanInterval() {
        return this.store.getInteger("WIFI_SCAN_INTERVAL", 30);
    }

    public void setWifiScanInterval(final int interval) {
        this.store.setInteger("WIFI_SCAN_INTERVAL", interval);
    }

    public boolean isMovementDetectionEnabled() {
        // Needs lone worker mode on plus at least one non-empty config, either no-movement or
        // escape.
        return this.isValviRoOn() && (this.hasValviRoNoMovementAlertConfig() || this.hasValviRoEscapeAlertConfig());
    }

    public boolean isManDownDetectionEnabled() {
        return this.isValviRoOn() && this.hasValviRoManDownAlertConfig();
    }

    public void setValviRoMode(final String mode) {
        this.store.setString("LONE_WORKER_MODE", mode);
    }

    public String getManDownDetectionConfig() {
        return this.store.getString("MAN_DOWN_DETECTION_CONFIG", "5;250;-105;-30");
    }

    public void setManDownDetectionConfig(final String config) {
        this.store.setString("MAN_DOWN_DETECTION_CONFIG", config);
    }

    public String getMovementDetectionConfig() {
        return this.store.getString("MOVEMENT_DETECTION_CONFIG", "5;250;0.1;5.0");
    }

    public void setMovementDetectionConfig(final String config) {
        this.store.setString("MOVEMENT_DETECTION_CONFIG", config);
    }

    public boolean isOnlyFireManDownIfAlsoNoMovement() {
        return this.store.getBoolean("COMBINE_MAN_DOWN_WITH_NO_MOVEMENT", false);
    }

    public void setOnlyFireManDownIfAlsoNoMovement(final boolean enabled) {
        this.store.setBoolean("COMBINE_MAN_DOWN_WITH_NO_MOVEMENT", enabled);
    }

    /**
     * BATTERY_CRITICAL gets its %LEVEL% substitution only for realm 1. For other realms, value is
     * ignored and the message comes from the realm's alert config as is.
     */
    public String getAlertMessageForBackgroundAlert(final BackgroundAlertType type, final long value, final int realm) {
        if (realm == 1) {
            return this.getAlertMessageForBackgroundAlert(type, value);
        }
        else {
            String alertConfig = this.getConfigFor(type, realm);
            return this.getAlertMessageForBackgroundAlert(alertConfig);
        }
    }

    public String getAlertMessageForBackgroundAlert(final BackgroundAlertType type, final long value) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            // With value 15, "Battery %LEVEL%%" becomes "Battery 15%".
            return StringUtilities.replace(getBatteryCriticalAlarmMessage() + "", "%LEVEL%", value + "");
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getAlertMessageForBackgroundAlert(alertConfig);
        }
    }

    /**
     * Alert configs are fields split by "¦": 0 alert ID, 1 message, 2 pre-alert time, 3 image ID,
     * 4 color, 5 phone number. For example, "12¦Help¦10:30¦7¦red¦123" gives ID 12, message "Help",
     * silent 10, audible 30, image 7 and color "red". A missing field gives that getter's default.
     */
    public String getAlertMessageForBackgroundAlert(final String alertConfig) {
        if (StringUtilities.isNullOrEmpty(alertConfig)) {
            return "";
        }
        else {
            String[] aConfig = StringUtilities.split(alertConfig, "¦");

            if (aConfig.length >= 2) {
                return aConfig[1];
            }
            else {
                // Alert found, but no message configured
                return "";
            }
        }

    }

    public String getConfigFor(final BackgroundAlertType type) {
        return this.store.getString(type.name() + "_ALERT_CONFIG", "");
    }

    /**
     * Realm 1 reads "<TYPE>_ALERT_CONFIG". Any other realm appends the number, so realm 2 reads
     * "<TYPE>_ALERT_CONFIG_2".
     */
    public String getConfigFor(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getConfigFor(type);
        }
        else {
            return this.store.getString(type.name() + "_ALERT_CONFIG_" + realm, "");
        }

    }

    public int getAlertIDForBackgroundAlert(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getAlertIDForBackgroundAlert(type);
        }
        else {
            String alertConfig = this.getConfigFor(type, realm);
            return this.getAlertIDForBackgroundAlert(alertConfig);
        }
    }

    public int getAlertIDForBackgroundAlert(final BackgroundAlertType type) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return this.getBatteryCriticalAlarmID();
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getAlertIDForBackgroundAlert(alertConfig);
        }
    }

    /**
     * Returns -1 when the config is empty or when field 0 is not an integer.
     */
    public int getAlertIDForBackgroundAlert(final String alertConfig) {
        if (StringUtilities.isNullOrEmpty(alertConfig)) {
            return -1;
        }
        else {
            String[] aConfig = StringUtilities.split(alertConfig, "¦");

            if (aConfig.length >= 1) {
                try {
                    return Integer.valueOf(aConfig[0]);
                }
                catch (Exception e) {
                    return -1;
                }

            }
            else {
                // Alert found, but no ID configured
                return -1;
            }
        }

    }

    public int getImageIDForBackgroundAlert(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getImageIDForBackgroundAlert(type);
        }
        else {
            String alertConfig = this.getConfigFor(type, realm);
            return this.getImageIDForBackgroundAlert(alertConfig);
        }
    }

    /**
     * BATTERY_CRITICAL at realm 1 always returns -100, which keeps it apart from -101, the value
     * returned when no image is configured.
     */
    public int getImageIDForBackgroundAlert(final BackgroundAlertType type) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return -100;

        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getImageIDForBackgroundAlert(alertConfig);
        }
    }

    /**
     * Returns -101 when the config is empty, has fewer than 4 fields, or field 3 is not an
     * integer.
     */
    public int getImageIDForBackgroundAlert(final String alertConfig) {
        if (StringUtilities.isNullOrEmpty(alertConfig)) {
            return -101;
        }
        else {
            String[] aConfig = StringUtilities.split(alertConfig, "¦");

            if (aConfig.length >= 4) {
                try {
                    return Integer.valueOf(aConfig[3]);
                }
                catch (Exception e) {
                    return -101;
                }

            }
            else {
                // Alert found, but no image configured
                return -101;
            }
        }

    }

    public String getColorForBackgroundAlert(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getColorForBackgroundAlert(type);
        }
        else {
            String alertConfig = this.getConfigFor(type, realm);
            return this.getColorForBackgroundAlert(alertConfig);
        }
    }

    /**
     * For BATTERY_CRITICAL the color comes from the separate key "BATTERY_CRITICAL_ALARM_COLOR",
     * not from field 4 of its alert config.
     */
    public String getColorForBackgroundAlert(final BackgroundAlertType type) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            String color = this.store.getString(type.name() + "_ALARM_COLOR", "");
            return color != null ? color : "";
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getColorForBackgroundAlert(alertConfig);
        }
    }

    public String getColorForBackgroundAlert(final String alertConfig) {
        if (StringUtilities.isNullOrEmpty(alertConfig)) {
            return "";
        }
        else {
            String[] aConfig = StringUtilities.split(alertConfig, "¦");

            if (aConfig.length >= 5) {
                return aConfig[4];
            }
            else {
                // Alert found, but no color configured
                return "";
            }
        }

    }

    public String getPhoneNumberForBackgroundAlert(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getPhoneNumberForBackgroundAlert(type);
        }
        else {
            String alertConfig = this.getConfigFor(type, realm);
            return this.getPhoneNumberForBackgroundAlert(alertConfig);
        }
    }

    /**
     * BATTERY_CRITICAL at realm 1 never has a phone number.
     */
    public String getPhoneNumberForBackgroundAlert(final BackgroundAlertType type) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return "";
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getPhoneNumberForBackgroundAlert(alertConfig);
        }
    }

    public String getPhoneNumberForBackgroundAlert(final String alertConfig) {
        if (StringUtilities.isNullOrEmpty(alertConfig)) {
            return "";
        }
        else {
            String[] aConfig = StringUtilities.split(alertConfig, "¦");

            if (aConfig.length >= 6) {
                return aConfig[5];
            }
            else {
                // Alert found, but no phone number configured
                return "";
            }
        }

    }

    /*
     * ****************************************************************************** Android specific configuration values **************
     * *******************************************************************************
     */

    public int getMonitoringSuspensionTime() {
        return this.store.getInteger("MONITORING_SUSPENSION_TIME", -1);
    }

    public boolean isVibrateOnPreAlert() {
        // This is a substring test, so any value that contains "vibrate" enables it. The default
        // enables both vibrate and sound.
        return this.getPreAlertNotifyConfig().contains("vibrate");
    }

    private String getPreAlertNotifyConfig() {
        return this.store.getString("PRE_ALERT_NOTIFY_CONFIG", "vibrate;sound");
    }

    public boolean isSoundOnPreAlert() {
        return this.getPreAlertNotifyConfig().contains("sound");
    }

    public boolean isAndroidDisallowScreenLocked() {
        return this.store.getBoolean("ANDROID_DISALLOW_SCREEN_LOCK", false);
    }

    public String getAccusticNotificationConfig() {
        return this.store.getString("NOT_CONNECTED_ACUSTIC_NOTIFICATION", "");
    }

    /*
     * ***************************************** History Settings *********************************
     */

    public String getHistoryModifyAccess() {
        return this.store.getString("HISTORY_MODIFY_ACCESS", "All");
    }

    public boolean canSeeContinuingAlerts() {
        return this.store.getBoolean("CAN_SEE_CONTINUING_ALERTS", true);
    }

    private String getContinuingModifyAccess() {
        return this.store.getString("CONTINUING_MODIFY_ACCESS", "");
    }

    /**
     * An empty continuing access value falls back to the history access value, whose default is
     * "All".
     */
    public String getContinuingModifyAccessWithHistoryFallback() {
        String continuingModifyAccess = this.getContinuingModifyAccess();
        if (!StringUtilities.isNullOrEmpty(continuingModifyAccess)) {
            return continuingModifyAccess;
        }
        return this.getHistoryModifyAccess();
    }

    /*
     * ******************************* Reports, Permissions and WifiScan
     * *****************************
     */

    public boolean canGetReportForIncomming() {
        return this.store.getBoolean("CAN_GET_REPORTS_FOR_INCOMMING", false);
    }

    public boolean canUserResetAlarm() {
        return this.store.getBoolean("CAN_USER_RESET_ALARM", false);
    }

    public void setCanUserResetAlarm(final boolean enabled) {
        this.store.setBoolean("CAN_USER_RESET_ALARM", enabled);
    }

    public boolean isWifiScanEnabled() {
        return this.store.getBoolean("WIFI_SCAN_ENABLED", false);
    }

    public void setWifiScanEnabled(final boolean enabled) {
        this.store.setBoolean("WIFI_SCAN_ENABLED", enabled);
    }

    public String getOEMIdentifier() {
        return this.store.getString("OEM_IDENTIFIER", "");
    }

    /*
     * ****************************************** LocationInfo *********************************
     */

    public int getLocationInfoInterval() {
        // The value has the form "interval;refresh", so "60;false" gives 60. A non-numeric first
        // part is logged and gives 0.
        final String s = this.store.getString("LOCATION_INFO_INTERVAL", "0;true");
        final String[] sp = s.split(";");
        try {
            return Integer.parseInt(sp[0]);
        } catch (Exception e) {
            log.error("Failed to parse LOCATION_INFO_INTERVAL " + s);
            return 0;
        }
    }

    /**
     * Boolean.parseBoolean never throws and treats any text other than "true" as false. The catch
     * only runs when the second part is missing, as in "60", and then gives true.
     */
    public boolean isLocationInfoIntervalRefresh() {
        final String s = this.store.getString("LOCATION_INFO_INTERVAL", "0;true");
        final String[] sp = s.split(";");
        try {
            return Boolean.parseBoolean(sp[1]);
        } catch (Exception e) {
            log.error("Failed to parse LOCATION_INFO_INTERVAL " + s);
            return true;
        }
    }

    /*
     * ****************************************** Alert Settings *********************************
     */

    public String getValviRoMode() {
        return this.store.getString("LONE_WORKER_MODE", "OFF");
    }

    public void setValviRoActive(final boolean active) {
        this.store.setBoolean("__LONE_WORKER_ACTIVE__", active);
    }

    /**
     * The modes are matched without regard to case. "OFF" and any unknown mode both count as off.
     */
    public boolean isValviRoOn() {
        return this.getValviRoMode().equalsIgnoreCase("ON") || this.getValviRoMode().equalsIgnoreCase("STRICT_BGR") || this.isValviRoOnRoute() || isValviRoOnAndOnRoute();
    }

    public boolean isValviRoOnRoute() {
        return this.getValviRoMode().equalsIgnoreCase("ON_ROUTE");
    }

    public boolean isValviRoOnAndOnRoute() {
        return this.getValviRoMode().equalsIgnoreCase("ON_AND_ON_ROUTE");
    }

    public boolean isValviRoActive() {
        return this.store.getBoolean("__LONE_WORKER_ACTIVE__", false);
    }

    public int getLastConfigHash() {
        return this.store.getInteger("__LAST_CONFIG_HASH__", 0);
    }

    private void setLastConfigHash(final int lastHash) {
        this.store.setInteger("__LAST_CONFIG_HASH__", lastHash);
    }

    public int getAudioVolume() {
        return this.store.getInteger("AUDIO_VOLUME", -1);
    }

    /*
     * ****************************************** Update Settings *********************************
     */

    public void updateConfig(final Map<String, String> entries, final int newHash) {
        // Holds the same lock that getChangeLock() hands out, so callers that synchronize on it
        // never see the store while it is being swapped or refilled.
        synchronized (this.storeLock) {
            // readers use a temporary store while the current store is rebuilt
            final UnpersistedConfigStore newConfigStore = new UnpersistedConfigStore();
            // The persisted values must be read before resetAll() on the old store, because after
            // that they may be gone.
            final Map<String, String> allValues = this.readAllValues(this.getPersistedEntries());
            for (final Map.Entry<String, String> item : allValues.entrySet()) {
                // Concatenating with "" turns a null key or value into the text "null" rather than
                // failing.
                newConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            // The incoming entries are applied after the persisted values, so an entry for an
            // existing key replaces it.
            for (final Map.Entry<String, String> item : entries.entrySet()) {
                newConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            log.debug("ConfigUpdate: Update config store. Keys: " + entries.size());

            final ConfigStore oldConfigStore = this.store;

            log.debug("ConfigUpdate: Config store keys before update: " + this.store.getAllOptions().size());

            // The swap must happen before resetAll(), or readers would see an emptied store.
            this.store = newConfigStore;
            oldConfigStore.resetAll();

            // Refill in the same order as the temporary copy: persisted values first, then the
            // incoming entries.
            for (final Map.Entry<String, String> item : allValues.entrySet()) {
                oldConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            for (final Map.Entry<String, String> item : entries.entrySet()) {
                oldConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            // Only the original store instance is kept; the temporary copy is dropped here.
            this.store = oldConfigStore;

            // Written after the swap back, so the hash lands in the refilled store and not in the
            // temporary one.
            setLastConfigHash(newHash);

            log.debug("ConfigUpdate: Config store updated. Keys after update: " + this.store.getAllOptions().size());
        }
    }

    /**
     * Both the flag and a non-empty panic button alert config are needed.
     */
    public boolean isPanicButtonOnlyWhileValviro() {
        return this.store.getBoolean("PANIC_BUTTON_ONLY_WHILE_VALVIRO", false) && this.hasValviRoPanicButtonAlertConfig();
    }

    public String getCordOnlyWhileValviRo() {
        return this.store.getString("CORD_ONLY_WHILE_VALVIRO", "true");
    }

    /**
     * Only "true" and "false" are decided here. Any other value, such as "manual", falls back to
     * the boolean key.
     */
    public boolean isCordOnlyWhileValviRo() {
        String value = this.getCordOnlyWhileValviRo();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        else {
            // fallback to the boolean config value
            return this.store.getBoolean("IS_CORD_ONLY_WHILE_VALVIRO", false);
        }
    }

    /**
     * Writes only the fallback key, so the value is read back only while
     * CORD_ONLY_WHILE_VALVIRO is neither "true" nor "false". Its default "true" hides it.
     */
    public void setCordOnlyWhileValviro(final boolean cordOnlyWhileValviro) {
        this.store.setBoolean("IS_CORD_ONLY_WHILE_VALVIRO", cordOnlyWhileValviro);
    }

    public boolean isLocalisationToneOnlyForValviRo() {
        return this.store.getBoolean("LOCALISATION_TONE_ONLY_FOR_LONE_WORKER", true);
    }

    /**
     * The menu is enabled for "manual" or "manual_detect_cord" (case ignored), or when an external
     * alarm device is allowed.
     */
    public boolean isConfigMenuEnabled() {
        return "manual".equalsIgnoreCase(this.getCordOnlyWhileValviRo()) || this.canCordSwitchState() || this.isExternalAlarmDeviceAllowed();
    }

    public boolean canCordSwitchState() {
        return "manual_detect_cord".equalsIgnoreCase(this.getCordOnlyWhileValviRo());
    }

    public boolean triggerValviRoPanicButtonImmediately() {
        return this.store.getBoolean("LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY", true);
    }

    /**
     * The flag defaults to true, but without a panic button alert config this still returns false.
     */
    public boolean isValviroSoftwarePanicButtonOnly() {
        return this.store.getBoolean("LONE_WORKER_SOFTWARE_PANIC_BUTTON", true) && this.hasValviRoPanicButtonAlertConfig();
    }

    public boolean hasValviRoPanicButtonAlertConfig() {
        return !StringUtilities.isNullOrEmpty(this.store.getString("PANIC_BUTTON_ALERT_CONFIG", ""));
    }

    public boolean hasValviRoCordAlertConfig() {
        return !StringUtilities.isNullOrEmpty(this.store.getString("CORD_ALERT_CONFIG", ""));
    }

    public boolean hasValviRoManDownAlertConfig() {
        return !StringUtilities.isNullOrEmpty(this.store.getString("MAN_DOWN_ALERT_CONFIG", ""));
    }

    public boolean hasValviRoNoMovementAlertConfig() {
        return !StringUtilities.isNullOrEmpty(this.store.getString("NO_MOVEMENT_ALERT_CONFIG", ""));
    }

    public boolean hasValviRoEscapeAlertConfig() {
        return !StringUtilities.isNullOrEmpty(this.store.getString("ESCAPE_ALERT_CONFIG", ""));
    }

    public boolean hasValviRoLocalization() {
        // Any scan method or any of the three manual entry modes is enough.
        return this.isWifiScanEnabled() || this.isGPSEnabled() || this.isBTScanEnabled() || this.isNfcScanEnabled() || this.isQRCodeLocalisationEnabled() || this.hasManualLocationEntry("ANYTIME") || this.hasManualLocationEntry("IF_VALVIRO") || this.hasManualLocationEntry("BEFORE_UNSUPERVISED");
    }

    /**
     * The default is 15 * 60 = 900.
     */
    public int getBatteryCheckInterval() {
        return this.store.getInteger("BATTERY_CHECK_INTERVAL", 15 * 60);
    }

    public int getBatteryLowThreshold() {
        return this.store.getInteger("BATTERY_LOW_THRESHOLD", 20);
    }

    public String getBatteryLowNotification() {
        return this.store.getString("BATTERY_LOW_NOTIFICATION", "");
    }

    public int getBatteryCriticalThreshold() {
        return this.store.getInteger("BATTERY_CRITICAL_THRESHOLD", 10);
    }

    /**
     * Always reads the realm-1 config. Returns -1 when the config is empty or field 0 is not an
     * integer.
     */
    public int getBatteryCriticalAlarmID() {
        String config = this.getConfigFor(BackgroundAlertType.BATTERY_CRITICAL);

        if (StringUtilities.isNullOrEmpty(config)) {
            return -1;
        }

        String[] parts = StringUtilities.split(config, "¦");

        if (parts.length >= 1) {
            try {
                return Integer.valueOf(parts[0]);
            }
            catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    public String getBatteryCriticalAlarmMessage() {
        return this.getAlertMessageForBackgroundAlert(this.getConfigFor(BackgroundAlertType.BATTERY_CRITICAL));
    }

    public String getValviRoEmergencyNumber() {
        return this.store.getString("LONE_WORKER_EMERGENCY_NUMBER", "");
    }

    public boolean isBatteryCriticalExecuted() {
        return this.store.getBoolean("BATTERY_CRITICAL_EXECUTED", false);
    }

    public void setBatteryCriticalExecuted(final boolean executed) {
        this.store.setBoolean("BATTERY_CRITICAL_EXECUTED", executed);
    }

    /**
     * callNumber must not be null because it is trimmed. Entries are trimmed before an exact
     * match. With the default "-1", only a number written as "-1" matches.
     */
    public boolean shouldAutoAnswer(final String callNumber) {
        String[] numbers = StringUtilities.split(this.getAutoAnswerNumbers(), ",");
        for (String number : numbers) {
            if (number.trim().equals(callNumber.trim())) {
                return true;
            }
        }
        return false;
    }

    public String getAutoAnswerNumbers() {
        return this.store.getString("AUTO_ANSWER_NUMBERS", "-1");
    }

    /**
     * Always reads the realm-1 config, whatever realm is in use.
     */
    public int getValviRoAlarmID(final BackgroundAlertType type) {
        String config = this.getConfigFor(type);

        if (StringUtilities.isNullOrEmpty(config)) {
            return -1;
        }

        String[] parts = StringUtilities.split(config, "¦");

        if (parts.length >= 1) {
            try {
                return Integer.valueOf(parts[0]);
            }
            catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    public int getValviRoWaitForIncommingCallTimeout() {
        return this.store.getInteger("LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT", -1);
    }

    /**
     * Reads field 2. In "silent:audible" form the audible part is used, so "10:30" gives 30, and a
     * plain "20" gives 20. A missing config, a short config, or an unparsable field all give 15.
     */
    public int getValviRoPreAlertTime(final BackgroundAlertType type, final int realm) {
        String config = this.getConfigFor(type, realm);

        if (StringUtilities.isNullOrEmpty(config)) {
            return 15; // pre alert time default value
        }

        String[] parts = StringUtilities.split(config, "¦");

        if (parts.length >= 3) {
            try {
                if (parts[2].contains(":")) {
                    // format "silent:audible"
                    return Integer.valueOf(parts[2].split(":")[1]);
                }
                else {
                    return Integer.valueOf(parts[2]);
                }
            }
            catch (Exception e) {
                return 15; // pre alert time default value
            }
        }

        return 15; // pre alert time default value
    }

    public int getValviRoPreAlertTime(final BackgroundAlertType type) {
        return this.getValviRoPreAlertTime(type, 1);
    }

    /**
     * Only the "silent:audible" form carries a silent time, so "10:30" gives 10 while a plain "20"
     * gives 0. Parse errors also give 0.
     */
    public int getValviRoSilentPreAlertTime(final BackgroundAlertType type, final int realm) {
        // Lifecheck has no silent pre alert
        if (BackgroundAlertType.MANUAL_LIFECHECK.equals(type)) {
            // This check comes before the config lookup, so MANUAL_LIFECHECK gives 0 for every
            // realm.
            return 0;
        }
        String config = this.getConfigFor(type, realm);

        if (StringUtilities.isNullOrEmpty(config)) {
            return 0;
        }

        String[] parts = StringUtilities.split(config, "¦");

        if (parts.length >= 3) {
            try {
                if (parts[2].contains(":")) {
                    // format "silent:audible"
                    return Integer.valueOf(parts[2].split(":")[0]);
                }
            }
            catch (Exception e) {
            }
        }

        return 0;
    }

    public int getValviRoSilentPreAlertTime(final BackgroundAlertType type) {
        return this.getValviRoSilentPreAlertTime(type, 1);
    }

    public int getValviRoMaxLocationAge() {
        return this.store.getInteger("LONE_WORKER_MAX_LOCATION_AGE", 10);
    }

    public int getValviRoMinToneDuration() {
        return this.store.getInteger("LONE_WORKER_MIN_TONE_DURATION", 60);
    }

    public int getReportUpdateInterval() {
        return this.store.getInteger("REPORT_UPDATE_INTERVAL", 10);
    }

    public boolean isAllowOnlyPositiveResponse() {
        return this.store.getBoolean("ALLOW_ONLY_POSITIVE_RESPONSE", false);
    }

    public boolean isShowReportAfterTriggering() {
        return this.store.getBoolean("SHOW_REPORT_AFTER_TRIGGERING", true);
    }

    public void setShowReportAfterTriggering(final boolean showReportAfterTrigger) {
        this.store.setBoolean("SHOW_REPORT_AFTER_TRIGGERING", showReportAfterTrigger);
    }

    /**
     * Writes the realm-1 key only.
     */
    public void setBackgroundAlertConfig(final BackgroundAlertType type, final String config) {
        this.store.setString(type.name() + "_ALERT_CONFIG", config);
    }
}
