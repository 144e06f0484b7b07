package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.IMasterUriValidation;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.localisation.GpsMode;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import java.util.HashMap;
import java.util.Map;

public abstract class Configuration implements ConnectionConfig, GPSConfig {

    /**
     * Stored names must match these constants exactly, including case.
     */
    public enum AllowedAttachmentType {
        None,
        Picture,
        Voice,
        All
    }
    public enum BetaFeatures {
        MOBILE_QR_CONFIG,
        ALERT_ATTACHMENTS
    }


    private static Logger log = LoggerFactory.getLogger(Configuration.class);

    /**
     * Must not be null or empty.
     */
    public static final String DEF_USER = "default_user_" + _startedAt;

    protected ConfigStore store;

    public void setServerUsername(String slaveUsername) {
        store.setString("USERNAME", slaveUsername);
    }

    public String getServerPassword() {
        return store.getString("PASSWORD", "default_password");
    }

    public void setServerPassword(String password) {
        store.setString("PASSWORD", password);
    }

    /**
     * Returns the master uri.
     */
    public String getMasterURI() {
        // isDemoMasterUri, getSlaveURI and getPersistedEntries compare against or store this same
        // literal, so all of them must change together.
        return store.getString("MASTER_URI", "demo.host.example:22223");
    }

    public void setMasterURI(String masterUri) {
        log.debug("ConfigUpdate: Update master uri: " + masterUri);
        store.setString("MASTER_URI", masterUri);
    }

    public String getSlaveURI() {
        String store = this.store.getString("SLAVE_URI", "no-uri:0");
        // Falls back to the master uri while the slave uri is unset, empty, the "no-uri:0"
        // placeholder or the demo master uri. So with MASTER_URI "a:1" and no SLAVE_URI, both
        // getters return "a:1".
        return (StringUtilities.isNullOrEmpty(store) || store.equals("no-uri:0") || store.equals("demo.host.example:22223")) ? getMasterURI() : store;
    }

    public void setSlaveURI(String uri) {
        store.setString("SLAVE_URI", uri);
    }

    /**
     * If the demo master uri is in use, this method returns "demomode".
     */
    public String getPhoneNumber() {
        return isDemoMasterUri() ? "demomode" : store.getString("PHONE_NUMBER", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        store.setString("PHONE_NUMBER", phoneNumber);
    }

    @Override
    public int getHeartbeatInterval() {
        // With the defaults the heartbeat timeout, 40000, is twice the interval, 20000.
        return store.getInteger("HEARTBEAT_INTERVAL", 20000);
    }

    public void setHeartbeatInterval(int interval) {
        store.setInteger("HEARTBEAT_INTERVAL", interval);
    }

    @Override
    public int getHeartbeatTimeout() {
        return store.getInteger("HEARTBEAT_TIMEOUT", 40000);
    }

    public void setHeartbeatTimeout(int timeout) {
        store.setInteger("HEARTBEAT_TIMEOUT", timeout);
    }

    @Override
    public int getAcknowledgementTimeout() {
        return store.getInteger("ACK_TIMEOUT", 10000);
    }

    public void setAcknowledgementTimeout(int timeout) {
        store.setInteger("ACK_TIMEOUT", timeout);
    }

    public int getMinReconnectTimeout() {
        return store.getInteger("MIN_RECONNECT_TIMEOUT", 5);
    }

    public void setMinReconnectTimeout(int reconnectTimeout) {
        store.setInteger("MIN_RECONNECT_TIMEOUT", reconnectTimeout);
    }

    public int getMaxReconnectTimeout() {
        return store.getInteger("MAX_RECONNECT_TIMEOUT", 300);
    }

    public void setMaxReconnectTimeout(int reconnectTimeout) {
        store.setInteger("MAX_RECONNECT_TIMEOUT", reconnectTimeout);
    }

    public int getMaxResendTries() {
        return store.getInteger("MAX_RESEND_TRIES", 6);
    }

    public void setMaxResendTries(int tries) {
        store.setInteger("MAX_RESEND_TRIES", tries);
    }

    public int getMaxPinTries() {
        return store.getInteger("MAX_PIN_TRIES", 3);
    }

    public void setMaxPinTries(int tries) {
        store.setInteger("MAX_PIN_TRIES", tries);
    }

    public synchronized void resetAll() {
        log.debug("reset all ConfigValues");
        store.resetAll();
    }

    /**
     * Maps each store key to its default as text. Where a getter exists, the default here must
     * equal the getter's own default, as with MASTER_URI and PASSWORD. Otherwise readAllValues and
     * the getter disagree about an unset key.
     */
    protected Map<String, String> getPersistedEntries() {
        Map<String, String> allValues = new HashMap<String, String>();

        allValues.put("USERNAME", DEF_USER);
        allValues.put("PASSWORD", "default_password");
        allValues.put("DEVICE_ID", "no-id");
        allValues.put("PHONE_NUMBER", "");
        allValues.put("MASTER_URI", "demo.host.example:22223");
        allValues.put("LANGUAGE", "device");

        allValues.put("DEMO_MODE_ACTIVE", "true");
        allValues.put("FIRST_LAUNCH", "true");
        allValues.put("LAST_LOCATION", "");
        allValues.put("BATTERY_CRITICAL_EXECUTED", "false");

        allValues.put("__LONE_WORKER_ACTIVE__", "false");

        allValues.put("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "0");
        allValues.put("__INTERNAL_PUSH_TOKEN", "");
        allValues.put("__MOBILE_IDENTITY__", "");

        allValues.put("INTERNAL_IS_PANIC_BUTTON_ENABLED", "true");


        /* Man Down and movement */
        allValues.put("ACCELEROMETER_CONFIG_MATRIX", "1,0,0,0,1,0,0,0,1");
        allValues.put("MAN_DOWN_DETECTION_CONFIG", "5;250;-105;-30");
        allValues.put("MOVEMENT_DETECTION_CONFIG", "5;250;0.1;5.0");

        allValues.put("OEM_IDENTIFIER", "");
        allValues.put("IS_CORD_ONLY_WHILE_VALVIRO", "false");

        allValues.put("CAN_BREAK_THROUGH_DND", "true");

        allValues.put("INTERNAL_DISCLAIMER_VERSION", "0");

        allValues.put("__SAMSUNG_BUTON_ENABLED__", "false");
        allValues.put("__LAST_CONFIG_HASH__", "0");
        allValues.put("__LAST_SERVER_TIME_DIFFERENCE__", "0");

        allValues.put("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
        allValues.put("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", "0");

        allValues.put("__CURENT_PTT_CHANNEL__", "-1");

        allValues.put("__INTERNAL_PERMISSION_CHECK_STATE__", "0");

        allValues.put("TLS_CLIENT_CERTIFICATE", "");
        allValues.put("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", "");

        allValues.put("TLS_SERVER_CERTIFICATE", "");

        allValues.put("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", "true");
        return allValues;
    }

    /**
     * The concatenation with "" turns a null key or value into the text "null" rather than passing
     * null to the store.
     */
    private void writeAllValues(Map<String, String> allValues) {
        for (Map.Entry<String, String> entry : allValues.entrySet()) {
            store.set(entry.getKey() + "", entry.getValue() + "");
        }
    }

    /**
     * Returns every key of allValues with its stored value, or its default when unset. Null
     * defaults become "null" through the concatenation.
     */
    private Map<String, String> readAllValues(Map<String, String> allValues) {
        Map<String, String> keyValue = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : allValues.entrySet()) {

            String key = entry.getKey() + "";
            String defaultValue = entry.getValue() + "";

            keyValue.put(key, store.getString(key, defaultValue));
        }
        return keyValue;
    }

    public void update(String key, String value) {
        store.set(key, value);
    }

    public String getLanguage() {
        return store.getString("LANGUAGE", "device");
    }

    public void setLanguage(String language) {
        store.setString("LANGUAGE", language);
    }

    /**
     * Read with getInteger and only widened to long, so the range is that of int.
     */
    public long getLastSeverTimeDifference() {
        return store.getInteger("__LAST_SERVER_TIME_DIFFERENCE__", 0);
    }

    public boolean isWifiOnly() {
        return store.getBoolean("WIFI_ONLY", false);
    }

    public void setWifiOnly(boolean wifiOnly) {
        store.setBoolean("WIFI_ONLY", wifiOnly);
    }

    public boolean isWifiOnlyKnownSSIDs() {
        return store.getBoolean("WIFI_ONLY_KNOWN_SSIDS", false);
    }

    public void setWifiOnlyKnownSSIDs(boolean value) {
        store.setBoolean("WIFI_ONLY_KNOWN_SSIDS", value);
    }

    public String getWifiKnownSSIDs() {
        return store.getString("WIFI_KNOWN_SSIDS", "");
    }

    public void setWifiKnownSSIDs(String value) {
        store.setString("WIFI_KNOWN_SSIDS", value);
    }

    public String getLogLevels() {
        return store.getString("LOG_LEVELS", "TRACE");
    }

    public void setLogLevels(String value) {
        store.setString("LOG_LEVELS", value);
    }

    public boolean isStartOnStartup() {
        return store.getBoolean("START_ON_STARTUP", false);
    }

    public void setStartOnStartup(boolean onStartup) {
        store.setBoolean("START_ON_STARTUP", onStartup);
    }

    public int getConnectingTimeout() {
        return store.getInteger("CONNECTING_TIMEOUT", 30);
    }

    public int getResponseTimeout() {
        return store.getInteger("RESPONSE_TIMEOUT", 20);
    }

    public void setResponseTimeout(int timeout) {
        store.setInteger("RESPONSE_TIMEOUT", timeout);
    }

    @Override
    public int getGPSInterval() {
        return store.getInteger("GPS_INTERVAL", 300);
    }

    @Override
    public void setGPSInterval(int interval) {
        store.setInteger("GPS_INTERVAL", interval);
    }

    @Override
    public boolean isGPSEnabled() {
        String mode = store.getString("GPS_ENABLED", "false");
        return "true".equals(mode);
    }

    /**
     * Shares GPS_ENABLED with isGPSEnabled. The value is upper-cased first, so "only_if_no_beacon"
     * matches too. When this returns true, isGPSEnabled returns false, because that method matches
     * only the exact text "true".
     */
    public boolean isGPSOnlyIfNoBeacon() {
        String mode = store.getString("GPS_ENABLED", "false").toUpperCase();
        return "ONLY_IF_NO_BEACON".equals(mode);
    }

    @Override
    public void setGPSEnabled(boolean enable) {
        store.setBoolean("GPS_ENABLED", enable);
    }

    @Override
    public int getGPSTimeout() {
        return store.getInteger("GPS_TIMEOUT", 120);
    }

    @Override
    public void setGPSTimeout(int duration) {
        store.setInteger("GPS_TIMEOUT", duration);
    }

    /**
     * GPS_PERIODIC_SCAN is "interval¦duration", split on the broken bar. "60¦10" gives 60 here. A
     * value with only one part, such as "60", gives 0 for both getters. Non-positive or unparsable
     * numbers also give 0, and parts after the second are ignored.
     */
    @Override
    public int getGPSPeriodicScanInterval() {
        String config = store.getString("GPS_PERIODIC_SCAN", "");

        if (StringUtilities.isNullOrEmpty(config)) {
            return 0;
        }
        String[] split = StringUtilities.split(config, "\u00a6");
        int result;
        if (split.length >= 2) {
            try {
                result = Integer.parseInt(split[0]);
                if (result <= 0) {
                    result = 0;
                }
            } catch (Exception e) {
                log.error("Failed to parse GPS_PERIODIC_SCAN. " + "'" + config + "'" + " is not valid.");
                result = 0;
            }

        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Reads the second part of the same GPS_PERIODIC_SCAN value, so "60¦10" gives 10. The
     * fallbacks to 0 match getGPSPeriodicScanInterval.
     */
    @Override
    public int getGPSPeriodicScanDuration() {
        String config = store.getString("GPS_PERIODIC_SCAN", "");

        if (StringUtilities.isNullOrEmpty(config)) {
            return 0;
        }
        String[] split = StringUtilities.split(config, "\u00a6");
        int result;
        if (split.length >= 2) {
            try {
                result = Integer.parseInt(split[1]);
                if (result <= 0) {
                    result = 0;
                }
            } catch (Exception e) {
                log.error("Failed to parse GPS_PERIODIC_SCAN. " + "'" + config + "'" + " is not valid.");
                result = 0;
            }

        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public GpsMode getGPSMode() {
        // Enum valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
        // Nothing here catches it.
        String value = store.getString("GPS_MODE", "PERIODIC_UPDATE");
        return GpsMode.valueOf(value);
    }

    public void setAllowLocalConfigChangeAllowed(boolean b) {
        store.setBoolean("ALLOW_LOCAL_CONFIG_CHANGE", b);
    }

    public boolean canSeeAdminMenu() {
        return store.getBoolean("SHOW_ADMIN_MENU", true);
    }

    public void setShowAdminMenu(boolean showAdminMenu) {
        store.setBoolean("SHOW_ADMIN_MENU", showAdminMenu);
    }

    public boolean isLogFilteringDisabled() {
        return store.getBoolean("DISABLE_LOG_FILTERING", true);
    }

    public void setDisableLogFiltering(boolean disableLogFiltering) {
        store.setBoolean("DISABLE_LOG_FILTERING", disableLogFiltering);
    }

    public void setConnectingTimeout(int timeout) {
        store.setInteger("CONNECTING_TIMEOUT", timeout);
    }

    public int getDebugConnectionFailureHistoryCount() {
        return store.getInteger("DEBUG_CONNECTION_FAILURE_HISTORY_COUNT", 10);
    }

    public void setDebugConnectionFailureHistoryCount(int count) {
        store.setInteger("DEBUG_CONNECTION_FAILURE_HISTORY_COUNT", count);
    }

    public boolean isShutdownPasswordSet() {
        return !StringUtilities.isNullOrEmpty(store.getString("SHUTDOWN_PASSWORD", ""));
    }

    /**
     * An empty SHUTDOWN_PASSWORD falls back to the admin password. isShutdownPasswordSet still
     * reports false in that case.
     */
    public String getShutdownPassword() {
        String defaultValue = store.getString("SHUTDOWN_PASSWORD", "");
        return StringUtilities.isNullOrEmpty(defaultValue) ? getAdminPassword() : defaultValue;
    }

    public String getAdminPassword() {
        return store.getString("ADMIN_PASSWORD", "3263");
    }

    public void setAdminPassword(String password) {
        store.setString("ADMIN_PASSWORD", password);
    }

    public boolean canSeeTriggerableAlerts() {
        return store.getBoolean("CAN_SEE_TRIGGERABLE_ALERTS", true);
    }

    public boolean canSeeHistory() {
        return store.getBoolean("CAN_SEE_HISTORY", true);
    }

    public boolean canSeePendingAlerts() {
        return store.getBoolean("CAN_SEE_PENDING_ALERTS", true);
    }

    public boolean isAllowedAlertAttachmentsConfigured() {
        return !StringUtilities.isNullOrEmpty(store.getString("ALLOWED_ALERT_ATTACHMENTS", ""));
    }

    /**
     * Returns None when nothing is configured, when the beta feature is off, or when no entry
     * names alertId. For "3;Picture¦7;All", alert 7 gives All and alert 5 gives None.
     */
    public AllowedAttachmentType getAllowedAlertAttachments(int alertId) {
        String defaultValue = store.getString("ALLOWED_ALERT_ATTACHMENTS", "");
        if(StringUtilities.isNullOrEmpty(defaultValue)) {
            // fail safe
            return AllowedAttachmentType.None;
        }

        // Attachments require the beta feature to be enabled
        if(!hasFeature(BetaFeatures.ALERT_ATTACHMENTS)) {
            log.warn("ALLOWED_ALERT_ATTACHMENTS is configured but Beta feature is not enabled");
            return AllowedAttachmentType.None;
        }

        // entries: alert id;AllowedAttachmentType, separated by the broken bar
        String [] entries = defaultValue.split("\u00a6");
        for(String entry : entries) {
            String [] values = entry.split(";");
            // Entries with fewer than two parts are skipped. Parts after the type are ignored.
            if(values.length >= 2) {
                try {
                    // The first entry with a matching id wins. An id that does not parse is logged
                    // and skipped, and the loop goes on.
                    if(Integer.parseInt(values[0]) == alertId) {
                        try {
                            // Type names are case-sensitive, so "picture" fails. A bad type
                            // returns None at once, and later entries for the same id are never
                            // consulted.
                            return AllowedAttachmentType.valueOf(values[1]);
                        } catch (Exception e) {
                            log.error("Failed to convert " + values[1] +" to AllowedAttachmentType");
                            return AllowedAttachmentType.None;
                        }
                    }
                } catch (Exception e) {
                    log.error("Failed to convert " + values[0] +" to alert id");
                }
            }
        }
        return AllowedAttachmentType.None;
    }

    /**
     * All grants both pictures and voice messages. Picture grants only pictures.
     */
    public boolean canAddPicture(int alertID) {
        AllowedAttachmentType attachments = getAllowedAlertAttachments(alertID);
        return (attachments == AllowedAttachmentType.All || attachments == AllowedAttachmentType.Picture);
    }

    public boolean canAddVoiceMessage(int alertID) {
        AllowedAttachmentType attachments = getAllowedAlertAttachments(alertID);
        return (attachments == AllowedAttachmentType.All || attachments == AllowedAttachmentType.Voice);
    }

    /**
     * Replaces the static logger shared by all instances, including the one created at class load.
     */
    public static void initLogger() {
        log = LoggerFactory.getLogger(Configuration.class);
    }

    public boolean isDebugEnabled() {
        return store.getBoolean("DEBUG_ENABLED", false);
    }

    public int getMaxHistoryItems() {
        return store.getInteger("MAX_HISTORY_ITEMS", 30);
    }

    public boolean requiresPasswordForSimpleConfig() {
        return store.getBoolean("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", false);
    }

    public boolean shouldEncryptCommunication() {
        return store.getBoolean("ENCRYPT_COMMUNICATION", true);
    }

    public void setEncryptCommunication(boolean encrypt) {
        store.setBoolean("ENCRYPT_COMMUNICATION", encrypt);
    }

    public int getConfigUpdateTimeout() {
        return store.getInteger("CONFIG_UPDATE_TIMEOUT", 5);
    }

    public void setConfigUpdateTimeout(int minutes) {
        store.setInteger("CONFIG_UPDATE_TIMEOUT", minutes);
    }

    public boolean shouldAlwaysConfirmAlarmTriggering() {
        return store.getBoolean("ALWAYS_CONFIRM_ALARM_TRIGGERING", false);
    }

    public void setAlwaysConfirmAlarmTrigering(boolean b) {
        store.setBoolean("ALWAYS_CONFIRM_ALARM_TRIGGERING", b);
    }

    public boolean isDemoModeActive() {
        return store.getBoolean("DEMO_MODE_ACTIVE", true);
    }

    public void setDemoModeActive(boolean active) {
        store.setBoolean("DEMO_MODE_ACTIVE", active);
    }

    public boolean getIgnoreAlarmIcons() {
        return store.getBoolean("IGNORE_ALARM_ICON", false);
    }

    public void setIgnoreAlarmIcons(boolean ignore) {
        store.setBoolean("IGNORE_ALARM_ICON", ignore);
    }

    public boolean getIgnoreAlarmColor() {
        return store.getBoolean("IGNORE_ALARM_COLOR", false);
    }

    public void setIgnoreAlarmColor(boolean enabled) {
        store.setBoolean("IGNORE_ALARM_COLOR", enabled);
    }

    public int getTextSizeForAlarmMessage() {
        return store.getInteger("ALARM_MESSAGE_TEXT_SIZE", 0);
    }

    /**
     * Every character must be in the isValidChar set. An empty string passes, and null throws
     * NullPointerException from toCharArray. "john.doe@x" passes; "a+b" fails.
     */
    public static boolean isValidCredentials(String data) {
        char[] chars = data.toCharArray();
        for (char c : chars) {
            if (!isValidChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the uri is acceptable, otherwise the message to show. The accepted form is
     * host:port[:encryption], and parts after the third are ignored.
     */
    public static String getMasterUriValidationError(String uri, MessageProvider messageProvider, IMasterUriValidation newSettings) {
        if (StringUtilities.isNullOrEmpty(uri)) {
            return messageProvider.getInputMustNotBeEmpty();
        }
        // String.split drops trailing empty parts. "host:" therefore becomes one part and gets the
        // default port, and ":" becomes zero parts and is rejected.
        String[] splitted = uri.split(":");
        if (splitted.length < 2) {
            if(newSettings != null) {
                // Without a port, the completed uri goes into newSettings: "example.org" becomes
                // "example.org:22223". The input itself is left unchanged. Without newSettings the
                // same input is rejected.
                if (splitted.length > 0 && !StringUtilities.isNullOrEmpty(splitted[0])) {
                    // no port given: use the default port
                    newSettings.setMasterUri(splitted[0] + ":22223");
                    return null;
                } else {
                    return messageProvider.getInvalidMasterUri();
                }
            } else {
                return messageProvider.getInvalidMasterUri();
            }
        }
        // Encryption is checked before host and port, so with several faults the encryption error
        // is reported first.
        if (splitted.length >= 3) {
            if (!isEncryptionValid(splitted[2])) {
                return messageProvider.getInvalidEncryption();
            }
        }
        String host = splitted[0];
        if (StringUtilities.isNullOrEmpty(host)) {
            return messageProvider.getInvalidHost();
        }

        String port = splitted[1];
        if (!isPortValid(port)) {
            return messageProvider.getInvalidPort();
        }
        return null;
    }

    private static boolean isPortValid(String port) {
        if (StringUtilities.isNullOrEmpty(port)) {
            return false;
        }
        try {
            // Anything after ';' in the port part is dropped before parsing, so "22223;x" is read
            // as 22223.
            if (port.contains(";")) {
                port = port.split(";")[0];
            }

            int p = Integer.parseInt(port);
            // Accepts 2 through 65534; both 1 and 65535 are rejected.
            if (p > 1 && p < 65535) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isEncryptionValid(String encryptionType) {
        if (StringUtilities.isNullOrEmpty(encryptionType)) {
            return false;
        }
        // Case-insensitive, so "TLS" and "rspmdtls" both pass.
        return encryptionType.equalsIgnoreCase("tls")
                || encryptionType.equalsIgnoreCase("rspmdTls");
    }

    protected static boolean isValidChar(char letter) {
        // ASCII letters, digits, space, underscore, '@', '.' and '-'. Anything else, including
        // accented letters, is rejected.
        String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ _0123456789@.-";
        return allowedChars.indexOf(letter + "") != -1;
    }

    /**
     * Plain equals against the admin password, which has a default of its own; null never matches.
     */
    public boolean validProductionModePassword(String val) {
        String adminPassword = getAdminPassword();
        return adminPassword.equals(val);
    }

    /**
     * Exact text comparison, so "demo.host.example:22223:tls" does not count as the demo uri.
     */
    public boolean isDemoMasterUri() {
        return "demo.host.example:22223".equals(getMasterURI());
    }

    public void deactivateDemoMode() {
        setDemoModeActive(false);
    }

    /**
     * WARN.equals(null) is false, so a null or unknown severity reads the INFO key, whose default
     * is empty. The defaults are '|'-separated flags.
     */
    public String getDegradationBehaviourForSeverity(ServerDegradationSeverity severity) {
        String val;

        if (ServerDegradationSeverity.WARN.equals(severity)) {
            val = store.getString("SERVER_STATUS_WARN_BEHAVIOUR", "SHOW_AFTER_TRIGGERING|COLORIZE_STATUSBAR(FBA057)");
        } else if (ServerDegradationSeverity.ERROR.equals(severity)) {
            val = store.getString("SERVER_STATUS_ERROR_BEHAVIOUR", "SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|SHOW_AFTER_TRIGGERING|BLINK_STATUSBAR(1000;FBA057)");
        } else if (ServerDegradationSeverity.FATAL.equals(severity)) {
            val = store.getString("SERVER_STATUS_FATAL_BEHAVIOUR", "SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|ASK_BEFORE_TRIGGERING|BLINK_STATUSBAR(1000;FF0000)");
        } else {
            val = store.getString("SERVER_STATUS_INFO_BEHAVIOUR", "");
        }
        return val;
    }

    public boolean isServerStatusHistoryEnabled() {
        return store.getBoolean("SERVER_STATUS_ENABLED", false);
    }

    /**
     * With demo mode inactive this is always false, whatever FIRST_LAUNCH holds.
     */
    public boolean isFirstLaunch() {
        if(!isDemoModeActive()) {
            return false;
        }
        return store.getBoolean("FIRST_LAUNCH", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        store.setBoolean("FIRST_LAUNCH", firstLaunch);
    }


    /**
     * A new array is built on every call, so callers may modify the result.
     */
    protected String[] getConnectionAffectingConfigKeys() {
        return new String[]{
                //General
                "USERNAME",
                "PASSWORD",
                "ACK_TIMEOUT",
                "HEARTBEAT_INTERVAL",
                "HEARTBEAT_TIMEOUT",

                //Communication
                "MASTER_URI",
                "SLAVE_URI",
                "ENCRYPT_COMMUNICATION",
                "WIFI_ONLY",
                "WIFI_ONLY_KNOWN_SSIDS",
                "WIFI_KNOWN_SSIDS",

                //TLS Options
                "FORCE_TLS",
                "CONNECTION_URIS",
                "TLS_CLIENT_CERTIFICATE",
                "TLS_SERVER_CERTIFICATE",
        };
    }
}
