/*
 * Typed access to the app's key-value configuration. Each getter reads one key from the PrefsApi
 * store with a built-in fallback, and many split compact text values into numbers, flags, enums or
 * small objects, returning a fixed default when a field is absent or malformed. The constructor
 * wraps the given store in a BatteryConstants, and updateConfig later rebuilds it under the lock
 * object from the default keys and a server map. Alert settings sit in TYPE_ALERT_CONFIG keys,
 * suffixed _id for ids other than 1, whose ¦-separated fields the alert getters pick apart. A
 * SafetyStandard profile set through setUserProfile can narrow the tone getters.
 */
package app.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.alert3.LogLevel;
import app.beacon2.LocationCollector.LocationSource;
import app.beacon2.LocationCollector.LocationType;
import app.beacon2.UpdateMode;
import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import app.braderel.SafetyStandard;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import connection.AlertType;
import connection.LocalinoConfig;
import connection.LocalizationConfig;
import connection.MapEntries;
import connection.Size;
import connection.StringResources;
import connection.TextSink;
import connection.TriggerSource;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.controller.ImageSize;

public abstract class AppConfig implements ConnectionConfig {

    /**
     * Filled once by the instance initializer of an anonymous ArrayList subclass, and the
     * raw-typed list stays public and modifiable. Several names also appear in internalKeys and
     * getDefaultConfig, such as INTERNAL_PRE_AUTH_SECRET and INTERNAL_LOGIN_SECRET.
     */
    public static final List sensitiveKeys = new ArrayList() {
        {
            add("PASSWORD");
            add("SHUTDOWN_PASSWORD");
            add("LONE_WORKER_ALERT_PIN");
            add("ADMIN_PASSWORD");
            add("__PRIVATE_KEY_ALIAS_TO_USE__");
            add("dont_need_defaults");
            add("variations_seed_native_stored");
            add("KPE_LICENSE");
            add("INTERNAL_PRE_AUTH_SECRET");
            add("INTERNAL_LOGIN_SECRET");
            add("GOOGLE_MAPS_API_KEY");
        }
    };

    /**
     * Several of these keys have no entry in getDefaultConfig, so updateConfig drops them unless
     * the update map carries them. Examples are __VALVIRO_STATE__, TLS_CERTIFICATES and
     * CAN_USER_RESET_ALARM.
     */
    public static final List internalKeys = new ArrayList() {
        {
            add("__LONE_WORKER_ACTIVE__");
            add("__LAST_SERVER_TIME_DIFFERENCE__");
            add("__LAST_CONFIG_HASH__");
            add("__CURENT_PTT_CHANNEL__");
            add("INTERNAL_IS_PANIC_BUTTON_ENABLED");
            add("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__");
            add("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__");
            add("__INTERNAL_PUSH_TOKEN");
            add("INTERNAL_RSPMD_OVER_TLS_HOSTS");
            add("__SAMSUNG_BUTON_ENABLED__");
            add("__SAMSUNG_UPPER_BUTTON_ENABLED__");
            add("__MOBILE_IDENTITY__");
            add("TLS_CERTIFICATES");
            add("CAN_USER_RESET_ALARM");
            add("__VALVIRO_STATE__");
            add("__INTERNAL_PERMISSION_CHECK_STATE__");
            add("INTERNAL_PRE_AUTH_REQUIRED");
            add("INTERNAL_PRE_AUTH_SECRET");
            add("INTERNAL_PRE_AUTH_PERSON_ID");
            add("INTERNAL_NA_INSTANCE_ID");
            add("INTERNAL_LOGIN_SECRET");
            add("__INTERNAL_THEME__");
        }
    };

    /**
     * getErrorCodes returns this same instance, not a copy. -100 and -101 are also the fixed
     * results of getBatteryAlertFieldFour for BATTERY_CRITICAL and of getAlertFieldFour when the
     * fourth field is absent or not a number.
     */
    private static final List errorCodes = new ArrayList() {
        {
            add(-100);
            add(-101);
            add(-102);
            add(-2);
            add(-3);
            add(-6);
            add(-6);
            add(-5);
            add(-4);
        }
    };

    /**
     * Read once when the class is initialized, so defaultUsername, which is built from it, stays
     * fixed for as long as the class stays loaded and every instance shares it.
     */
    private static long startTime = Timing2.nanoTime();

    private static Logger2 log = LoggerFactory2.getLogger(AppConfig.class);

    /**
     * Fallback for USERNAME in getDefaultConfig, getHost and getUsername. Because it is a static
     * final computed from startTime, its suffix is a Timing2.nanoTime reading rather than a
     * configured value.
     */
    public static final String defaultUsername = "default_user_" + startTime;
    /**
     * Fallback for STATION_MODE in isStationMode when the key is unset. The field is static and
     * writable, so setting it changes the answer for every instance that has no STATION_MODE
     * stored.
     */
    public static boolean stationModeDefault = false;
    /**
     * Held only in memory: setCordFlag writes it and isConnectedFlag reads it. It lives outside
     * the store, so updateConfig and resetAll leave it untouched, and a new instance starts with
     * false.
     */
    private boolean flagSet;
    /**
     * Optional profile that narrows the tone getters. While it is null, getPreAlertTone,
     * getLocalisationTone and the two localisation tone numbers return the stored values
     * unchanged. Its accessors synchronize on this instance, while those getters read the field
     * directly.
     */
    private SafetyStandard userProfile;
    /**
     * updateConfig holds this monitor for the whole rebuild and getLock hands it out. A caller
     * that synchronizes on it therefore waits until a rebuild has put the real store back.
     */
    private final Object lock = new Object();
    /**
     * Not final: updateConfig points it at a temporary MemoryStore while the real store is cleared
     * and refilled, then points it back. Each getter reads whichever store is current when it
     * runs.
     */
    protected PrefsApi store;

    public AppConfig(PrefsApi store) {
        // Every later read and write goes through this BatteryConstants wrapper around the given
        // store, including the clear and refill that updateConfig performs.
        this.store = new BatteryConstants(store);
    }

    private String getPanicResponseConfig(int id) {
        // Id 1 has its own unsuffixed key and the non-empty default 2¦1000, which is two presses
        // and 1000 as duration. Any other id reads PANIC_BUTTON_RESPONSIVENESS_<id>: id 2 reads
        // PANIC_BUTTON_RESPONSIVENESS_2, which is empty when unset, so both panic parsers return
        // -1.
        if (id == 1) return store.getString("PANIC_BUTTON_RESPONSIVENESS", "2¦1000");
        return store.getString("PANIC_BUTTON_RESPONSIVENESS_" + id, "");
    }

    private int computeKpeHash() {
        String restrictions = store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER");
        String managedModes = store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "");
        String kpeManagedMode = store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
        // String.hashCode of the three values joined without separator, using the same fallbacks
        // as the KPE getters. saveKpeHash stores this number and isKpeHashChanged compares against
        // it, so these fallbacks must stay in step with getKioskShortcuts,
        // getKpeManagedRestrictions and getKpeManagedMode.
        return (restrictions + managedModes + kpeManagedMode).hashCode();
    }

    public void saveKpeHash() {
        // Once this stores the current hash, isKpeHashChanged returns false until one of the three
        // KPE keys changes.
        store.setInt("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", computeKpeHash());
    }

    private static boolean isTlsMode(String string) {

        // Accepts the third field of a server address only when it is tls or rspmdTls in any
        // letter case. TLS and RSPMDTLS therefore also pass, while an empty field fails.
        return !StringUtils.isEmpty(string) && (string.equalsIgnoreCase("tls") || string.equalsIgnoreCase("rspmdTls"));
    }

    public String getSmsAlertConfig() {
        // Five ';' fields: name, first timeout, second timeout, color and tone. getSmsAlertPart
        // reads them back by index.
        return store.getString("SMS_ALERT_CONFIG", "SMS Alert;10;30;#ff0000;__ALARM__");
    }

    private String getSmsAlertPart(int i, String defaultValue) {
        String smsAlertConfig = getSmsAlertConfig();
        if (StringUtils.isEmpty(smsAlertConfig)) return defaultValue;
        // String.split drops trailing empty strings. A value ending in ';', such as A;5;20;#fff;,
        // yields only four parts, so every field falls back to its default. An empty middle field,
        // as in A;5;;#fff;t, keeps five parts and gives an empty part.
        String[] parts = smsAlertConfig.split(";");
        // Any value with fewer than five parts, or an index above 4, gives the caller's default
        // for every field, not just for the missing one.
        if (parts.length < 5 || i > 4) return defaultValue;
        return parts[i];
    }

    public String getSmsAlertName() {
        return getSmsAlertPart(0, "SMS Alert");
    }

    public int getSmsAlertFirstTimeout() {
        // An empty second field, as in A;;30;#fff;t, returns 10 here without reaching the parser.
        // A non-numeric field is logged together with the whole config and also gives 10.
        String value = getSmsAlertPart(1, null);
        if (StringUtils.isEmpty(value)) return 10;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfig(), e);
            return 10;
        }
    }

    public int getSmsAlertSecondTimeout() {
        // Same rules as the first timeout, with 30 as fallback: A;5;;#fff;t gives 5 for the first
        // timeout and 30 for the second.
        String value = getSmsAlertPart(2, null);
        if (StringUtils.isEmpty(value)) return 30;
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfig(), e);
            return 30;
        }
    }

    public String getSmsAlertColor() {
        return getSmsAlertPart(3, "#ff0000");
    }

    public String getSmsAlertTone() {
        return getSmsAlertPart(4, "__ALARM__");
    }

    private int getKpeHash() {
        // 0 means no hash has been saved yet, and isKpeHashChanged treats it that way.
        return store.getInt("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", 0);
    }

    private static boolean isValidPort(String port) {
        // Accepts a port with a ';' suffix by parsing only the part before the first ';', so
        // 22223;x gives 22223 and passes. Both bounds are exclusive, so the accepted range is 2 to
        // 65534. 1, 65535 and non-numbers return false; non-numbers first print the stack trace.
        if (StringUtils.isEmpty(port)) return false;
        try {
            if (port.contains(";")) {
                port = port.split(";")[0];
            }
            int intPort = Integer.parseInt(port);
            return intPort > 1 && intPort < 65535;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNotEmpty(String str) {
        // Delegates to StringUtils.isEmpty, so it agrees with every emptiness check in this class.
        return !StringUtils.isEmpty(str);
    }


    protected static boolean isAllowedChar(char aChar) {
        // Accepts letters A to Z in both cases, digits, space, underscore, '@', '.' and '-'. Any
        // other character, including accented letters, is rejected. isAcceptedChars applies this
        // test to every character of a string.
        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ _0123456789@.-".contains(String.valueOf(aChar));
    }

    private String getContinuingAccess() {
        // Non-empty text here takes precedence over HISTORY_MODIFY_ACCESS in getModifyAccess.
        return store.getString("CONTINUING_MODIFY_ACCESS", "");
    }


    /**
     * Returns a new map with the same keys, in which each default value is replaced by the value
     * currently stored under that key, if any. For example, with DEVICE_ID already stored as A:1,
     * the result maps DEVICE_ID to A:1, not no-id. This is how updateConfig keeps the current
     * values of default keys that the update map does not name.
     */
    private Map localizeMap(Map map) {
        Map newMap = new HashMap();
        for(Object keyObject : map.keySet()) {
            String key = "" + keyObject;
            // Values are turned into text by string concatenation, so a null default would become
            // the text null.
            String value = "" + map.get(key);
            newMap.put(key,store.getString(key,value));
        }
        return newMap;
    }

    private void saveConfigHash(int hash) {
        // Written after updateConfig has put the real store back, so the hash lands in the
        // persistent store, where getLastConfigHash reads it.
        store.setInt("__LAST_CONFIG_HASH__",hash);
    }

    private String getPreAlertNotifyConfig() {
        // Semicolon list that isSoundPreAlert and isVibrateEnabled test by substring. The default
        // enables both.
        return store.getString("PRE_ALERT_NOTIFY_CONFIG", "vibrate;sound");
    }

    private String getBtCriticalBatteryConfig() {
        // Fallback source for getExternalCriticalBatteryConfig when the external key holds its
        // default text.
        return store.getString("BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
    }

    private String getBtNotConnectedConfig() {
        return store.getString("BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
    }

    private boolean isBtManualActivation() {
        return store.getBoolean("BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION", false);
    }

    public String getExternalCriticalBatteryConfig() {
        String config = store.getString("EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
        // The built-in text decides. If EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG holds
        // anything other than 60;__NORMAL__;30;10, including an empty string, that value wins. If
        // the key is unset or holds exactly that text, the BT_ACTIVE_PANIC_BUTTON key is read
        // instead, and it has the same default.
        if(!"60;__NORMAL__;30;10".equals(config)) return config;
        return getBtCriticalBatteryConfig();
    }

    public String getExternalNotConnectedConfig() {
        String config = store.getString("EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
        // Same rule as the critical battery config: 5;__NORMAL__;30 in the external key, whether
        // stored or defaulted, defers to the BT_ACTIVE_PANIC_BUTTON acoustic key.
        if(!"5;__NORMAL__;30".equals(config)) return config;
        return getBtNotConnectedConfig();
    }

    public String getDeviceId() {
        // Creates the id on first use and stores it, so later calls return the same text. no-id
        // marks an unset id, and getDefaultConfig seeds it. Because updateConfig keeps the current
        // values of default keys, a generated id survives a config update unless the update names
        // DEVICE_ID.
        String value = store.getString("DEVICE_ID", "no-id");
        if(value.equals("no-id")) {
            value = generateDeviceId();
            store.setString("DEVICE_ID", value);
        }
        return value;
    }

    private String generateDeviceId() {
        // The id is the device type name, a ':' and a Timing2.nanoTime reading. getDeviceType is
        // supplied by the subclass.
        return getDeviceType().name() + ":" + Timing2.nanoTime();
    }

    public int getAlertNumber(AlertType type) {
        // The alert number is the first ¦ field of the type's alert config, so 3¦Alarm¦15 gives 3.
        // An empty config or a non-numeric first field gives -1. parseAlertId and getAlertPriority
        // follow the same rule.
        String config = getAlertConfig(type);
        if(StringUtils.isEmpty(config)) return -1;
        String[] parts = StringUtils.split(config,"¦");
        if(parts.length >= 1) {
            try {
                return Integer.valueOf(parts[0]);
            } catch(Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static void reloadLogger() {
        // Replaces the single static logger, shared by all instances and by AppUpdateConfig.parse,
        // with a fresh one from LoggerFactory2.
        log = LoggerFactory2.getLogger(AppConfig.class);
    }

    /**
     * Returns null for an acceptable address and otherwise the matching message from strings. The
     * checks run in this order: empty, port missing, protocol, host, then port value. So h:abc:udp
     * reports the protocol, not the port.
     */
    public static String validateServerAddress(String address, StringResources strings, TextSink sink) {
        if(StringUtils.isEmpty(address))
            return strings.getEmptyAddress();
        String[] parts = address.split(":");
        // A single part means no port. With a sink and a non-empty host, the address is completed
        // with port 22223 and written to the sink, and null signals success. String.split drops
        // trailing empties, so host: also lands here and becomes host:22223.
        if(parts.length < 2) {
            if(sink != null && !StringUtils.isEmpty(parts[0])) {
                sink.write(parts[0] + ":22223");
                return null;
            }
            // Without a sink, or with an empty host part, an address without a port is rejected.
            return strings.getMissingPort();
        }

        //Validate connection mode
        if(parts.length >= 3 && !isTlsMode(parts[2]))
            return strings.getInvalidProtocol();

        // Reached with at least two parts. An address that starts with ':', such as :22223, has an
        // empty host and is rejected here.
        if(StringUtils.isEmpty(parts[0])) return strings.getMissingHost();
        // Only the second part is checked as a port, and parts after the third are not examined.
        if(!isValidPort(parts[1])) return strings.getInvalidPort();

        return null;
    }

    public static List getErrorCodes() {
        // Returns the shared list itself, so changes made by one caller are seen by every later
        // caller.
        return errorCodes;
    }

    public Object getLock() {
        // Callers synchronize on this object to keep out of updateConfig's rebuild. resetAll and
        // the profile accessors use the instance monitor instead.
        return lock;
    }

    /**
     * Replaces the stored configuration with the defaults overlaid by the given values.
     * @param updateConfig new configuration values
     * @param hash hash of the new configuration
     */
    public void updateConfig(Map updateConfig, int hash) {
        // Holding lock keeps two rebuilds from interleaving. Each value is stored as text, so a
        // null value in updateConfig becomes the text null.
        synchronized (this.lock) {
            // build map with default values for missing entries
            MemoryStore updateStore = new MemoryStore();
            // Must run before the store is swapped, because localizeMap reads the real store. Each
            // default key carries its current value and falls back to the built-in default only
            // when unset.
            Map defaultMap = localizeMap(getDefaultConfig());
            for(Object keyObject :defaultMap.keySet()) {
                String key = "" + keyObject;
                updateStore.putValue(key, "" + defaultMap.get(key));
            }
            // Update values are put after the defaults, so a key present in both ends up with the
            // update's value.
            for(Object keyObject :updateConfig.keySet()) {
                String key = "" + keyObject;
                updateStore.putValue(key, "" + updateConfig.get(key));
            }
            log.debug("ConfigUpdate: Update config store. Keys: " + updateConfig.size());

            // serve reads from the temporary store while the real store is rewritten
            PrefsApi updateSource = this.store;
            log.debug("ConfigUpdate: Config store keys before update: " + this.store.getAll().size());
            // From here until the swap back, readers of store see the temporary copy, which
            // already holds the final values. Getters keep answering while the real store is
            // empty.
            this.store = updateStore;

            // clear() drops every key, including internal ones, and only keys present in the
            // defaults or the update map come back. For example, __VALVIRO_STATE__ has no
            // default and is lost unless the update carries it.
            updateSource.clear();
            // The real store is refilled in the same order as the temporary one, defaults first
            // and update values second, so both stores end up with the same contents.
            for(Object keyObject : defaultMap.keySet()) {
                String key = "" + keyObject;
                updateSource.putValue(key, "" + defaultMap.get(key));
            }
            for(Object keyObject : updateConfig.keySet()) {
                String key = "" + keyObject;
                updateSource.putValue(key, "" + updateConfig.get(key));
            }
            // Back to the persistent store; the temporary MemoryStore is dropped.
            this.store = updateSource;
            // The hash goes into the refilled store after the swap back. A __LAST_CONFIG_HASH__
            // carried in the update map is overwritten here.
            saveConfigHash(hash);
            log.debug("ConfigUpdate: Config store updated. Keys after update: " + this.store.getAll().size());
        }
    }

    public boolean isPositionAutomatic() {
        // The position mode is the text of SHOW_OWN_POSITION_ON_ALARM_MAP, default Manually.
        // isPositionAutomatic is true for Automatically or Manually, and each of the two *Only
        // methods is true for one of them. Any other text makes all three false, and the match is
        // case-sensitive.
        String ownShowMode = getOwnPositionMode();
        return "Automatically".equals(ownShowMode) || "Manually".equals(ownShowMode);
    }

    public boolean isPositionAutomaticOnly() {
        String ownShowMode = getOwnPositionMode();
        return "Automatically".equals(ownShowMode);
    }

    public boolean isPositionManualOnly() {
        String ownShowMode = getOwnPositionMode();
        return "Manually".equals(ownShowMode);
    }

    public boolean isDemoMasterUri() {
        // Exact text match. The same address is the MASTER_URI default, so a fresh store counts as
        // demo.
        return "demo.server.example:22223".equals(getMasterUri());
    }

    public boolean isScanOnAlertValid() {
        // Valid means exactly two ¦ fields, a non-empty first field that does not contain the text
        // of LocationSource.NONE, and a duration of at least 1. For a first field without that
        // text, a duration of 5 passes and 0 fails. A non-numeric duration is logged and gives
        // false.
        String scanOnAlert = getScanOnAlert();
        if(StringUtils.isEmpty(scanOnAlert)) return false;
        String[] config = scanOnAlert.split("¦");
        if(config.length != 2) return false;
        if(StringUtils.isEmpty(config[0]) || config[0].contains(LocationSource.NONE.toString())) return false;
        if(StringUtils.isEmpty(config[1])) return false;
        try {
            int duration = Integer.parseInt(config[1]);
            return duration >= 1;
        } catch(NumberFormatException e) {
            log.error(e.getMessage(),e);
        }
        return false;
    }

    public boolean isConnectedFlag() {
        // Returns the value set by setCordFlag, which is held in memory only.
        return flagSet;
    }

    public boolean isIgnoreAlarmColor() {
        return store.getBoolean("IGNORE_ALARM_COLOR", false);
    }

    public boolean isLockScreenIgnored() {
        return store.getBoolean("IGNORE_LOCK_SCREEN_STATE", false);
    }

    public boolean isIgnoreAlarmIcon() {
        return store.getBoolean("IGNORE_ALARM_ICON", false);
    }

    public boolean isSoftwarePanicHidden() {
        return store.getBoolean("HIDE_SOFTWARE_PANIC_BUTTON", false);
    }

    public boolean isPanicOnlyWhileValviRo() {
        // Both conditions must hold: the flag alone is not enough when PANIC_BUTTON_ALERT_CONFIG
        // is empty.
        return store.getBoolean("PANIC_BUTTON_ONLY_WHILE_VALVIRO", false) && isPanicConfigured();
    }

    public boolean isCordConfigured() {
        // Configured means CORD_ALERT_CONFIG holds any non-empty text; the content is not checked.
        return !StringUtils.isEmpty(store.getString("CORD_ALERT_CONFIG", ""));
    }

    /**
     * This reads CORD_ONLY_WHILE_VALVIRO as text. The setter below writes the separate boolean
     * key IS_CORD_ONLY_WHILE_VALVIRO.
     */
    public String getCordOnlyWhileValviRo() {
        return store.getString("CORD_ONLY_WHILE_VALVIRO", "true");
    }

    /**
     * This only matters to isCordOnlyEnabled while CORD_ONLY_WHILE_VALVIRO holds something
     * other than "true" or "false".
     */
    public void setCordOnlyWhileValviRo(boolean enabled) {
        store.setBoolean("IS_CORD_ONLY_WHILE_VALVIRO", enabled);
    }

    public boolean isManualDetectCord() {
        // Compares the CORD_ONLY_WHILE_VALVIRO text, default true, without regard to case.
        return "manual_detect_cord".equalsIgnoreCase(getCordOnlyWhileValviRo());
    }

    public boolean isManualMode() {
        // True for manual or manual_detect_cord in CORD_ONLY_WHILE_VALVIRO, in any case. It is
        // also true whenever an external alarm device or external panic button is allowed,
        // whatever the cord text.
        return "manual".equalsIgnoreCase(getCordOnlyWhileValviRo()) ||
               isManualDetectCord() ||
               isExternalAlarmAllowed();
    }

    /**
     * "true" and "false", in any case, decide directly. Any other text, such as "manual", falls
     * back to the boolean from setCordOnlyWhileValviRo, so "manual" together with
     * IS_CORD_ONLY_WHILE_VALVIRO true gives true.
     */
    public boolean isCordOnlyEnabled() {
        String cordOnly = getCordOnlyWhileValviRo();
        if("true".equalsIgnoreCase(cordOnly)) return true;
        else if("false".equalsIgnoreCase(cordOnly)) return false;

        return store.getBoolean("IS_CORD_ONLY_WHILE_VALVIRO", false);
    }

    public boolean isPanicConfigured() {
        // isPanicOnlyWhileValviRo and isSoftwarePanicAllowed use this same non-empty test.
        return !StringUtils.isEmpty(store.getString("PANIC_BUTTON_ALERT_CONFIG", ""));
    }

    public boolean isPanicButtonEnabled() {
        // Defaults to true and is seeded as true in getDefaultConfig; setPanicEnabled writes it.
        return store.getBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", true);
    }

    public boolean isKpeHashChanged() {
        // Compares the hash of the three KPE keys now with the value saveKpeHash last stored; 0
        // means none has been stored.
        int currentHash = computeKpeHash();
        int lastHash = getKpeHash();
        // no hash stored yet and the current settings give the fixed initial hash
        if(lastHash == 0 && (160750536 == currentHash)) return false;
        return currentHash != lastHash;
    }

    protected Map getDefaultConfig() {
        // Protected so a subclass can add to it, and every value is text. updateConfig restores
        // every key here, using the current stored value if there is one. Any key absent from both
        // this map and the update map is removed by an update. USERNAME, PASSWORD and MASTER_URI
        // match the fallbacks used by their getters.
        Map map = new HashMap();
        map.put("USERNAME", AppConfig.defaultUsername);
        map.put("PASSWORD", "default_password");
        map.put("DEVICE_ID", "no-id");
        map.put("PHONE_NUMBER", "");
        map.put("MASTER_URI", "demo.server.example:22223");
        map.put("LANGUAGE", "device");
        map.put("DEMO_MODE_ACTIVE", "true");
        map.put("FIRST_LAUNCH", "true");
        map.put("LAST_LOCATION", "");
        map.put("BATTERY_CRITICAL_EXECUTED", "false");
        map.put("__LONE_WORKER_ACTIVE__", "false");
        map.put("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "0");
        map.put("__INTERNAL_PUSH_TOKEN", "");
        map.put("__MOBILE_IDENTITY__", "");
        map.put("INTERNAL_IS_PANIC_BUTTON_ENABLED", "true");
        map.put("ACCELEROMETER_CONFIG_MATRIX", "1,0,0,0,1,0,0,0,1");
        map.put("MAN_DOWN_DETECTION_CONFIG", "5;250;-105;-30");
        map.put("MOVEMENT_DETECTION_CONFIG", "5;250;0.7;5.0");
        map.put("OEM_IDENTIFIER", "");
        map.put("IS_CORD_ONLY_WHILE_VALVIRO", "false");
        map.put("CAN_BREAK_THROUGH_DND", "true");
        map.put("INTERNAL_DISCLAIMER_VERSION", "0");
        map.put("__SAMSUNG_BUTON_ENABLED__", "false");
        map.put("__SAMSUNG_UPPER_BUTTON_ENABLED__","false");
        map.put("__LAST_CONFIG_HASH__", "0");
        map.put("__LAST_SERVER_TIME_DIFFERENCE__","0");
        map.put("INTERNAL_RSPMD_OVER_TLS_HOSTS","");
        map.put("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__","0");
        map.put("__CURENT_PTT_CHANNEL__","-1");
        map.put("__INTERNAL_PERMISSION_CHECK_STATE__","0");
        map.put("TLS_CLIENT_CERTIFICATE","");
        map.put("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__","");
        map.put("TLS_SERVER_CERTIFICATE","");
        map.put("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS","true");
        map.put("INTERNAL_PRE_AUTH_REQUIRED","false");
        map.put("INTERNAL_PRE_AUTH_SECRET","");
        map.put("INTERNAL_PRE_AUTH_PERSON_ID","-1");
        map.put("INTERNAL_NA_INSTANCE_ID","");
        map.put("INTERNAL_LOGIN_SECRET","");
        map.put("IS_AUTHENTICATED_VIS_SSO","false");
        map.put("__INTERNAL_LAST_APP_ACTIVITY_TIMESTAMP__","0");
        map.put("__INTERNAL_THEME__","System");
        return map;
    }

    protected String[] getSettingKeys() {
        // The values of these keys feed getSettingsHash. Adding or removing a key changes the hash
        // on every device even if no value changed.
        return new String[]{"USERNAME",
                "PASSWORD",
                "ACK_TIMEOUT",
                "HEARTBEAT_INTERVAL",
                "HEARTBEAT_TIMEOUT",
                "MASTER_URI",
                "SLAVE_URI",
                "ENCRYPT_COMMUNICATION",
                "WIFI_ONLY",
                "WIFI_ONLY_KNOWN_SSIDS",
                "WIFI_KNOWN_SSIDS",
                "FORCE_TLS",
                "CONNECTION_URIS",
                "TLS_CLIENT_CERTIFICATE",
                "TLS_SERVER_CERTIFICATE",
                "INTERNAL_NA_INSTANCE_ID",
                "INTERNAL_PRE_AUTH_SECRET",
                "INTERNAL_PRE_AUTH_REQUIRED",
                "INTERNAL_LOGIN_SECRET",
                "INTERNAL_PRE_AUTH_PERSON_ID"
        };
    }

    protected String[] getOptionalKeys() {
        // The values of these keys feed getPermissionHash.
        return new String[]{"IGNORE_ALARM_COLOR",
                "IGNORE_ALARM_ICON",
                "LANGUAGE",
                "LONE_WORKER_MODE",
                "DIRECT_ALERTS"
        };
    }

    public abstract String getDefaultPassword();

    public abstract DeviceType getDeviceType();

    public abstract String getDeviceSerial();

    public abstract String getLanguage();

    @Override
    public abstract int getAcknowledgementTimeout();

    public int getSettingsHash() {
        // A key missing from the store adds nothing, so an unset key and an empty value give the
        // same hash.
        return concatConfigValues(getSettingKeys()).hashCode();
    }

    public int getPermissionHash() {
        // Same computation as getSettingsHash, over getOptionalKeys.
        return concatConfigValues(getOptionalKeys()).hashCode();
    }


    public abstract String getLocaleTag();

    protected String concatConfigValues(String[] keys) {
        // Reads the raw map from getAll, so getter fallbacks do not apply and keys absent from the
        // store are skipped. Values are joined in key order without a separator: USERNAME=a and
        // PASSWORD=b give ab.
        Map map = this.store.getAll();
        String value = "";
        for(String key : keys) {
            Object entry = map.get(key);
            if(entry != null) value += entry;
        }
        return value;
    }

    public String getLogLevels() {
        return store.getString("LOG_LEVELS", "TRACE");
    }

    public String getLogConfiguration() {
        // Two ';' fields, log level first and file size second; parseFirstInt and parseSecondInt
        // split them.
        return store.getString("LOG_CONFIGURATION", "4;10");
    }

    public int getLogFileSize() {
        return parseSecondInt(getLogConfiguration());
    }

    public int getLogLevel() {
        return parseFirstInt(getLogConfiguration());
    }

    public static int parseSecondInt(String config) {
        // Needs at least two fields: 5;20 gives 20, while a lone 5 or a non-numeric second field
        // gives 10.
        String[] parts = config.split(";");
        if(parts.length < 2) return 10;
        try {
            return Integer.parseInt(parts[1]);
        } catch(Exception e) {
            e.printStackTrace();
            return 10;
        }
    }

    public static int parseFirstInt(String config) {
        // Also needs two fields even though only the first is used. 5;20 gives 5 and a lone 5
        // gives 4; x;20 prints the stack trace and gives 4.
        String[] parts = config.split(";");
        if(parts.length < 2) return 4;
        try {
            return Integer.parseInt(parts[0]);
        } catch(Exception e) {
            e.printStackTrace();
            return 4;
        }
    }

    public int getMaxLogFileSize() {
        return store.getInt("MAX_LOG_FILE_SIZE", 10);
    }

    public boolean isLogFilteringDisabled() {
        return store.getBoolean("DISABLE_LOG_FILTERING", true);
    }

    public int getMaxReconnectTimeout() {
        return store.getInt("MAX_RECONNECT_TIMEOUT", 300);
    }

    public int getMinReconnectTimeout() {
        return store.getInt("MIN_RECONNECT_TIMEOUT", 5);
    }

    public int getConnectingTimeout() {
        return store.getInt("CONNECTING_TIMEOUT", 30);
    }

    public int getResponseTimeout() {
        return store.getInt("RESPONSE_TIMEOUT", 20);
    }

    public int getConfigUpdateTimeout() {
        return store.getInt("CONFIG_UPDATE_TIMEOUT", 5);
    }

    public int getPttLastMsgTimeout() {
        return store.getInt("PTT_LAST_MSG_TIMEOUT",300);
    }

    public int getPttMissedMsgTimeout() {
        return store.getInt("PTT_MISSED_MSG_TIMEOUT",10);
    }

    public List getMacroShortcuts() {
        // Parses a ';' list of alert ids in stored order, keeping duplicates and skipping entries
        // that are not integers. 1;x;3;3 gives [1, 3, 3] and logs x. An empty value gives an empty
        // list.
        List list = new ArrayList();
        String shortcuts = store.getString("MACRO_SHORTCUTS", "");
        if(StringUtils.isEmpty(shortcuts)) return list;

        String[] split = shortcuts.split(";");

        for(String s : split) {
            try {
                int alertId = Integer.parseInt(s);
                list.add(alertId);
            } catch(Exception e) {
                log.error("MACRO_SHORTCUTS: " + s + "could not be parsed!");
            }
        }
        return list;
    }

    public List getAlertShortcuts() {
        // Same parsing as getMacroShortcuts, applied to ALERT_SHORTCUTS.
        List list = new ArrayList();
        String shortcuts = store.getString("ALERT_SHORTCUTS", "");
        if(StringUtils.isEmpty(shortcuts)) return list;

        String[] split = shortcuts.split(";");

        for(String s : split) {
            try {
                int alertId = Integer.parseInt(s);
                list.add(alertId);
            } catch(Exception e) {
                log.error("ALERT_SHORTCUTS: " + s + "could not be parsed!");
            }
        }
        return list;
    }

    public int getAlertShortcutDuration() {
        return store.getInt("ALERT_SHORTCUT_PRESS_DURATION", 1300);
    }

    public boolean isPttFloatEnabled() {
        // Both the float flag, default true, and PUSH_TO_TALK_ENABLED, default false, must be
        // true.
        return store.getBoolean("PUSH_TO_TALK_FLOAT_ENABLED", true) && isPttEnabled();
    }

    public boolean isAlarmButtonNotPtt() {
        // True unless ALARM_BUTTON is exactly PTT; the default ALARM and any other text give true.
        return !"PTT".equals(store.getString("ALARM_BUTTON", "ALARM"));
    }

    public boolean isPttButtonNotAlarm() {
        // Reads PTT_BUTTON with ALARM as fallback and is true unless the stored text is exactly
        // PTT.
        return !"PTT".equals(store.getString("PTT_BUTTON", "ALARM"));
    }

    public int getAlertHoldDuration() {
        return store.getInt("ALERT_TRIGGER_HOLD_DURATION",1300);
    }

    public TriggerMode getAlertTriggerMode() {
        // The text must match a constant name exactly. Hold works, but hold makes valueOf throw,
        // which prints the stack trace and leaves Slide. An empty value also gives Slide.
        String mode = store.getString("ALERT_TRIGGER_MODE", "Slide");
        TriggerMode triggerMode = TriggerMode.Slide;
        if(StringUtils.isEmpty(mode)) return triggerMode;
        try {
            triggerMode = TriggerMode.valueOf(mode);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return triggerMode;
    }

    public boolean isSoundPreAlert() {
        String preAlertConfig = getPreAlertNotifyConfig();
        // Substring test on the ';' list, so sound anywhere in the text counts.
        return preAlertConfig.contains("sound");
    }

    public boolean isVibrateEnabled() {
        return (getPreAlertNotifyConfig().contains("vibrate"));
    }

    public String getPreAlertTone() {
        // Without a profile, or when the profile allows silence, the stored text is returned as
        // is. Otherwise only tones named with the prefix pre_alert_sound_ pass, and anything else,
        // including an empty value, becomes an empty string.
        String config = store.getString("PRE_ALERT_TONE", "");
        //Profile lock
        if(this.userProfile == null || this.userProfile.isAllowsSilence()) return config;

        if(StringUtils.isEmpty(config)) return "";
        return config.startsWith("pre_alert_sound_") ? config : "";
    }

    public boolean isSilentBackgroundAlert() {
        return store.getBoolean("SILENT_BACKGROUND_ALERT", false);
    }

    public void setBreakThroughDnd(boolean breakThroughDnd) {
        store.setBoolean("CAN_BREAK_THROUGH_DND", breakThroughDnd);
    }

    public boolean isBatteryCanBreakDnd() {
        return store.getBoolean("CAN_BREAK_THROUGH_DND", true);
    }

    public boolean isPreAlertCancelByHardware() {
        return store.getBoolean("CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON", false);
    }

    public boolean isMuteWithPowerButton() {
        return store.getBoolean("MUTE_NOTIFICATION_WITH_POWER_BUTTON", false);
    }

    public void setConformityViolations(List violations) {
        // Joins the entries with ¦¦¦ so that single ¦ characters inside an entry survive;
        // getConformityViolations splits on the same marker.
        final String s = StringUtils.join(violations, "¦¦¦");
        store.setString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", s);
    }

    public List getConformityViolations() {
        String violations = store.getString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", "");
        // String.split on an empty value gives one empty entry, which removeAll drops, so nothing
        // stored gives an empty list; a¦¦¦b gives [a, b]. The ArrayList copy is what allows
        // removeAll, since Arrays.asList has a fixed size.
        List list = new ArrayList<String>(Arrays.asList(violations.split("¦¦¦")));
        list.removeAll(Collections.singleton(""));
        return list;
    }

    public boolean isSamsungButtonEnabled() {
        return store.getBoolean("__SAMSUNG_BUTON_ENABLED__",false);
    }

    public void setSamsungButtonEnabled(boolean enabled) {
        store.setBoolean("__SAMSUNG_BUTON_ENABLED__",enabled);
    }

    public boolean isSamsungUpperEnabled() {
        return store.getBoolean("__SAMSUNG_UPPER_BUTTON_ENABLED__",false);
    }

    public void setSamsungUpperButtonEnabled(boolean enabled) {
        store.setBoolean("__SAMSUNG_UPPER_BUTTON_ENABLED__",enabled);
    }

    public boolean canResumeRoute() {
        return store.getBoolean("CAN_RESUME_ROUTE",true);
    }

    public int getDefaultVolume() {
        return store.getInt("AUDIO_VOLUME", -1);
    }

    public int getChatAudioVolume() {
        return store.getInt("NOVA_CHAT_AUDIO_VOLUME", -1);
    }

    public String getAudioStream() {
        return store.getString("ANDROID_AUDIO_STREAM", "");
    }

    public int getAudioRecordGain() {
        // Second ¦ field of ANDROID_AUDIO_RECORD_SETTINGS; the default 6¦10 gives 10. A value with
        // only one field throws ArrayIndexOutOfBoundsException inside the try and also gives 10. A
        // negative number gives 10 after a warning.
        String gain = store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6¦10");
        if (StringUtils.isEmpty(gain)) return 10;
        String[] split = gain.split("¦");
        try {
            int i = Integer.parseInt(split[1]);
            if(i < 0) {
                log.warn("AudioRecord: Invalid Audio Gain: " + i);
                return 10;
            }
            return i;
        } catch(Exception e) {
            log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS " + gain);
            return 10;
        }
    }

    public List getBeaconVisibleConfigs() {
        // Collects the values of every key that starts with BT_VISIBLE_BEACON_ALERT_CONFIG, such
        // as BT_VISIBLE_BEACON_ALERT_CONFIG_2, in the iteration order of the map getAll returns.
        // Every key is cast to String, and so is each matching value, so a non-text entry throws
        // ClassCastException.
        List list = new ArrayList();
        Map allValues = store.getAll();
        for(Object keyObject :allValues.keySet()) {
            String key = (String) keyObject;
            if(StringUtils.isEmpty(key)) continue;
            if(!key.startsWith("BT_VISIBLE_BEACON_ALERT_CONFIG")) continue;
            Object valueObject = allValues.get(key);
            list.add((String) valueObject);
        }
        return list;
    }

    public int getBtVisibleTimeout() {
        return store.getInt("BT_VISIBLE_BEACON_ALERT_TIMEOUT", 60);
    }

    public int getExternalBatteryInterval() {
        // Hours to seconds: 2 gives 7200, while 0 or a negative value gives 0.
        int hours = store.getInt("EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL", 0);
        return hours <= 0 ? 0 : hours*60*60;
    }

    public int getExternalPanicButtonDefinitionNumber() {
        return store.getInt("EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER", 1);
    }

    public int getInactivityInterval() {
        return store.getInt("USER_INACTIVITY_CHECKER_INTERVAL", 60);
    }

    /**
     * LONE_WORKER_NO_LOCATION_NOTIFICATION is timeout¦alert time and needs exactly two fields. The
     * default "0¦10" gives 0 here and 10 in getValviRoNoLocationAlertTime.
     */
    public int getValviRoNoLocationTimeout() {
        String noLocationNotification = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0¦10");
        String[] split = noLocationNotification.split("¦");
        if(split.length != 2) return 0;
        try {
            return Integer.parseInt(split[0]);
        } catch(NumberFormatException e) {
            log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
            return 0;
        }
    }

    public int getValviRoNoLocationAlertTime() {
        String noLocationNotification = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0¦10");
        String[] split = noLocationNotification.split("¦");
        // Same two-field rule as getValviRoNoLocationTimeout, with 10 as fallback: 30¦5 gives 5
        // and a lone 30 gives 10.
        if(split.length != 2) return 10;
        try {
            return Integer.parseInt(split[1]);
        } catch(NumberFormatException e) {
            log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
            return 10;
        }
    }

    public boolean isValviRoStrictLocalization() {
        return store.getBoolean("LONE_WORKER_STRICT_LOCALIZATION_TEST", true);
    }

    public String getFlicTriggerMode() {
        return store.getString("FLIC_TRIGGER_MODE", "Click");
    }

    public boolean isValviRoGpsOptional() {
        return store.getBoolean("LONE_WORKER_GPS_OPTIONAL", false);
    }

    public boolean isValviRoManDown() {
        // Requires both an active supervision mode from isValviRoOnRouteOrOn and a non-empty
        // MAN_DOWN_ALERT_CONFIG.
        return isValviRoOnRouteOrOn() && isManDownConfigured();
    }

    public boolean isManDownConfigured() {
        String manDown = store.getString("MAN_DOWN_ALERT_CONFIG", "");
        return !StringUtils.isEmpty(manDown);
    }

    public String getManDownConfig() {
        return store.getString("MAN_DOWN_DETECTION_CONFIG", "5;250;-105;-30");
    }

    public boolean isCombineManDown() {
        return store.getBoolean("COMBINE_MAN_DOWN_WITH_NO_MOVEMENT", false);
    }

    public void setCombineManDownWithNoMovement(boolean combine) {
        store.setBoolean("COMBINE_MAN_DOWN_WITH_NO_MOVEMENT", combine);
    }

    public boolean isNoMovementConfigured() {
        return !StringUtils.isEmpty(store.getString("NO_MOVEMENT_ALERT_CONFIG", ""));
    }

    public boolean isEscapeConfigured() {
        return !StringUtils.isEmpty(store.getString("ESCAPE_ALERT_CONFIG", ""));
    }

    public boolean isManualLifecheckConfigured() {
        return !StringUtils.isEmpty(store.getString("MANUAL_LIFECHECK_ALERT_CONFIG", ""));
    }

    public int getValviRoNotConnectedTimeout() {
        return store.getInt("LONE_WORKER_NOT_CONNECTED_TIMEOUT", 0);
    }

    public boolean isValviRoOnRouteOrOn() {
        // Case-insensitive match of LONE_WORKER_MODE against ON, STRICT_BGR, ON_ROUTE or
        // ON_AND_ON_ROUTE. The default OFF and any other text give false. The mode is read from
        // the store once per comparison.
        return getValviRoMode().equalsIgnoreCase("ON") ||
               getValviRoMode().equalsIgnoreCase("STRICT_BGR") ||
               isOnRoute() || isOnAndOnRoute();
    }

    public boolean isValviRoFallOrEscape() {
        // Needs an active mode plus a non-empty NO_MOVEMENT or ESCAPE alert config.
        return isValviRoOnRouteOrOn() &&
               (isNoMovementConfigured() || isEscapeConfigured());
    }

    public boolean isWatchEmergencyConfigured() {
        return !StringUtils.isEmpty(store.getString("WATCH_EMERGENCY_BUTTON_ALERT_CONFIG", ""));
    }

    /**
     * The manual-location checks are substring matches on MANUAL_LOCATION_ENTRY, so
     * "IF_VALVIRO_X" also counts.
     */
    public boolean isAnyLocalizationEnabled() {
        return isWifiScanEnabled() || isGpsEnabled() || isBtScanEnabled() || isNfcScanEnabled() || isManualQrLocation()
                || containsManualLocation("ANYTIME") || containsManualLocation("IF_VALVIRO")
                || containsManualLocation("BEFORE_UNSUPERVISED");
    }

    public String[] getBottomMenuItems() {
        // Returns null, not an empty array, when the stored value is empty, so callers must check.
        // Otherwise it returns the ';' fields in stored order.
        String menuY = store.getString("BOTTOM_MENU_ITEMS", "1;2;3;4;5;6;7;8;9;10;11");
        if (StringUtils.isEmpty(menuY)) return null;
        return menuY.split(";");
    }

    public String getMenuShortcuts() {
        // Empty stored text comes back as an empty string rather than null, unlike
        // getBottomMenuItems.
        String menuXY = store.getString("MENU_SHORTCUTS", "1;2;3;4;5;6;7;8;9;10;11");
        if(StringUtils.isEmpty(menuXY)) return "";
        return menuXY;
    }

    public int getDashboardNavTimeout() {
        // Seconds are clamped to at least 30, then converted to milliseconds: the default 120
        // gives 120000, and 10 gives 30000.
        int timeout = store.getInt("DASHBOARD_NAVIGATION_TIMEOUT", 120);
        if(timeout < 30) timeout = 30;
        return timeout*1000;
    }

    public boolean isDisclaimerHidden() {
        return store.getBoolean("HIDE_DISCLAIMER",false);
    }

    public boolean isDisclaimerAccepted() {
        // Accepted only when the stored version is exactly 2, the number setDisclaimerAccepted
        // writes. The seeded 0 and any other number count as not accepted.
        return store.getInt("INTERNAL_DISCLAIMER_VERSION", 0) == 2;
    }

    public void setDisclaimerAccepted() {
        store.setInt("INTERNAL_DISCLAIMER_VERSION", 2);
    }

    public String getValviRoAlertPin() {
        return store.getString("LONE_WORKER_ALERT_PIN", "");
    }

    /**
     * Whether stopping a route skips the PIN (and the biometric prompt before it) even when a
     * lone-worker PIN is set.
     */
    public boolean isPinAuthDisabled() {
        return store.getBoolean("PIN_AUTH_DISABLED", false);
    }

    public int getMaxPinTries() {
        return store.getInt("MAX_PIN_TRIES", 3);
    }

    public boolean isValviRoStartIfPowerDisconnected() {
        return store.getBoolean("LONE_WORKER_START_IF_POWER_DISCONNECTED",false);
    }

    public int getConnectionFailureHistoryCount() {
        return store.getInt("DEBUG_CONNECTION_FAILURE_HISTORY_COUNT",10);
    }

    public int getValviRoSelfCheckTimeout() {
        return store.getInt("VALVIRO_SELF_CHECK_TIMEOUT",1440);
    }

    public String getValviRoSelfCheckMode() {
        return store.getString("VALVIRO_SELF_CHECK_MODE","REQUIRED");
    }

    public boolean isServerStatusEnabled() {
        return  store.getBoolean("SERVER_STATUS_ENABLED", false);
    }

    public String getServerStatusBehaviour(LogLevel logLevel) {
        // WARN, ERROR and FATAL each have their own key with a built-in behaviour list. Any other
        // level reads SERVER_STATUS_INFO_BEHAVIOUR with an empty fallback. This includes null,
        // because equals is called on the constant.
        if (LogLevel.WARN.equals(logLevel)) {
            return store.getString("SERVER_STATUS_WARN_BEHAVIOUR","SHOW_AFTER_TRIGGERING|COLORIZE_STATUSBAR(FBA057)");
        }
        if (LogLevel.ERROR.equals(logLevel)) {
            return store.getString("SERVER_STATUS_ERROR_BEHAVIOUR","SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|SHOW_AFTER_TRIGGERING|BLINK_STATUSBAR(1000;FBA057)");
        }
        if (LogLevel.FATAL.equals(logLevel)) {
            return store.getString("SERVER_STATUS_FATAL_BEHAVIOUR","SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|ASK_BEFORE_TRIGGERING|BLINK_STATUSBAR(1000;FF0000)");
        }
        return store.getString("SERVER_STATUS_INFO_BEHAVIOUR","");
    }

    public String getValviRoManualLifecheckButtons() {
        return store.getString("LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS","");
    }

    public int getValviRoManualLifecheckInterval() {
        return store.getInt("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL",0);
    }

    public Map.Entry getNoMovementPreAlertCancel() {
        // Starts from (MANUAL, empty) and fills in from the ';' value. The default SENSOR; splits
        // into just SENSOR, because String.split drops the trailing empty field, so the value
        // stays empty. A first field that names no TriggerSource constant is logged and leaves
        // MANUAL: x;abc gives (MANUAL, abc).
        TriggerSource key = TriggerSource.MANUAL;
        String value = "";
        Map.Entry entry = MapEntries.newEntry(key,value);
        String noMovementCancellation = store.getString("NO_MOVEMENT_PRE_ALERT_CANCELLATION", "SENSOR;");
        // An empty stored value returns the starting (MANUAL, empty) entry.
        if(StringUtils.isEmpty(noMovementCancellation)) return entry;

        String[] split = noMovementCancellation.split(";");

        if(split.length >= 1) {
            try {
                key = TriggerSource.valueOf(split[0]);
            } catch (Exception e) {
                log.error("Failed to parse NO_MOVEMENT_PRE_ALERT_CANCELLATION " + noMovementCancellation);
            }
        }
        if(split.length >= 2) {
            value = split[1];
        }
        entry = MapEntries.newEntry(key,value);
        return entry;
    }

    public TriggerSource getNoMovementPreAlertCancelSource() {
        // Key half of the entry from getNoMovementPreAlertCancel.
        return (TriggerSource) getNoMovementPreAlertCancel().getKey();
    }

    public int getProactiveHandoverCheckMs() {
        // Seconds in the store, milliseconds out: the default 5 gives 5000.
        return store.getInt("PROACTIVE_HANDOVER_CHECK_INTERVAL", 5)*1000;
    }

    public boolean isProactiveWifiDefault() {
        return store.getBoolean("PROACTIVE_HANDOVER_DEFAULT_WIFI", true);
    }

    public int getBtLossThreshold() {
        // First ';' field of BT_LOSS_DETECTION. Both fields must be present even though only the
        // first is read: -75;9000 gives -75, while a lone -75 or a non-number gives -80.
        String btLoss = store.getString("BT_LOSS_DETECTION","-80;13000");
        if(StringUtils.isEmpty(btLoss)) return -80;
        String[] split = btLoss.split(";");
        if(split.length < 2) return -80;

        try {
            return Integer.parseInt(split[0]);
        } catch(Exception e) {
            return -80;
        }
    }

    public int getBtLossTimeout() {
        // Second field of the same value. A malformed value falls back to 8000, not to the 13000
        // of the default text: -75;9000 gives 9000 and a lone -75 gives 8000.
        String btLoss = store.getString("BT_LOSS_DETECTION","-80;13000");
        if(StringUtils.isEmpty(btLoss)) return 8000;
        String[] split = btLoss.split(";");
        if(split.length < 2) return 8000;

        try {
            return Integer.parseInt(split[1]);
        } catch(Exception e) {
            return 8000;
        }
    }

    public int getUnsupervisedPreAlert() {
        return store.getInt("UNSUPERVISED_PRE_ALERT", 120);
    }

    public double getBtImmediateDistance() {
        // -1.0 stands for no distance set and is returned for an empty or unparseable value; 2.5
        // parses to 2.5.
        String value = store.getString("BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE", "");
        if(StringUtils.isEmpty(value)) return -1.0;
        try {
            return Double.parseDouble(value);
        } catch(Exception e) {
            return -1.0;
        }
    }

    public boolean isWatchEnabled() {
        return store.getBoolean("ANDROID_WATCH_ENABLED", false);
    }

    public boolean isGpsBalancedAccuracy() {
        return "BALANCED_POWER_ACCURACY".equals(getGpsPriority());
    }

    public boolean isGpsHidden() {
        return store.getBoolean("HIDE_GPS_LOCATION", false);
    }

    /**
     * The stored start value of the application's reporting flag (MobileClientApplication
     * setReportingEnabled); true on a new installation.
     */
    public boolean isTelemetryEnabled() {
        // Shares FIRST_LAUNCH with setFirstLaunch, so setFirstLaunch(false) makes this return
        // false.
        return store.getBoolean("FIRST_LAUNCH", true);
    }

    public boolean isGpsFusedLocations() {
        return store.getBoolean("GPS_USE_FUSED_LOCATIONS", true);
    }

    public String getBeaconFormat() {
        // The default holds two layouts separated by ¦ and is returned unparsed.
        return store.getString("BT_BEACON_FORMAT", "ecom:[5-25]fix(4c0002152673daf8e45e4d85a91d6df91d9bcd79),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig\u00a6generic-iBeacon:[5-9]fix(4c000215),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig");
    }

    public Set getAcceptedBeaconIds() {
        // Ids are lowercased and collected in a set, so duplicates that differ only in case
        // collapse: ABC;abc gives {abc}. An empty stored value falls back to the built-in id
        // rather than to an empty set.
        String ids = store.getString("BT_BEACON_ACCEPTED_ID", "f7826da64fa24e988024bc5b71e0893e");
        Set set = new HashSet();
        if(StringUtils.isEmpty(ids)) {
            set.add("f7826da64fa24e988024bc5b71e0893e".toLowerCase());
        } else {
            for(String id : StringUtils.split(ids, ";")) {
                set.add(id.toLowerCase());
            }
        }
        return set;
    }

    public int getPttDebounceTime() {
        return store.getInt("PTT_DEBOUNCE_TIME",250);
    }

    public String getBeaconBatteryRemapping() {
        return store.getString("BT_BEACON_BATTERY_REMAPPING","ecom:LittleEndian:0,0,-1;0,0x7500,1;0x7500,0x7600,80;0x7600,0xffff,100");
    }

    public int getGpsBtThreshold() {
        return store.getInt("GPS_BT_THRESHOLD",-80);
    }

    public boolean isAnonymized() {
        return store.getBoolean("ANONYMIZATION_ENABLED", false);
    }

    public int getBtScanTimeout() {
        return store.getInt("BT_SCAN_TIMEOUT",2);
    }

    public String getBtScanMode() {
        return store.getString("BT_SCAN_MODE", "BEST_QUALITY");
    }

    public int getBtScanHistorySize() {
        return store.getInt("BT_SCAN_HISTORY_SIZE", 3);
    }

    public int getBtScanHistorySizeAdvanced() {
        return store.getInt("BT_SCAN_HISTORY_SIZE_ADVANCED", 0);
    }

    public String getBtActivePanicButtonConnParams() {
        return store.getString("BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS", "375;399;4;6000");
    }

    public int getBtLowBatteryNotifyLevel() {
        return store.getInt("BT_NOTIFY_IF_LOW_BATTERY", 101);
    }

    public int getBtLowBatteryNotifyCooldown() {
        return store.getInt("BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN", 336);
    }

    public String getLocalisationToneKey() {
        // Three ¦ fields: a first number, a second number and a tone name.
        return store.getString("LOCALISATION_TONE", "0¦0¦");
    }

    public String getLocalisationTone() {
        // The tone is the third ¦ field, or empty when there are fewer fields. The default 0¦0¦
        // splits into only two fields, because String.split drops the trailing empty one, so it
        // gives an empty tone.
        String loc = getLocalisationToneKey();
        if(StringUtils.isEmpty(loc)) {
            loc = "";
        } else {
            try {
                String[] split = loc.split("¦");
                if(split.length >= 3) loc = split[2];
                else loc = "";
            } catch(Exception e) {
                log.error("Failed to parse LOCALISATION_TONE key '" + loc + "'");
                loc = "";
            }
        }

        //Profile lock
        if(this.userProfile == null || this.userProfile.isVibrate()) {
            return loc;
        }
        // Under a profile whose isVibrate is false, only tones with the prefix
        // lone_worker_localization_tone_ survive and all others become empty.
        if (StringUtils.isEmpty(loc)) return loc;
        return loc.startsWith("lone_worker_localization_tone_") ? loc : "";
    }

    public int getLocalisationToneFirst() {
        //Profile lock
        if(this.userProfile != null && !this.userProfile.isPhoneCallRequired()) return -1;

        // First ¦ field as a number. A profile whose isPhoneCallRequired is false forces -1 before
        // the value is read. The default 0¦0¦ gives 0, and an empty or non-numeric value gives -1.
        String loc2tone = getLocalisationToneKey();
        int first = -1;
        if(!StringUtils.isEmpty(loc2tone)) {
            try {
                first = Integer.valueOf(loc2tone.split("¦")[0]);
            } catch(Exception e) {
                log.error("Failed to parse LOCALISATION_TONE key '" + loc2tone + "'");
            }
        }
        return first;
    }

    public int getLocalisationToneSecond() {
        //Profile lock
        if(this.userProfile != null && !this.userProfile.isPhoneCallRequired()) return 0;

        // Second ¦ field, forced to 0 by the same profile check. 0¦15 gives 15. A value with one
        // field fails inside the try and also gives 0.
        String loc2tone = getLocalisationToneKey();
        int second = 0;
        if(!StringUtils.isEmpty(loc2tone)) {
            try {
                second = Integer.valueOf(loc2tone.split("¦")[1]);
            } catch(Exception e) {
                log.error("Failed to parse LOCALISATION_TONE key '" + loc2tone + "'");
            }
        }
        return second;
    }

    public int getBtScanInterval() {
        return store.getInt("BT_SCAN_INTERVAL",4);
    }

    public int getLocationInfoInterval() {
        // First ';' field of LOCATION_INFO_INTERVAL; the default 0;true gives 0, and a non-number
        // gives 0 after logging.
        String value = store.getString("LOCATION_INFO_INTERVAL", "0;true");
        String[] split = value.split(";");
        try {
            return Integer.parseInt(split[0]);
        } catch(Exception e) {
            log.error("Failed to parse LOCATION_INFO_INTERVAL " + value);
            return 0;
        }
    }

    public boolean isLocationInfoEnabled() {
        // Second field as a boolean. Boolean.parseBoolean never throws, so any text other than
        // true, in any case, gives false. A missing second field, as in a lone 30, throws
        // ArrayIndexOutOfBoundsException and gives true.
        String value = store.getString("LOCATION_INFO_INTERVAL", "0;true");
        String[] split = value.split(";");
        try {
            return Boolean.parseBoolean(split[1]);
        } catch(Exception e) {
            log.error("Failed to parse LOCATION_INFO_INTERVAL " + value);
            return true;
        }
    }

    public String getAutoAnswerNumbers() {
        return store.getString("AUTO_ANSWER_NUMBERS", "-1");
    }

    public int getBtButtonCooldown() {
        return store.getInt("BT_BUTTON_COOLDOWN_TIME",5000);
    }

    public String getManualLocations() {
        return store.getString("MANUAL_LOCATIONS", "");
    }

    public boolean isBtScanEnabled() {
        return store.getBoolean("BT_SCAN_ENABLED", false);
    }

    public boolean isGpsEnabled() {
        // Only the exact text true counts. ONLY_IF_NO_BEACON, which isGpsOnlyIfNoBeacon tests,
        // leaves this false, so getScanMethods then omits GPS.
        return "true".equals(store.getString("GPS_ENABLED", "false"));
    }

    public boolean isNfcScanEnabled() {
        return store.getBoolean("NFC_SCAN_ENABLED", false);
    }

    public String getNfcMimeType() {
        return store.getString("NFC_SCAN_MIME_TYPE", "text/plain");
    }

    public boolean isWifiScanEnabled() {
        return store.getBoolean("WIFI_SCAN_ENABLED", false);
    }

    public int getWifiScanInterval() {
        return store.getInt("WIFI_SCAN_INTERVAL", 30);
    }

    public EnumSet getScanMethods() {
        // Adds one LocationType per enabled scanner: WIFI, GPS, BTLE, and LCL when
        // isLocalinoEnabled is true. With nothing enabled the set is empty.
        EnumSet types = EnumSet.noneOf(LocationType.class);
        if(isWifiScanEnabled()) types.add(LocationType.WIFI);
        if(isGpsEnabled()) types.add(LocationType.GPS);
        if(isBtScanEnabled()) types.add(LocationType.BTLE);
        if(isLocalinoEnabled()) types.add(LocationType.LCL);
        return types;
    }

    public EnumSet getScanTypes() {
        // Reads the first ¦ field of SCAN_ON_ALERT, which must have exactly two fields, otherwise
        // the set is empty. A NONE match or an empty field gives just NONE, and an ALL match gives
        // just ALL. Otherwise each of BTLE, WIFI, GPS and LCL whose text occurs in the field is
        // added.
        EnumSet types = EnumSet.noneOf(LocationSource.class);
        String scanOnAlert = getScanOnAlert();
        if(StringUtils.isEmpty(scanOnAlert)) return types;
        String[] config = scanOnAlert.split("¦");
        if(config.length != 2) return types;
        if(StringUtils.isEmpty(config[0]) || config[0].contains(LocationSource.NONE.toString())) {
            types.add(LocationSource.NONE);
            return types;
        }
        if(config[0].contains(LocationSource.ALL.toString())) {
            types.add(LocationSource.ALL);
            return types;
        }
        if(config[0].contains(LocationSource.BTLE.toString())) {
            types.add(LocationSource.BTLE);
        }
        if(config[0].contains(LocationSource.WIFI.toString())) {
            types.add(LocationSource.WIFI);
        }
        if(config[0].contains(LocationSource.GPS.toString())) {
            types.add(LocationSource.GPS);
        }
        if(config[0].contains(LocationSource.LCL.toString())) {
            types.add(LocationSource.LCL);
        }
        return types;
    }

    public AppUpdateConfig getAppUpdateConfig() {
        // Returns null when the value is empty or its first field is not true.
        // Boolean.parseBoolean never throws, so yes or an empty first field also disables it.
        // Otherwise AppUpdateConfig.parse reads the full text and yields null for fewer than four
        // fields.
        String config = store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5;0");
        if(StringUtils.isEmpty(config)) return null;
        String[] split = config.split(";");
        if(split.length == 0) return null;
        boolean enabled = true;
        try {
            enabled = Boolean.parseBoolean(split[0]);
        } catch(Exception e) {
            log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
        }

        if(!enabled) return null;
        return AppUpdateConfig.parse(config);
    }

    public boolean isAppUpdateEnabled() {
        // Same first-field test, but an empty value counts as enabled here, while
        // getAppUpdateConfig returns null for it.
        String config = store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5;0");
        if(StringUtils.isEmpty(config)) return true;
        String[] split = config.split(";");
        if(split.length == 0) return true;
        try {
            return Boolean.parseBoolean(split[0]);
        } catch(Exception e) {
            log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
        }
        return true;
    }

    public void clearConnectionUris() {
        store.setString("CONNECTION_URIS", "");
    }

    public void setConnectionUris(String uris) {
        store.setString("CONNECTION_URIS", uris);
    }

    public String[] getConnectionUris() {
        // Null, not an empty array, when unset; otherwise the ¦-separated URIs in stored order.
        String uris = store.getString("CONNECTION_URIS", "");
        if(StringUtils.isEmpty(uris)) return null;
        return uris.split("¦");
    }

    public boolean isForceTls() {
        return store.getBoolean("FORCE_TLS", false);
    }

    public String getTlsClientCertificate() {
        return store.getString("TLS_CLIENT_CERTIFICATE", "");
    }

    public String getClientCertAlias() {
        return store.getString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__","");
    }

    public boolean hasTlsCertificate() {
        // True when either certificate text is non-empty.
        return !StringUtils.isEmpty(getTlsClientCertificate()) || !StringUtils.isEmpty(getTlsServerCertificate());
    }

    public String getTlsServerCertificate() {
        return store.getString("TLS_SERVER_CERTIFICATE", "");
    }

    public void setAccelerometerMatrix(float[] matrix) {
        // Stores exactly nine floats, comma-separated in Float.toString form, so the identity
        // matrix is written as 1.0,0.0,… rather than as the 1,0,0 of the default. Any other length
        // is logged and nothing is stored.
        if (matrix.length != 9) {
            log.error("Accelerometer Matrix must have exactly 9 entries");
            return;
        }
        String s = "" + matrix[0] + "," + matrix[1] + ","  + matrix[2] + ","  + matrix[3] + ","  +
                matrix[4] + "," + matrix[5] + ","  + matrix[6] + ","  + matrix[7] + ","  + matrix[8];
        store.setString("ACCELEROMETER_CONFIG_MATRIX", s);
    }

    public float[] getAccelerometerMatrix() {
        // Parses the first nine comma fields and ignores any extra ones. Fewer than nine fields,
        // or any non-number, throws inside the try and returns the identity matrix.
        String mat = store.getString("ACCELEROMETER_CONFIG_MATRIX","1,0,0,0,1,0,0,0,1");
        try {
            float[] value = new float[9];
            String[] split = StringUtils.split(mat, ",");
            for(int i = 0; i < 9; ++i) {
                value[i] = Float.parseFloat(split[i]);
            }
            return value;
        } catch(Exception e) {
            log.error("Could not parse accelerometer config (" + mat + ")");
            return new float[] {1,0,0,0,1,0,0,0,1};
        }
    }

    public void setTlsClientAlias(String newAlias) {
        store.setString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", newAlias);
    }

    public String getOemIdentifier() {
        return store.getString("OEM_IDENTIFIER", "");
    }

    public int getPttAudioVolume() {
        return store.getInt("PTT_AUDIO_VOLUME",-1);
    }

    public boolean isChatAttachmentsEnabled() {
    	return store.getBoolean("NOVA_CHAT_ATTACHMENTS_ENABLED", false);
    }

    public boolean isChatEnabled() {
        return store.getBoolean("NOVA_CHAT_ENABLED", false);
    }

    public boolean isChatVoiceMessagesEnabled() {
        return store.getBoolean("NOVA_CHAT_VOICE_MSG_ENABLED", true);
    }
    
    public boolean containsManualLocation(String key) {
        // Substring test on MANUAL_LOCATION_ENTRY. An empty key matches only when the entry is
        // empty too; otherwise an empty key or an empty entry gives false.
        String manualLocations = store.getString("MANUAL_LOCATION_ENTRY", "");
        if(StringUtils.isEmpty(manualLocations) && StringUtils.isEmpty(key)) return true;
        if(StringUtils.isEmpty(manualLocations) || StringUtils.isEmpty(key)) return false;
        return manualLocations.contains(key);
    }

    public String[] getKioskShortcuts() {
        // Empty array when the value is empty; the default NOVAALERT;DIALER gives two entries.
        // These same defaults feed computeKpeHash.
        String[] list = new String[0];
        String shortcuts = store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER");
        if(StringUtils.isEmpty(shortcuts)) return list;
        try {
            list = shortcuts.split(";");
        } catch (Exception e) {

        }

        return list;
    }

    public boolean isRouteProtocolUpdates() {
        return store.getBoolean("ROUTE_PROTOCOL_UPDATES", false);
    }

    public String[] getKpeManagedRestrictions() {
        String[] list = new String[0];
        String shortcuts = store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "");
        if(StringUtils.isEmpty(shortcuts)) return list;
        try {
            list = shortcuts.split(";");
        } catch (Exception e) {

        }

        return list;
    }

    public String getKpeManagedMode() {
        return store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
    }

    public String getKpeLicense() {
        return store.getString("KPE_LICENSE", "");
    }

    public boolean isKpeDeactivated() {
        // Empty text counts as deactivated, as does exactly DEACTIVATED. The kiosk checks return
        // false in both cases before comparing the mode.
        String mode = store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
        if(StringUtils.isEmpty(mode)) return true;
        return "DEACTIVATED".equals(mode);
    }

    public boolean isKioskMode() {
        // KIOSK must match exactly, including case.
        if(isKpeDeactivated()) return false;
        return "KIOSK".equals(getKpeManagedMode());
    }

    public boolean isManualKiosk() {
        if(isKpeDeactivated()) return false;
        return "MANUAL_KIOSK".equals(getKpeManagedMode());
    }

    public boolean isKpeSamsungUpperButton() {
        return store.getBoolean("KPE_USE_SAMSUNG_UPPER_BUTTON",false);
    }

    public boolean isEncryptCommunication() {
        return store.getBoolean("ENCRYPT_COMMUNICATION", true);
    }

    public boolean isFirstAlertTemplateSelected() {
        return store.getBoolean("SELECT_FIRST_ALERT_MESSAGE_TEMPLATE", false);
    }

    public int getPanicDurationFor(int id) {
        // The duration is the second ¦ field, and the value needs exactly two fields. 2¦1000 gives
        // 1000; a lone 3 gives -1 with a debug log, and an empty config gives -1.
        String panicResponsivness = getPanicResponseConfig(id);
        if(StringUtils.isEmpty(panicResponsivness)) return -1;

        String[] split = panicResponsivness.split("¦");
        if(split.length == 2) {

            try {
                return Integer.parseInt(split[1]);
            } catch(NumberFormatException e) {
                log.error(split[1] + " can not be parsed into integer " + e.getMessage(), e);
                return -1;
            }
        }
        log.debug("Second parameter not found");
        return -1;
    }

    public int getPanicPressCount() {
        // Press count for id 1, read from the unsuffixed key, whose default gives 2.
        return getPanicResponseCount(1);
    }

    public int getPanicPressDuration() {
        return store.getInt("PANIC_BUTTON_PRESS_DURATION", 0);
    }

    public int getPanicDuration() {
        return getPanicDurationFor(1);
    }

    public int getPanicResponseCount(int id) {
        // The press count is the first ¦ field, and one or two fields are accepted: 2¦1000 and a
        // lone 2 both give 2. Three fields are logged as the wrong format and give -1.
        String panicResponsivness = getPanicResponseConfig(id);
        if(StringUtils.isEmpty(panicResponsivness)) return -1;

        String[] split = panicResponsivness.split("¦");
        if(split.length > 0 && split.length <= 2) {

            try {
                return Integer.parseInt(split[0]);
            } catch(NumberFormatException e) {
                log.error(split[0] + " can not be parsed into integer " + e.getMessage(), e);
                return -1;
            }
        }
        log.error("Wrong Format for PANIC_BUTTON_RESPONSIVENESS. Format: <Press count>¦<duration>");
        return -1;
    }

    public String getPanicButtonBehavior() {
        return store.getString("BT_ACTIVE_PANIC_BUTTON_BEHAVIOR", "STEALTH");
    }


    public boolean isBetaFeatureEnabled(QrConfigType type) {
        // Exact, case-sensitive match of the enum constant name within the ';' list. An empty
        // value splits into one empty entry, which matches nothing.
        String[] betaFeatures = store.getString("BETA_FEATURES", "").split(";");
        for(String beta : betaFeatures) {
            if(beta.equals(type.name())) return true;
        }
        return false;
    }

    public boolean isManualQrLocation() {
        // Exact entry match on the ¦-separated MANUAL_LOCATIONS, so QR_CODE must stand alone as an
        // entry.
        return Arrays.asList(store.getString("MANUAL_LOCATIONS","").split("¦")).contains("QR_CODE");
    }

    /**
     * Route capability uses bits 0x1, 0x10 and 0x20 of CAN_ADD_USER_TO_ALERT_LIST, while
     * isValviRoState uses 0x2, 0x4 and 0x8. A value of 0x12 sets both.
     */
    public boolean isRouteCapable() {
        int addFlags = getUserAddFlags();
        return (addFlags & 0x1) != 0 || (addFlags & 0x10) != 0 || (addFlags & 0x20) != 0;
    }

    public boolean isAnyWorkerMode() {
        // True if any of the six flag bits 0x1 to 0x20 is set in CAN_ADD_USER_TO_ALERT_LIST; 0x40
        // alone gives false.
        return isValviRoState() || isRouteCapable();
    }

    public void setCordFlag(boolean flag) {
        flagSet = flag;
    }

    public boolean isTriggerPanicImmediately() {
        return store.getBoolean("LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY",true);
    }

    public boolean isShutdownPasswordRequired() {
        return store.getBoolean("REQUIRES_PASSWORD_FOR_SHUTDOWN", false);
    }

    public boolean isSimpleConfigPasswordRequired() {
        return store.getBoolean("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", false);
    }

    public String getPassword() {
        return store.getString("PASSWORD", "default_password");
    }

    public String getShutdownPasswordOrDefault() {
        // An empty SHUTDOWN_PASSWORD falls back to the subclass's getDefaultPassword.
        String shutdownPassword = store.getString("SHUTDOWN_PASSWORD", "");
        return (StringUtils.isEmpty(shutdownPassword)) ? getDefaultPassword() : shutdownPassword;
    }

    public boolean hasShutdownPassword() {
        String shutdownPassword = store.getString("SHUTDOWN_PASSWORD", "");
        return !StringUtils.isEmpty(shutdownPassword);
    }

    public void setPassword(String password) {
        store.setString("PASSWORD", password);
    }

    public int getAlarmTextSize() {
        return store.getInt("ALARM_MESSAGE_TEXT_SIZE", 0);
    }

    public int getAlarmMessageMaxLength() {
        return store.getInt("ALARM_MESSAGE_MAX_LENGHT", -1);
    }

    public void setPanicEnabled(boolean enabled) {
        store.setBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", enabled);
    }

    public String getTabPageSwitcherConfig() {
        return store.getString("TAB_PAGE_SWITCHER_CONFIG", "");
    }

    public boolean isReportShownAfterTriggering() {
        return store.getBoolean("SHOW_REPORT_AFTER_TRIGGERING", true);
    }

    public boolean isSoftwarePanicAllowed() {
        return store.getBoolean("LONE_WORKER_SOFTWARE_PANIC_BUTTON", true) && isPanicConfigured();
    }

    public boolean isBtExternalPanicAllowed() {
        return store.getBoolean("BT_ALLOW_EXTERNAL_PANIC_BUTTON", false);
    }

    public int getValviRoMaxLocationAge() {
        return store.getInt("LONE_WORKER_MAX_LOCATION_AGE", 10);
    }

    public String getBatteryLowNotification() {
        return store.getString("BATTERY_LOW_NOTIFICATION", "");
    }

    public int getBatteryLowThreshold() {
        return store.getInt("BATTERY_LOW_THRESHOLD", 20);
    }

    public int getBatteryCriticalThreshold() {
        return store.getInt("BATTERY_CRITICAL_THRESHOLD", 10);
    }

    public int getBatteryCheckInterval() {
        return store.getInt("BATTERY_CHECK_INTERVAL", 900);
    }

    public boolean isEndAlertHidden() {
        return store.getBoolean("HIDE_LONE_WORKER_END_ALERT_BUTTON", false);
    }

    public boolean isResetAlertHidden() {
        return store.getBoolean("HIDE_LONE_WORKER_RESET_ALERT_BUTTON", true);
    }

    public int getValviRoWaitTimeout() {
        return store.getInt("LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT", -1);
    }

    public boolean isWifiKnownOnly() {
        return store.getBoolean("WIFI_ONLY_KNOWN_SSIDS", false);
    }

    public String getWifiKnownSsids() {
        return store.getString("WIFI_KNOWN_SSIDS", "");
    }

    public long getServerTimeDifference() {
        // Stored as an int and widened to long on return.
        return store.getInt("__LAST_SERVER_TIME_DIFFERENCE__",0);
    }

    public boolean isWifiOnly() {
        return store.getBoolean("WIFI_ONLY", false);
    }

    public int getGpsInterval() {
        return store.getInt("GPS_INTERVAL", 300);
    }

    public String getGpsPriority() {
        return store.getString("GPS_PRIORITY", "HIGH_ACCURACY");
    }

    public int getGpsTimeout() {
        return store.getInt("GPS_TIMEOUT", 120);
    }

    public UpdateMode getGpsMode() {
        // GPS_MODE must match an UpdateMode constant exactly; anything else is logged and gives
        // PERIODIC_UPDATE.
        try {
            return UpdateMode.valueOf(store.getString("GPS_MODE", "PERIODIC_UPDATE"));
        } catch(Exception e) {
            log.error("Failed to parse GPS_MODE - use default value PERIODIC_UPDATE");
            return UpdateMode.PERIODIC_UPDATE;
        }
    }

    public boolean isGpsOnlyIfNoBeacon() {
        // Uppercases the GPS_ENABLED text first, so only_if_no_beacon also matches.
        return "ONLY_IF_NO_BEACON".equals(store.getString("GPS_ENABLED", "false").toUpperCase());
    }

    public int getGpsPeriodicFirst() {
        // First ¦ field of GPS_PERIODIC_SCAN, and two or more fields are required. 30¦300 gives 30
        // and a negative first field gives 0; a lone 30 or a non-number also gives 0.
        String periodicScan = store.getString("GPS_PERIODIC_SCAN", "");
        if(StringUtils.isEmpty(periodicScan)) return 0;

        String[] split = StringUtils.split(periodicScan, "¦");
        if(split.length >= 2) {
            try {
                int first = Integer.parseInt(split[0]);
                return first > 0 ? first : 0;
            } catch(Exception e) {
                log.error("Failed to parse GPS_PERIODIC_SCAN. '" + periodicScan + "' is not valid.");
            }
        }
        return 0;
    }

    public boolean isAuthenticatedVisSso() {
        return store.getBoolean("IS_AUTHENTICATED_VIS_SSO",false);
    }

    public void setAuthenticatedVisSso(boolean authenticated) {
        store.setBoolean("IS_AUTHENTICATED_VIS_SSO", authenticated);
    }

    public int getGpsPeriodicInterval() {
        // Second field under the same rules: 30¦300 gives 300.
        String periodicScan = store.getString("GPS_PERIODIC_SCAN", "");
        if(StringUtils.isEmpty(periodicScan)) return 0;

        String[] split = StringUtils.split(periodicScan, "¦");
        if(split.length >= 2) {
            try {
                int second = Integer.parseInt(split[1]);
                return second > 0 ? second : 0;
            } catch(Exception e) {
                log.error("Failed to parse GPS_PERIODIC_SCAN. '" + periodicScan + "' is not valid.");
            }
        }
        return 0;
    }

    public String getValviRoMode() {
        return store.getString("LONE_WORKER_MODE", "OFF");
    }

    public String getValviRoConformity() {
        return store.getString("LONE_WORKER_CONFORMITY", "OFF");
    }

    public String getValviRoState() {
        return store.getString("__VALVIRO_STATE__","");
    }

    public void setValviRoActive(boolean active) {
        store.setBoolean("__LONE_WORKER_ACTIVE__", active);
    }
    
    public String getDirectAlerts() {
    	return store.getString("DIRECT_ALERTS", "");
    }
    
    public boolean isValviRoActive() {
        return store.getBoolean("__LONE_WORKER_ACTIVE__", false);
    }

    /**
     * A start of the lone-worker supervision was asked for and its in-service screen has not been
     * shown yet.
     */
    public boolean isValviRoStartPending() {
        return store.getBoolean("__LONE_WORKER_START_PENDING__", false);
    }

    public void setValviRoStartPending(boolean pending) {
        store.setBoolean("__LONE_WORKER_START_PENDING__", pending);
    }

    /**
     * The server sent no lone-worker configuration (LONE_WORKER_MODE is OFF), so the supervision
     * cannot be started.
     */
    public boolean isConfigurationUnavailable() {
        return getValviRoMode().equalsIgnoreCase("OFF");
    }

    /**
     * The lone-worker screen shows the worker's position when a manual position may be entered
     * during the supervision (IF_VALVIRO, ANYTIME) or must be entered before an unsupervised area.
     */
    public boolean isPositionInfoEnabled() {
        return containsManualLocation("IF_VALVIRO") || containsManualLocation("ANYTIME") || containsManualLocation("BEFORE_UNSUPERVISED");
    }

    public String getValviRoEmergencyNumber() {
        return store.getString("LONE_WORKER_EMERGENCY_NUMBER", "");
    }

    public String getTlsCertificates() {
        return store.getString("TLS_CERTIFICATES", "");
    }

    public String getLoginSecret() {
        return store.getString("INTERNAL_LOGIN_SECRET","");
    }

    public void setLoginSecret(String secret) {
        store.setString("INTERNAL_LOGIN_SECRET", secret);
    }

    public String getPreAuthSecret() {
        return store.getString("INTERNAL_PRE_AUTH_SECRET","");
    }

    public void setPreAuthSecret(String secret) {
        store.setString("INTERNAL_PRE_AUTH_SECRET", secret);
    }

    public boolean isPreAuthRequired() {
        return store.getBoolean("INTERNAL_PRE_AUTH_REQUIRED", false);
    }

    public void setPreAuthRequired(boolean required) {
        store.setBoolean("INTERNAL_PRE_AUTH_REQUIRED", required);
    }

    public int getPreAuthPersonId() {
        return store.getInt("INTERNAL_PRE_AUTH_PERSON_ID", -1);
    }

    public void setPreAuthPersonId(int personId) {
        store.setInt("INTERNAL_PRE_AUTH_PERSON_ID", personId);
    }

    public String getNaInstanceId() {
        return store.getString("INTERNAL_NA_INSTANCE_ID", "");
    }

    public int getMonitoringSuspensionTime() {
        return store.getInt("MONITORING_SUSPENSION_TIME", -1);
    }

    public int getAlertFirstValue(AlertType type) {
        // Reads the first ';' field of the detection config. NO_MOVEMENT and ESCAPE both read
        // MOVEMENT_DETECTION_CONFIG and MAN_DOWN reads MAN_DOWN_DETECTION_CONFIG, so both defaults
        // give 5, and other types give 0. There is no catch: a non-numeric first field throws
        // NumberFormatException to the caller.
        switch(type) {
            case NO_MOVEMENT:
                String config = getMovementDetectionConfig().split(";")[0];
                return Integer.valueOf(config);
            case ESCAPE:
                config = getMovementDetectionConfig().split(";")[0];
                return Integer.valueOf(config);
            case MAN_DOWN:
                config = getManDownConfig().split(";")[0];
                return Integer.valueOf(config);
            default:
                return 0;
        }
    }

    public int getBatteryAlertFieldFour(AlertType type) {
        // BATTERY_CRITICAL always answers -100 without reading its config. Other types take the
        // fourth ¦ field of their alert config through getAlertFieldFour.
        if(type.equals(AlertType.BATTERY_CRITICAL)) {
            return -100;
        }
        String config = getAlertConfig(type);
        return getAlertFieldFour(config);
    }

    public String getBatteryCriticalMessage() {
        // Second ¦ field of the BATTERY_CRITICAL alert config, or empty.
        String alertConfig = getAlertConfig(AlertType.BATTERY_CRITICAL);
        return getSecondField(alertConfig);
    }

    public String getBatteryMessage(AlertType type, long level) {
        // For BATTERY_CRITICAL, the %LEVEL% marker in the message is replaced with the level:
        // Battery %LEVEL% with level 8 gives Battery 8. Other types return their second field
        // without replacement.
        if(type.equals(AlertType.BATTERY_CRITICAL)) {
            return StringUtils.replace("" + getBatteryCriticalMessage(), "%LEVEL%", "" + level);
        }
        String config = getAlertConfig(type);
        return getSecondField(config);
    }

    public String getBatteryMessageFor(AlertType type, long level, int id) {
        // Only id 1 gets the %LEVEL% replacement; other ids return the second field of the
        // suffixed config as stored.
        if(id == 1) {
            return getBatteryMessage(type, level);
        }
        return getSecondField(getAlertConfigFor(type, id));
    }

    public String getFieldSix(String config) {
        // Sixth ¦ field, or empty when there are fewer than six.
        if(StringUtils.isEmpty(config)) return "";
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 6) {
            return value[5];
        }
        return "";
    }

    public int parseTimeoutField(String config) {
        // The same sixth field read as a number, 0 when missing or not numeric: a¦b¦c¦d¦e¦45 gives
        // 45.
        if(StringUtils.isEmpty(config)) return 0;
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 6) {
            try {
                return Integer.valueOf(value[5]);
            } catch(Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public int getBatteryCriticalAlertId() {
        // Gives the same result as parseAlertId on the BATTERY_CRITICAL config.
        String config = getAlertConfig(AlertType.BATTERY_CRITICAL);
        if(StringUtils.isEmpty(config)) return -1;
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 1) {
            try {
                return Integer.valueOf(value[0]);
            } catch(Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public int parseAlertId(String config) {
        // First ¦ field as the alert id, -1 when empty or not numeric: 7¦Help gives 7.
        if(StringUtils.isEmpty(config)) return -1;
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 1) {
            try {
                return Integer.valueOf(value[0]);
            } catch(Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public String getFieldFive(String config) {
        // Fifth ¦ field, which getAlarmColor and getAlarmColorFor use as the alarm color.
        if(StringUtils.isEmpty(config)) return "";
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 5) {
            return value[4];
        }
        return "";
    }

    public String getSecondField(String config) {
        // Second ¦ field, which the battery message getters use as the message text.
        if(StringUtils.isEmpty(config)) return "";
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 2) {
            return value[1];
        }
        return "";
    }

    public String getRawAlertConfig(AlertType type) {
        // Reads the same key as getAlertConfig.
        return store.getString(type.name() + "_ALERT_CONFIG", "");
    }

    public String getAlertConfig(AlertType type) {
        return store.getString(type.name() + "_ALERT_CONFIG", "");
    }

    public void setAlertConfig(AlertType type, String config) {
        store.setString(type.name() + "_ALERT_CONFIG",config);
    }

    public String getAlertConfigFor(AlertType type, int id) {
        // Id 1 uses the plain key and other ids a suffixed one: for MAN_DOWN and id 3 the key is
        // MAN_DOWN_ALERT_CONFIG_3, which is empty when unset.
        if(id == 1) return getAlertConfig(type);
        return store.getString(type.name() + "_ALERT_CONFIG" + "_" + id, "");
    }

    public String getAlarmColor(AlertType type) {
        // BATTERY_CRITICAL takes its color from its own BATTERY_CRITICAL_ALARM_COLOR key rather
        // than from the fifth field of its alert config.
        if(type.equals(AlertType.BATTERY_CRITICAL)) {
            String color = store.getString(type.name() + "_ALARM_COLOR", "");
            return (color == null) ? "" : color;
        }
        String config = getAlertConfig(type);
        return getFieldFive(config);
    }

    public String getAlarmColorFor(AlertType type, int id) {
        if(id == 1) {
            return getAlarmColor(type);
        }
        return getFieldFive(getAlertConfigFor(type, id));
    }

    public boolean isCallInMessageEnabled() {
        return store.getBoolean("CALL_IN_MESSAGE_ENABLED",false);
    }

    public String getAlertMessage(AlertType type) {
        // BATTERY_CRITICAL never has a message here; other types return their sixth ¦ field.
        if(type.equals(AlertType.BATTERY_CRITICAL)) {
            return "";
        }
        String config = getAlertConfig(type);
        return getFieldSix(config);
    }

    public int getAlertPriority(AlertType type) {
        if(type.equals(AlertType.BATTERY_CRITICAL)) {
            return getBatteryCriticalAlertId();
        }
        String config = getAlertConfig(type);
        return parseAlertId(config);
    }

    public int getAlertPriorityFor(AlertType type, int id) {
        if(id == 1) {
            return getAlertPriority(type);
        }
        return parseAlertId(getAlertConfigFor(type, id));
    }

    public int getAlertDelay(AlertType type) {
        // Delay for id 1; getAlertDelayFor holds the field rules.
        return getAlertDelayFor(type, 1);
    }

    public int getAlertRepeat(AlertType type) {
        return getAlertRepeatCount(type, 1);
    }

    public int getAlertRepeatCount(AlertType type, int id) {
        // The repeat count is the part before ':' in the third ¦ field, so 7¦msg¦2:30 gives 2. A
        // third field without ':', such as 45, gives 0. MANUAL_LIFECHECK, an empty config and a
        // non-numeric count also give 0.
        if(AlertType.MANUAL_LIFECHECK.equals(type)) {
            return 0;
        }
        String config = getAlertConfigFor(type, id);
        if(StringUtils.isEmpty(config)) return 0;
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 3) {
            try {
                if(value[2].contains(":")) {
                    return Integer.valueOf(value[2].split(":")[0]);
                }
            } catch(Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public int getAlertDelayFor(AlertType type, int id) {
        // The delay is the part after ':' in the third ¦ field, or the whole field when it has no
        // ':': 7¦msg¦2:30 gives 30 and 7¦msg¦45 gives 45. Fewer than three fields, an empty config
        // or a bad number gives 15.
        String config = getAlertConfigFor(type, id);
        if(StringUtils.isEmpty(config)) return 15;
        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 3) {
            try {
                if(value[2].contains(":")) {
                    return Integer.valueOf(value[2].split(":")[1]);
                }
                return Integer.valueOf(value[2]);
            } catch(Exception e) {
                return 15;
            }
        }
        return 15;
    }

    public String getAlertField(AlertType type, int id) {
        // Id 1 goes through getAlertMessage, so BATTERY_CRITICAL gives empty. Other ids return the
        // sixth field of the suffixed config.
        if(id == 1) {
            return getAlertMessage(type);
        }
        String config = getAlertConfigFor(type, id);
        return getFieldSix(config);
    }

    public int getAlertFieldFour(String config) {
        // Fourth ¦ field as a number: a¦b¦c¦-1 gives -1. An empty config, fewer than four fields
        // or a non-number gives -101.
        if(StringUtils.isEmpty(config)) return -101;

        String[] value = StringUtils.split(config, "¦");
        if(value.length >= 4) {
            try {
                return Integer.valueOf(value[3]);
            } catch(Exception e) {
                return -101;
            }
        }
        return -101;
    }

    public int getBatteryAlertFieldFour(AlertType type, int id) {
        // Id 1 keeps the fixed -100 for BATTERY_CRITICAL. Other ids parse the fourth field of the
        // suffixed config, even for that type.
        if(id == 1) {
            return getBatteryAlertFieldFour(type);
        }
        String config = getAlertConfigFor(type, id);
        return getAlertFieldFour(config);
    }

    public LocalizationConfig getLocalizationFailedConfig(int alertId) {
        // Entries are ';'-separated and their fields '|'-separated. The first entry whose first
        // field equals alertId is passed whole to LocalizationConfig.parse. The default has one
        // entry, for id -1, so any other id gives null unless configured. An entry whose first
        // field is not a number is logged and skipped.
        String config = store.getString("ON_ALERT_LOCALIZATION_FAILED", "-1|None|AbortAlert|Localization Failed|localization_failed|15|-1");
        if(StringUtils.isEmpty(config)) return null;
        String[] entries = config.split(";");
        for(String entry : entries) {
            // Pattern.quote is needed because split takes a regular expression, and a bare | would
            // match the empty string and split between every character.
            String[] fields = entry.split(Pattern.quote("|"));
            if(fields.length >= 1) {
                try {
                    if(Integer.parseInt(fields[0]) == alertId) {
                        return LocalizationConfig.parse(fields);
                    }
                } catch(Exception e) {
                    log.error("LocalizationFailedConfig: Failed to parse ON_ALERT_LOCALIZATION_FAILED " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    public String getHost() {
        // Reads USERNAME, the same key getUsername reads, with the same fallback.
        return store.getString("USERNAME", defaultUsername);
    }

    public String getUsername() {
        return store.getString("USERNAME", defaultUsername);
    }

    public void setUsername(String username) {
        store.setString("USERNAME", username);
    }

    public int getConnectionPrioCheckTime() {
        return store.getInt("CONNECTION_PRIO_CHECK_TIME",-1);
    }

    public int getConnectionDebugHistory() {
        return store.getInt("CONNECTION_DEBUG_HISTORY",300);
    }

    @Override
    public boolean isConnectionDebugEnabled() {
        return store.getBoolean("CONNECTION_DEBUG_ENABLED", false);
    }

    @Override
    public boolean logTcpRTT() {
        return store.getBoolean("LOG_TCP_RTT", false);
    }

    public boolean isShowStatusBar() {
        return store.getBoolean("SHOW_STATUSBAR",false);
    }

    public int getAlertsPerPage() {
        return store.getInt("ALERTS_PER_PAGE",-1);
    }

    public boolean isStealthPanic() {
        // The default behaviour STEALTH makes this true on a fresh store.
        return "STEALTH".equals(getPanicButtonBehavior());

    }

    public String getPhoneNumberOrDemo() {
        // A demo master address overrides any stored phone number.
        if(isDemoMasterUri()) return "demomode";
        return store.getString("PHONE_NUMBER", "");
    }

    public String getMobileIdentity() {
        return store.getString("__MOBILE_IDENTITY__", "");
    }

    public void setMobileIdentity(String identity) {
        store.setString("__MOBILE_IDENTITY__", identity);
    }

    public String getMobileIdentityOrUser() {
        // Returns the mobile identity when it is non-empty, otherwise the USERNAME value.
        if(!StringUtils.isEmpty(getMobileIdentity())) return getMobileIdentity();
        return getHost();
    }

    public String getMasterUri() {
        return store.getString("MASTER_URI", "demo.server.example:22223");
    }

    public void setMasterUri(String uri) {
        log.debug("ConfigUpdate: Update master uri: " + uri);
        store.setString("MASTER_URI", uri);
    }

    public String getMasterUriAt(int idx) {
        // Indexed variant: idx 2 reads MASTER_URI2, which is empty when unset; getSlaveUriAt works
        // the same way.
        return store.getString("MASTER_URI" + idx, "");
    }

    public String getSlaveUriOrMaster() {
        // Falls back to the master address when SLAVE_URI is empty, holds the unset marker
        // no-uri:0, or holds the demo address.
        String slaveUri = store.getString("SLAVE_URI", "no-uri:0");
        if(StringUtils.isEmpty(slaveUri) || slaveUri.equals("no-uri:0") || slaveUri.equals("demo.server.example:22223")) {
            slaveUri = getMasterUri();
        }
        return slaveUri;
    }

    public void setSlaveUri(String uri) {
        store.setString("SLAVE_URI", uri);
    }

    public String getSlaveUriAt(int idx) {
        return store.getString("SLAVE_URI" + idx, "");
    }

    public String getChatChannels() {
        return store.getString("CHAT_CHANNELS", "");
    }

    public String getOwnPositionMode() {
        return store.getString("SHOW_OWN_POSITION_ON_ALARM_MAP", "Manually");
    }

    public boolean isLocalisationToneValviRoOnly() {
        return store.getBoolean("LOCALISATION_TONE_ONLY_FOR_LONE_WORKER", true);
    }

    public boolean isPttToggleMode() {
        // Only the exact, case-sensitive text TOGGLE counts; the default HOLD and anything else
        // give false.
        return store.getString("PUSH_TO_TALK_BUTTON_MODE", "HOLD").equals("TOGGLE");
    }

    public String getLocalizationMode() {
        return store.getString("LOCALIZATION_MODE", "");
    }

    /**
     * Localization is on when a LOCALIZATION_MODE is configured.
     */
    public boolean isLocalizationEnabled() {
        return !StringUtils.isEmpty(getLocalizationMode());
    }

    /**
     * Whether the image viewer offers the own position on an in-house map.
     */
    public boolean isShowMyLocation() {
        return store.getBoolean("SHOW_MY_LOCATION", true);
    }

    /**
     * Whether an attachment's in-house map position is shown on its map.
     */
    public boolean isInHouseMapEnabled() {
        return store.getBoolean("IN_HOUSE_MAP_ENABLED", true);
    }

    /**
     * Whether PDF and web attachments open in the app's own viewers rather than in another app.
     */
    public boolean isInternalViewerEnabled() {
        return store.getBoolean("INTERNAL_VIEWER_ENABLED", true);
    }

    public String getModifyAccess() {
        String access = getContinuingAccess();
        if(!StringUtils.isEmpty(access)) return access;
        return getHistoryModifyAccess();
    }

    public String getHistoryModifyAccess() {
        return store.getString("HISTORY_MODIFY_ACCESS", "All");
    }

    public LocalinoConfig getLocalinoLocalization() {
        return LocalinoConfig.parse(store.getString("LOCALINO_LOCALIZATION", "Off|10|30|OnDemand|10|3"));
    }

    public boolean isLocalinoEnabled() {
        // LocalinoConfig.parse may return null, and a null config counts as disabled.
        LocalinoConfig config = getLocalinoLocalization();
        return config != null && config.isAdvertising();
    }

    public int getLocalinoTagId() {
        return store.getInt("__LOCALINO_TAG_ID__", -1);
    }

    public void setNaInstanceId(String instanceId) {
        store.setString("INTERNAL_NA_INSTANCE_ID", instanceId);
        
    }
    
    public String getPushToken() {
        return store.getString("__INTERNAL_PUSH_TOKEN",  "");
    }

    public void setPushToken(String token) {
        store.setString("__INTERNAL_PUSH_TOKEN", token);
    }

    public int getPushSyncTimeout() {
        return store.getInt("PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT", 20);
    }

    public void setTlsServerCertificate(String cert) {
        store.setString("TLS_SERVER_CERTIFICATE", cert);
    }

    public void setTlsClientCertificate(String cert) {
        store.setString("TLS_CLIENT_CERTIFICATE", cert);
    }

    public void setTheme(ThemeType theme) {
        store.setString("__INTERNAL_THEME__", theme.name());
    }

    @Override
    public boolean isProactiveHandoverEnabled() {
        return store.getBoolean("PROACTIVE_HANDOVER_ENABLED", false);
    }

    public int getProactiveWifiCount() {
        return store.getInt("PROACTIVE_HANDOVER_TO_WIFI_COUNT", 3);
    }

    public int getProactiveHandoverCellCount() {
        return store.getInt("PROACTIVE_HANDOVER_TO_CELL_COUNT", 3);
    }

    public void setManDownConfig(String newConfig) {
        store.setString("MAN_DOWN_DETECTION_CONFIG",newConfig);
    }

    public void setMovementConfig(String newConfig) {
        store.setString("MOVEMENT_DETECTION_CONFIG",newConfig);
    }

    public String getMovementDetectionConfig() {
        return store.getString("MOVEMENT_DETECTION_CONFIG", "5;250;0.7;5.0");
    }

    public long getSelfCheckTimestamp() {
        // Long.parseLong without a catch: a non-numeric stored value throws NumberFormatException
        // to the caller, unlike getLastAppActivityTimestamp.
        return Long.parseLong(store.getString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__","0"));
    }

    public void setSelfCheckTimestamp(long timestamp) {
        store.setString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__","" + timestamp);
    }

    public boolean isExternalAlarmManual() {
        // Either the external device key or the BT active panic button key enables manual
        // activation.
        return store.getBoolean("EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION", false) || isBtManualActivation();
    }

    public boolean isLocalizationIgnored(int id) {
        // Checks whether id occurs in the ';' list IGNORE_LOCALIZATION, so 3;7 matches 7.
        // Non-numeric entries print a stack trace and are skipped.
        String localizationFailedAlerts = store.getString("IGNORE_LOCALIZATION", "");
        if(StringUtils.isEmpty(localizationFailedAlerts)) return false;
        String[] split = localizationFailedAlerts.split(";");
        for(String s : split) {
            try {
                int alertId = Integer.parseInt(s);
                if(alertId == id) return true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setDemoModeActive(boolean active) {
        store.setBoolean("DEMO_MODE_ACTIVE", active);
    }

    public void disableDemoMode() {
        setDemoModeActive(false);
    }

    public boolean isDemoModeActive() {
        // Defaults to true here and is seeded as true in getDefaultConfig, so only
        // setDemoModeActive(false) or disableDemoMode turns it off.
        return store.getBoolean("DEMO_MODE_ACTIVE", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        store.setBoolean("FIRST_LAUNCH", firstLaunch);
    }

    public boolean isSosInstallationAllowed() {
        return store.getBoolean("IS_SOS_INSTALLATION_ALLOWED", false);
    }

    public boolean canSeeContinuingAlerts() {
        return store.getBoolean("CAN_SEE_CONTINUING_ALERTS",true);
    }

    public boolean canSeeHistory() {
        return store.getBoolean("CAN_SEE_HISTORY", true);
    }

    public boolean canSeePendingAlerts() {
        return store.getBoolean("CAN_SEE_PENDING_ALERTS", true);
    }

    public boolean canSeeTriggerableAlerts() {
        return store.getBoolean("CAN_SEE_TRIGGERABLE_ALERTS", true);
    }

    public boolean canSeeDynamicLocation() {
        return store.getBoolean("CAN_SEE_DYNAMIC_LOCATION", false);
    }

    public boolean canSeeKpeSettings() {
        return store.getBoolean("CAN_SEE_KPE_SETTINGS", false);
    }

    public boolean canShowAdminMenu() {
        return store.getBoolean("SHOW_ADMIN_MENU", true);
    }

    // Entries of the settings drawer (ui/setting/SettingFragment).

    public boolean isConnectionEnabled() {
        return store.getBoolean("CONNECTION_ENABLED", true);
    }

    public boolean isSwitchUserAllowed() {
        return store.getBoolean("SWITCH_USER_ALLOWED", false);
    }

    public boolean isAudioEnabled() {
        return store.getBoolean("AUDIO_ENABLED", true);
    }

    public boolean isRestrictedMode() {
        return store.getBoolean("RESTRICTED_MODE", false);
    }

    public boolean isFullscreenSupported() {
        return store.getBoolean("FULLSCREEN_SUPPORTED", true);
    }

    /** The local settings entry: the configuration may be changed on the device. */
    public boolean isSettingsEnabled() {
        return store.getBoolean("ALLOW_LOCAL_CONFIG_CHANGE", false);
    }

    /** The user name in the drawer's header opens the administration (behind the password). */
    public boolean isUsernameClickable() {
        return canShowAdminMenu();
    }

    public boolean hasRoles() {
        return !StringUtils.isEmpty(store.getString("ROLES", ""));
    }

    public boolean canShowNotificationInteractions() {
        return store.getBoolean("SHOW_NOTIFICATION_INTERACTIONS", true);
    }

    public boolean canGetIncomingReports() {
        return store.getBoolean("CAN_GET_REPORTS_FOR_INCOMMING", false);
    }

    public boolean canSeeRoutes() {
        return store.getBoolean("CAN_SEE_ROUTES", false);
    }

    public boolean canUserResetAlarm() {
        return store.getBoolean("CAN_USER_RESET_ALARM", false);
    }

    public void setCanUserResetAlarm(boolean allowed) {
        store.setBoolean("CAN_USER_RESET_ALARM", allowed);
    }

    public boolean isPlayToneOnRouteMissed() {
        return store.getBoolean("PLAY_TONE_ON_ROUTE_MISSED", true);
    }

    public boolean isRouteStopAllowed() {
        return store.getBoolean("ROUTE_STOP_ALLOWED", true);
    }

    public int getRoutePreWarnTime() {
        return store.getInt("ROUTE_PRE_WARN_TIME",60);
    }

    public boolean isSortAlertsInverted() {
        return store.getBoolean("SORT_ALERTS_INVERTED", false);
    }

    public boolean isSortMacrosByTitle() {
        // Only Title counts, in any case; the default ID and any other text give false.
        return "Title".equalsIgnoreCase(store.getString("SORT_MACROS_BY", "ID"));
    }

    public int getUnsupervisedTime() {
        return store.getInt("UNSUPERVISED_TIME", -1);
    }

    public int getCloseInactiveTimeout() {
        return store.getInt("CLOSE_IF_INACTIVE_TIMEOUT", -1);
    }

    public int getIncomingWindowTimeout() {
        return store.getInt("INCOMING_ALERT_WINDOW_TIMEOUT", -1);

    }

    public int getPendingAlertsTimeout() {
        return store.getInt("PENDING_ALERTS_TIMEOUT", -1);
    }

    public String getSortAlertsBy() {
        return store.getString("SORT_ALERTS_BY", "Date");
    }

    public boolean isStationMode() {
        // The stored value comes first; stationModeDefault applies only when STATION_MODE is
        // unset.
        return store.getBoolean("STATION_MODE", stationModeDefault);
    }

    public String getLcAdvertiseConfig() {
        return store.getString("LCL_ADVERTISE_CONFIG", "1;0;3;2000");
    }

    public boolean isPttEnabled() {
        return store.getBoolean("PUSH_TO_TALK_ENABLED", false);
    }

    public int getCurrentPttChannel() {
        // -1 until a channel is stored; setCurrentPttChannel writes it, and getDefaultConfig seeds
        // -1.
        return store.getInt("__CURENT_PTT_CHANNEL__", -1);
    }

    public void setCurrentPttChannel(int channel) {
        store.setInt("__CURENT_PTT_CHANNEL__", channel);
    }

    public boolean isEnqueueIncoming() {
        return store.getBoolean("ENQUEUE_INCOMMING_ALERTS", true);
    }

    public String getAndroidPermissionCheck() {
        // Three ¦ fields, interval, flag and fallback resource, which three getters further down
        // parse.
        return store.getString("ANDROID_PERMISSION_CHECK", "60¦true¦android.resource://ch.welvemex.novaalert/raw/error");
    }

    public String getScanOnAlert() {
        // Two ¦ fields: the sources to scan and the scan duration.
        return store.getString("SCAN_ON_ALERT", "NONE¦10");
    }

    public int getScanOnAlertDuration() {
        // Applies the same field checks as isScanOnAlertValid but returns the number, or -1 when
        // those checks fail. A duration of 0 or less is returned as is, while isScanOnAlertValid
        // rejects it.
        String scanOnAlert = getScanOnAlert();
        if(StringUtils.isEmpty(scanOnAlert)) return -1;
        String[] config = scanOnAlert.split("¦");
        if(config.length != 2) return -1;
        if (StringUtils.isEmpty(config[0]) || config[0].contains(LocationSource.NONE.toString())) return -1;

        if(StringUtils.isEmpty(config[1])) return -1;
        try {
            return Integer.parseInt(config[1]);
        } catch (NumberFormatException e) {
            log.error(e.getMessage(),e);
        }
        return -1;
    }

    public int getScanOnAlertTimeout() {
        return store.getInt("SCAN_ON_ALERT_TIMEOUT",90);
    }

    public boolean isRecordAudioRequired() {
        return store.getBoolean("INTERNAL_IS_RECORD_AUDIO_PERMISSION_REQUIRED",false);
    }

    public void setRecordAudioRequired(boolean required) {
        store.setBoolean("INTERNAL_IS_RECORD_AUDIO_PERMISSION_REQUIRED",required);
    }

    public boolean isBatteryCriticalExecuted() {
        return store.getBoolean("BATTERY_CRITICAL_EXECUTED", false);
    }

    public void setBatteryCriticalExecuted(boolean executed) {
        store.setBoolean("BATTERY_CRITICAL_EXECUTED", executed);
    }

    public boolean isResourceTestActive() {
        return store.getBoolean("RESOURCE_TEST_ACTIVATED", false);
    }

    public boolean isValviRoState() {
        // Tests bits 0x2, 0x4 and 0x8 of CAN_ADD_USER_TO_ALERT_LIST; each bit also has its own
        // canAddUserFlagBit method.
        int addFlags = getUserAddFlags();
        return (addFlags & 0x2) != 0 || (addFlags & 0x8) != 0 || (addFlags & 0x4) != 0;
    }

    public boolean canAddUserFlagBit2() {
        return (getUserAddFlags() & 0x2) != 0;
    }

    public boolean canAddUserFlagBit4() {
        return (getUserAddFlags() & 0x4) != 0;
    }

    public boolean canAddUserFlagBit8() {
        return (getUserAddFlags() & 0x8) != 0;
    }

    public int getUserAddFlags() {
        return store.getInt("CAN_ADD_USER_TO_ALERT_LIST", 0);
    }

    public synchronized SafetyStandard getUserProfile() {
        return this.userProfile;
    }

    public synchronized void setUserProfile(SafetyStandard profile) {
        this.userProfile = profile;
    }

    public int getDynamicLocationRefresh() {
        return store.getInt("DYNAMIC_LOCATION_REFRESH_INTERVAL", 15);
    }

    public boolean canSendProblemReport() {
        // DEBUG_ENABLED set to true allows reports even when CAN_SEND_PROBLEM_REPORT is false.
        return store.getBoolean("CAN_SEND_PROBLEM_REPORT", true) || isDebugEnabled();
    }

    public boolean isDebugEnabled() {
        return store.getBoolean("DEBUG_ENABLED", false);
    }

    public boolean canWhitelistRevoke() {
        return store.getBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", true);
    }

    public void setCanWhitelistRevoke(boolean allowed) {
        store.setBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", allowed);
    }

    public int getValviRoToFrontTimeout() {
        return store.getInt("LONE_WORKER_TO_FRONT_TIMEOUT", 10);
    }

    public int getValviRoMinToneDuration() {
        return store.getInt("LONE_WORKER_MIN_TONE_DURATION", 60);
    }

    public String getAndroidPermissionFallback() {
        // Reads the third field of interval¦flag¦fallback, so 60¦true¦x gives x. A value with
        // fewer fields throws inside the try, is logged, and keeps the built-in fallback.
        String permissionCheck = getAndroidPermissionCheck();
        String android_permission_fallback = "android.resource://ch.welvemex.novaalert/raw/error";
        if(!StringUtils.isEmpty(permissionCheck)) {
            String[] parts = permissionCheck.split("¦");
            try {
                android_permission_fallback = parts[2];
            } catch(Exception e) {
                log.warn("Failed to parse value '" + permissionCheck + "' for android permission check interval!  Fallback to default value: android.resource://ch.welvemex.novaalert/raw/error");
            }
        } else {
            log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
        }
        return android_permission_fallback;
    }

    public boolean getAndroidPermissionFlag() {
        // Second field through Boolean.parseBoolean: any text other than true gives false, and
        // only a missing field keeps true.
        String permissionCheck = getAndroidPermissionCheck();
        boolean android_permission_flag = true;
        if(!StringUtils.isEmpty(permissionCheck)) {
            String[] parts = permissionCheck.split("¦");
            try {
                android_permission_flag = Boolean.parseBoolean(parts[1]);
            } catch(Exception e) {
                log.warn("Failed to parse value '" + permissionCheck + "' for android permission check interval!  Fallback to default value: true");
            }
        } else {
            log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
        }
        return android_permission_flag;
    }

    public int getPermissionCheckInterval() {
        // First field as the check interval, so 30¦true¦x gives 30. An empty value or a non-number
        // keeps 60 and logs a warning.
        String permissionCheck = getAndroidPermissionCheck();
        int android_permission_check_interval = 60;
        if(!StringUtils.isEmpty(permissionCheck)) {
            String[] parts = permissionCheck.split("¦");
            try {
                android_permission_check_interval = Integer.parseInt(parts[0]);
            } catch(Exception e) {
                log.warn("Failed to parse value '" + permissionCheck + "' for android permission check interval!  Fallback to default value: 60");
            }
        } else {
            log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
        }
        return android_permission_check_interval;
    }

    public void setPermissionCheckState(int state) {
        store.setInt("__INTERNAL_PERMISSION_CHECK_STATE__", state);
    }

    public int getPermissionCheckState() {
        return store.getInt("__INTERNAL_PERMISSION_CHECK_STATE__", 0);
    }

    public boolean isExtendedPermission(String permission) {
        // Exact match against the ';' list EXTENDED_ANDROID_PERMISSIONS.
        String extendedAndroidPermissions = getExtendedAndroidPermissions();
        if(StringUtils.isEmpty(extendedAndroidPermissions)) return false;
        String[] split = extendedAndroidPermissions.split(";");
        for(String perm : split) {
            if(permission.equals(perm)) return true;
        }
        return false;
    }

    public String getExtendedAndroidPermissions() {
        return store.getString("EXTENDED_ANDROID_PERMISSIONS", "");
    }

    public String getNotConnectedAcousticConfig() {
        return store.getString("NOT_CONNECTED_ACUSTIC_NOTIFICATION", "");
    }

    public boolean isCombinationSaveForManual() {
        return store.getBoolean("ONLY_PREDEFINED_MANUAL_LOCATIONS", false);
    }

    public boolean isAutoAnswerNumber(String number) {
        // Comma list with both sides trimmed, so " 123, 456" matches 456. The default -1 matches
        // only the text -1.
        String autoAnswerNumbers = getAutoAnswerNumbers();
        for(String n : StringUtils.split(autoAnswerNumbers, ",")) {
            if(n.trim().equals(number.trim())) return true;
        }
        return false;
    }

    public boolean isOnRoute() {
        return getValviRoMode().equalsIgnoreCase("ON_ROUTE");
    }

    public boolean isOnAndOnRoute() {
        return getValviRoMode().equalsIgnoreCase("ON_AND_ON_ROUTE");
    }

    public boolean hasTheme() {
        // Only the server THEME key counts; the theme that setTheme stores in __INTERNAL_THEME__
        // does not.
        return !StringUtils.isEmpty(store.getString("THEME", ""));
    }

    public ThemeType getTheme() {
        // THEME wins when set; otherwise the locally stored __INTERNAL_THEME__ applies, default
        // System. The text must match a constant exactly, so dark is logged and gives System.
        String themeString = store.getString("THEME", "");
        if(StringUtils.isEmpty(themeString)) themeString = store.getString("__INTERNAL_THEME__", "System");
        ThemeType themeType = ThemeType.System;
        try {
            themeType = ThemeType.valueOf(themeString);
        } catch(Exception e) {
            log.error("Failed to parse Theme " + themeString);
        }
        return themeType;
    }

    public AllowedAttachmentType getAllowedAttachment(int alertId) {
        // Entries are ¦-separated id;type pairs: 3;Voice¦5;All gives All for id 5 and None for id
        // 4. Entries with fewer than two fields are skipped and the first matching id decides. An
        // unknown type name in that entry gives None without looking further.
        String config = store.getString("ALLOWED_ALERT_ATTACHMENTS", "");
        if(StringUtils.isEmpty(config)) return AllowedAttachmentType.None;
        String[] split = config.split("¦");
        for(String s : split) {
            String[] entry = s.split(";");
            if(entry.length >= 2) {
                try {
                    int id = Integer.parseInt(entry[0]);
                    if(id != alertId) continue;
                } catch(Exception e) {
                    log.error("Failed to convert " + entry[0] + " to alert id");
                    continue;
                }
                try {
                    return AllowedAttachmentType.valueOf(entry[1]);
                } catch(Exception e) {
                    log.error("Failed to convert " + entry[1] + " to AllowedAttachmentType");
                    return AllowedAttachmentType.None;
                }
            }
        }
        return AllowedAttachmentType.None;
    }

    public boolean canSendVoice(int alertId) {
        // Voice or All allows voice; canSendPicture accepts Picture or All.
        AllowedAttachmentType type = getAllowedAttachment(alertId);
        return type == AllowedAttachmentType.All || type == AllowedAttachmentType.Voice;
    }

    public boolean canSendPicture(int alertId) {
        AllowedAttachmentType type = getAllowedAttachment(alertId);
        return type == AllowedAttachmentType.All || type == AllowedAttachmentType.Picture;
    }

    public void setLastAppActivity(long time) {
        store.setString("__INTERNAL_LAST_APP_ACTIVITY_TIMESTAMP__",""+time);
    }

    public long getLastAppActivityTimestamp() {
        // setLastAppActivity stores the value as text, and a non-numeric value gives 0.
        String timestamp = store.getString("__INTERNAL_LAST_APP_ACTIVITY_TIMESTAMP__", "0");
        try {
            return Long.parseLong(timestamp);
        } catch(Exception e) {
            return 0;
        }
    }

    public String getProactiveCellCondition(String type) {
        // LTE, WCDMA, GSM and CDMA each have their own key with the same default condition. Any
        // other type returns that default without reading the store. The expression text is
        // returned as is.
        switch (type) {
            case "LTE":
                return store.getString("PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE", "(cellLevel >= 3) & (wifiDbm < -85)");
            case "WCDMA":
                return store.getString("PROACTIVE_HANDOVER_TO_CELL_CONDITION_WCDMA", "(cellLevel >= 3) & (wifiDbm < -85)");
            case "GSM":
                return store.getString("PROACTIVE_HANDOVER_TO_CELL_CONDITION_GSM", "(cellLevel >= 3) & (wifiDbm < -85)");
            case "CDMA":
                return store.getString("PROACTIVE_HANDOVER_TO_CELL_CONDITION_CDMA", "(cellLevel >= 3) & (wifiDbm < -85)");
            default:
                return "(cellLevel >= 3) & (wifiDbm < -85)";
        }
    }

    public String getProactiveWifiCondition(String type) {
        // Same per-type lookup, for the condition to hand over to Wi-Fi.
        switch (type) {
            case "LTE":
                return store.getString("PROACTIVE_HANDOVER_TO_WIFI_CONDITION_LTE", "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
            case "WCDMA":
                return store.getString("PROACTIVE_HANDOVER_TO_WIFI_CONDITION_WCDMA", "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
            case "GSM":
                return store.getString("PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM", "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
            case "CDMA":
                return store.getString("PROACTIVE_HANDOVER_TO_WIFI_CONDITION_CDMA", "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
            default:
                return "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)";
        }
    }

    public int getLastConfigHash() {
        return store.getInt("__LAST_CONFIG_HASH__", 0);
    }

    public boolean isExternalAlarmAllowed() {
        // Either the external alarm device key or BT_ALLOW_EXTERNAL_PANIC_BUTTON allows it;
        // isManualMode also becomes true through this.
        return store.getBoolean("ALLOW_EXTERNAL_ALARM_DEVICE", false) || isBtExternalPanicAllowed();
    }

    public boolean isFormattedAlertMessage() {
        // Needs both FORMATTED_ALERT_MESSAGE and IS_WEB_VIEW_ENABLED, and the latter is true by
        // default.
        return store.getBoolean( "FORMATTED_ALERT_MESSAGE", false) && isWebViewEnabled();
    }

    public int getAudioSource() {
        // First ¦ field of ANDROID_AUDIO_RECORD_SETTINGS, limited to 0 to 10. The default 6¦10
        // gives 6 and 12¦10 warns and gives 6; an empty or non-numeric value also gives 6.
        String gain = store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6¦10");
        if (StringUtils.isEmpty(gain)) return 6;
        String[] split = gain.split("¦");
        try {
            int i = Integer.parseInt(split[0]);
            if(i < 0 || i > 10) {
                log.warn("AudioRecord: Invalid Audio Source: " + i);
                return 6;
            }
            return i;
        } catch(Exception e) {
            log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS " + gain);
            return 6;
        }
    }

    public boolean isWebViewEnabled() {
        return store.getBoolean("IS_WEB_VIEW_ENABLED", true);
    }

    public boolean isScreenLockDisallowed() {
        return store.getBoolean("ANDROID_DISALLOW_SCREEN_LOCK", false);
    }

    public boolean isOnlyPositiveResponseAllowed() {
        return store.getBoolean("ALLOW_ONLY_POSITIVE_RESPONSE", false);
    }

    public boolean isQuickMsgTemplateEnabled() {
        return store.getBoolean("QUICK_MSG_TEMPLATE_ENABLED", true);
    }

    public boolean isBiometricAuthenticationRequired() {
        return store.getBoolean("BIOMETRIC_AUTHENTICATION_REQUIRED", false);
    }

    public boolean isBiometricAuthenticationEnabled(BiometricType type, boolean whenPinNeeded) {
        // BIOMETRIC_AUTHENTICATION is a ';' list of BiometricType names compared without regard to
        // case. With whenPinNeeded false only the exact type counts. With it true, AlertTriggering
        // also matches AlertTriggeringWhenPinNeeded, and AlertAcknowledge also matches
        // AlertAcknowledgeWhenPinNeeded. An empty value gives false.
        String config = store.getString("BIOMETRIC_AUTHENTICATION", "");
        try {
            if(StringUtils.isEmpty(config)) return false;
            for(String entry : config.split(";")) {
                if(entry.equalsIgnoreCase(type.name())) return true;
                // triggering and acknowledging also accept their "when PIN needed" variants
                if(whenPinNeeded) {
                    if(type == BiometricType.AlertTriggering) {
                        if(entry.equalsIgnoreCase(BiometricType.AlertTriggeringWhenPinNeeded.name())) return true;
                    } else if(type == BiometricType.AlertAcknowledge
                            && entry.equalsIgnoreCase(BiometricType.AlertAcknowledgeWhenPinNeeded.name())) {
                        return true;
                    }
                }
            }
        } catch(Exception e) {
            log.error("Unable to parse BIOMETRIC_AUTHENTICATION_TYPE " + config + ". - " + e.toString());
        }
        return false;
    }

    public static boolean isAcceptedChars(String str)
    {
        // Every character must pass isAllowedChar, so an empty string is accepted: a.b_c-1 passes
        // and a+b fails.
        char[] chars = str.toCharArray();
        for (char aChar : chars) {
            if(!isAllowedChar(aChar)) return false;
        }
        return true;
    }

    public boolean isStartOnStartup() {
        return store.getBoolean("START_ON_STARTUP",true);
    }

    public int getMaxHistoryItems() {
        return store.getInt("MAX_HISTORY_ITEMS", 30);
    }

    public int getMaxRecentManualLocations() {
        return store.getInt("MAX_RECENT_MANUAL_LOCATIONS", 5);
    }

    public int getMaxResendTries() {
        return store.getInt("MAX_RESEND_TRIES", 6);
    }

    public int getReportUpdateInterval() {
        return store.getInt("REPORT_UPDATE_INTERVAL", 10);
    }

    public String getResetConfigReason() {
        return store.getString("RESET_CONFIG_REASON", "");
    }

    public void setResetConfigReason(String reason) {
        store.setString("RESET_CONFIG_REASON", reason);
    }

    public String getSmsFallbackNumber() {
        return store.getString("SMS_FALLBACK_NUMBER", "");
    }

    public String getRttMonitor() {
        return store.getString("RTT_MONITOR", "");
    }

    public int getRttMonitorFirst() {
        // First ¦ field of RTT_MONITOR, 0 when empty or not numeric.
        String monitor = getRttMonitor();
        int first = 0;
        if(!StringUtils.isEmpty(monitor)) {
            try {
                first = Integer.valueOf(monitor.split("¦")[0]);
            } catch(Exception e) {
                log.error("Failed to parse RTT_MONITOR key '" + monitor + "'");
            }
        }
        return first;
    }

    public int getRttMonitorSecond() {
        // Second field, 0 when missing or not numeric: 5¦200 gives 200.
        String monitor = getRttMonitor();
        if(!StringUtils.isEmpty(monitor)) {
            try {
                return Integer.valueOf(monitor.split("¦")[1]);
            } catch(Exception e) {
                log.error("Failed to parse RTT_MONITOR key '" + monitor + "'");
            }
        }
        return 0;
    }

    public int getStatisticsCollectionInterval() {
        // First comma field of STATISTICS_COLLECTION_CONFIG, -1 when empty. Parsing is not
        // guarded, so a non-numeric field throws NumberFormatException to the caller, as it does
        // in the three getters below.
        String config = store.getString("STATISTICS_COLLECTION_CONFIG", "");
        if(StringUtils.isEmpty(config)) return -1;
        String[] split = StringUtils.split(config, ",");
        if(split.length >= 1) {
            return Integer.parseInt(split[0]);
        }
        return -1;
    }

    public int getStatisticsAggregationInterval() {
        // Second field, or ten times the collection interval when absent: a lone 60 gives 600.
        String config = store.getString("STATISTICS_COLLECTION_CONFIG", "");
        if(StringUtils.isEmpty(config)) return -1;
        String[] split = StringUtils.split(config, ",");
        if(split.length >= 2) {
            return Integer.parseInt(split[1]);
        }
        return getStatisticsCollectionInterval() * 10;
    }

    public int getStatisticsUploadInterval() {
        // Third field, or five times the aggregation interval when absent: a lone 60 gives 3000,
        // and 60,120 gives 600.
        String config = store.getString("STATISTICS_COLLECTION_CONFIG", "");
        if(StringUtils.isEmpty(config)) return -1;
        String[] split = StringUtils.split(config, ",");
        if(split.length >= 3) {
            return Integer.parseInt(split[2]);
        }
        return getStatisticsAggregationInterval() * 5;
    }

    public int getStatisticsMaxEntries() {
        // Fourth field, or 20 when the config is empty or shorter.
        String config = store.getString("STATISTICS_COLLECTION_CONFIG", "");
        if(StringUtils.isEmpty(config)) return 20;
        String[] split = StringUtils.split(config, ",");
        if(split.length >= 4) {
            return Integer.parseInt(split[3]);
        }
        return 20;
    }

    public ImageSize getMaxUploadImageSize() {
        // The value is size;quality, and the default 1024x1024;70 gives a parsed size and 70.
        // Fewer than two ';' fields gives no size and quality 100. A field that fails to parse
        // keeps null or 100 respectively, after printing the stack trace.
        String value = store.getString("MAX_UPLOAD_IMAGE_SIZE", "1024x1024;70");
        int quality = 100;
        Size size = null;
        if(StringUtils.isEmpty(value)) return new ImageSize(null, 100);
        String[] split = value.split(";");
        if(split.length < 2) return new ImageSize(null, 100);
        String sizeValue = split[0];
        String qualityValue = split[1];
        if(!StringUtils.isEmpty(sizeValue)) {
            try {
                size = Size.parse(split[0]);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(!StringUtils.isEmpty(qualityValue)) {
            try {
                quality = Integer.parseInt(qualityValue);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return new ImageSize(size, quality);
    }

    public boolean isRspmdOverTlsHost(String host) {
        // Exact match in the ';' list INTERNAL_RSPMD_OVER_TLS_HOSTS; an empty host never matches.
        String hosts = store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
        if(!StringUtils.isEmpty(hosts) && !StringUtils.isEmpty(host)) {
            for(String entry : StringUtils.split(hosts, ";")) {
                if(host.equals(entry)) return true;
            }
        }
        return false;
    }

    public void addRspmdOverTlsHost(String host) {
        // Appends with ';' only when the host is new and non-empty: a;b plus c gives a;b;c. A host
        // that is already listed leaves the value untouched.
        if(StringUtils.isEmpty(host)) return;
        if(isRspmdOverTlsHost(host)) return;
        String hosts = store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
        String value = !StringUtils.isEmpty(hosts) ? hosts + ";" + host : host;
        store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", value);
    }

    public void removeRspmdOverTlsHost(String host) {
        if(StringUtils.isEmpty(host)) return;
        if(!isRspmdOverTlsHost(host)) return;
        // Rebuilds the list without the host, prefixing each kept entry with ';', then drops the
        // leading ';'. Removing b from a;b;c builds ;a;c and stores a;c. Removing the only host
        // stores an empty string.
        String hosts = "";
        for(String entry : StringUtils.split(store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", ""), ";")) {
            if(!host.equals(entry)) hosts = hosts + ";" + entry;
        }
        String value = hosts.startsWith(";") ? hosts.substring(1) : hosts;
        store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", value);
    }

    public synchronized void resetAll() {
        // Synchronized on this instance, the monitor of the profile accessors, not on lock. clear
        // acts on whichever store is current at that moment.
        log.debug("reset all ConfigValues");
        store.clear();
    }

    public abstract String getLocaleDependentValue();

    /**
     * Holds the fields that follow the enabled flag of APP_UPDATE_CONFIGURATION. The field
     * initializers are the values kept when a field cannot be parsed.
     */
    public static class AppUpdateConfig {
        private int daysTillNotification = 90;
        private boolean vibrate = true;
        private String url = "android.resource://ch.welvemex.novaalert/raw/error";
        private int intervalMinutes = 5;
        private int daysTillPopUp = 0;

        public static AppUpdateConfig parse(String configValue) {
            String[] split = configValue.split(";");
            // Fewer than four ';' fields gives null. The enabled flag at index 0 is not read here;
            // getAppUpdateConfig checks it first.
            if(split.length < 4) return null;
            AppUpdateConfig config = new AppUpdateConfig();

            try {
                // Each numeric field is parsed on its own and a failure only logs, so 1;x;true;u
                // keeps 90 for the days.
                config.daysTillNotification = Integer.parseInt(split[1]);
            } catch(Exception e) {
                log.error("Failed to parse APP_UPDATE_CONFIGURATION DaysTillNotification! - " + e.getMessage(), e);
            }

            try {
                // Boolean.parseBoolean cannot throw, so any text but true sets vibrate to false.
                config.vibrate = Boolean.parseBoolean(split[2]);
            } catch(Exception e) {
                log.error("Failed to parse APP_UPDATE_CONFIGURATION vibrate! - " + e.getMessage(), e);
            }
            config.url = split[3];
            try {
                // Indexes 4 and 5 may be absent. A four-field value throws
                // ArrayIndexOutOfBoundsException here, which is logged and keeps 5 minutes and 0
                // days.
                config.intervalMinutes = Integer.parseInt(split[4]);
            } catch(Exception e) {
                log.error("Failed to parse APP_UPDATE_CONFIGURATION interval! - " + e.getMessage(), e);
            }
            try {
                config.daysTillPopUp = Integer.parseInt(split[5]);
            } catch(Exception e) {
                log.error("Failed to parse APP_UPDATE_CONFIGURATION daysTillPopUp! - " + e.getMessage(), e);
            }
            return config;
        }

        public int getDaysTillNotification() {
            return daysTillNotification;
        }

        public int getDaysTillPopUp() {
            return daysTillPopUp;
        }

        public long getIntervalMillis() {
            // Uses long arithmetic: the default 5 minutes gives 300000 ms, and large minute counts
            // do not overflow int.
            return intervalMinutes * 60000L;
        }

        public String getUrl() {
            return url;
        }

        public boolean isVibrate() {
            return vibrate;
        }
    }

    /**
     * getAlertTriggerMode matches these names exactly, so renaming a constant changes which stored
     * values parse.
     */
    public enum TriggerMode {
        Slide,
        Hold,
        Tap
    }

    /**
     * These names are stored in THEME and __INTERNAL_THEME__; System is the fallback in getTheme.
     */
    public enum ThemeType {
        Dark,
        Light,
        System
    }

    /**
     * isBetaFeatureEnabled compares BETA_FEATURES entries against these names.
     */
    public enum QrConfigType {
        MOBILE_QR_CONFIG
    }

    /**
     * getAllowedAttachment returns these constants; All grants both voice and picture.
     */
    public enum AllowedAttachmentType {
        None,
        Picture,
        Voice,
        All
    }

    /**
     * Names are matched without regard to case in BIOMETRIC_AUTHENTICATION. When
     * isBiometricAuthenticationEnabled is asked with whenPinNeeded, the two WhenPinNeeded forms
     * are also accepted for their base type.
     */
    public enum BiometricType {
        AlertTriggeringWhenPinNeeded,
        AlertTriggering,
        AlertAcknowledge,
        AlertAcknowledgeWhenPinNeeded,
        Macros,
        ValviRo,
        Route,
        Shutdown,
        None
    }

}
