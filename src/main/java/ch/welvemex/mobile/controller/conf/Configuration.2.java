package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;

/**
 * Shared holder of configuration key names and their DEF_ default values. Most key constants hold
 * their own name as text. Keys wrapped in double underscores name internal state rather than user
 * settings.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

    public static final int DEF_RESPONSE_TIMEOUT = 20; // seconds
    public static final int DEF_REPORT_UPDATE_INTERVAL = 10; // seconds
    public static final String DEF_MASTER_URI = "demo.example:22223";
    /**
     * This is an alias of DEF_MASTER_URI, so changing the default master URI changes the demo URI
     * too.
     */
    public static final String DEMO_MASTER_URI = DEF_MASTER_URI;
    public static final String DEF_SLAVE_URI = "no-uri:0";
    public static final int DEF_MIN_RECONNECT_TIMEOUT = 5; // seconds
    /**
     * Together with the minimum, reconnect waits range from 5 to 300 seconds (five minutes). Keep
     * the minimum below the maximum.
     */
    public static final int DEF_MAX_RECONNECT_TIMEOUT = 300; // seconds
    public static final int DEF_MAX_PIN_TRIES = 3;
    public static final boolean DEF_REQUIRES_PASSWORD_FOR_SHUTDOWN = false;
    public static final String DEF_SHUTDOWN_PASSWORD = "";
    public static final boolean DEF_REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG = false;
    public static final String DEF_WIFI_KNOWN_SSIDS = "";
    public static final boolean DEF_WIFI_ONLY = false;
    public static final boolean DEF_WIFI_ONLY_KNOWN_SSIDS = false;
    public static final int DEF_USER_INACTIVITY_CHECKER_INTERVAL = 60; // seconds
    public static final String HEARTBEAT_INTERVAL = "HEARTBEAT_INTERVAL";
    public static final String HEARTBEAT_TIMEOUT = "HEARTBEAT_TIMEOUT";
    /**
     * 2 * 10 * 1000 = 20000 ms, which is 20 s.
     */
    public static final int DEF_HEARTBEAT_INTERVAL = 2 * 10 * 1000; // milliseconds
    /**
     * Derived from the interval, so the timeout stays twice the interval: 2 * 20000 = 40000 ms,
     * i.e. 40 s. Unlike the second-based defaults above, both heartbeat values are in
     * milliseconds.
     */
    public static final int DEF_HEARTBEAT_TIMEOUT = DEF_HEARTBEAT_INTERVAL * 2; // milliseconds
    public static final String DEF_PASSWORD = "default_password";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEF_NOT_CONNECTED_ACUSTIC_NOTIFICATION = "";
    public static final String EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION = "EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION";
    public static final String EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL = "EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL";
    public static final String EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG = "EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG";
    public static final String EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION = "EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION";
    public static final String DEF_KPE_LICENSE = ""; // empty means no kpe license is available
    public static final String KPE_LICENSE = "KPE_LICENSE";
    public static final String KPE_MANAGED_MODE = "KPE_MANAGED_MODE";
    public static final String KPE_MANAGED_MODE_DEACTIVATED = "DEACTIVATED";
    public static final String KPE_MANAGED_MODE_KIOSK = "KIOSK";
    public static final String KPE_MANAGED_MODE_NO_KIOSK = "NO_KIOSK";
    public static final String KPE_MANAGED_MODE_MANUAL_KIOSK = "MANUAL_KIOSK";
    /**
     * The default picks one of the four managed-mode values above.
     */
    public static final String DEF_KPE_MANAGED_MODE = KPE_MANAGED_MODE_DEACTIVATED; // default is to have no kpe provisioning features
    public static final String EXTENDED_ANDROID_PERMISSIONS = "EXTENDED_ANDROID_PERMISSIONS";
    public static final String KPE_MANAGED_MODE_RESTRICTIONS = "KPE_MANAGED_MODE_RESTRICTIONS";
    public static final String DEF_KPE_MANAGED_MODE_RESTRICTIONS = ""; // default is empty string
    public static final String KPE_KIOSK_MODE_SHORTCUTS = "KPE_KIOSK_MODE_SHORTCUTS";
    public static final String DEF_KPE_KIOSK_MODE_SHORTCUTS = "NOVAALERT;DIALER";

    public static final String INTERNAL_LAST_CONFIG_HASH = "__LAST_CONFIG_HASH__";

    public static final String INTERNAL_LAST_KPE_MANAGED_MODE_CONFIG_HASH = "__LAST_KPE_MANAGED_MODE_CONFIG_HASH__";

    public static final String DEF_PHONE_NUMBER = ""; // no phone number from start
    public static final String INTERNAL_LAST_SELFCHECK_TIMESTAMP = "__INTERNAL_LAST_SELFCHECK_TIMESTAMP__";
    public static final String INTERNAL_LAST_SERVER_TIME_DIFFERENCE = "__LAST_SERVER_TIME_DIFFERENCE__";
    public static final String INTERNAL_PERMISSION_CHECK_STATE = "__INTERNAL_PERMISSION_CHECK_STATE__";
    public static final int DEF_UNSUPERVISED_TIME = -1;
    /**
     * The second field repeats DEF_MAX_LOG_FILE_SIZE. The two are not linked, so a change to one
     * must be copied to the other by hand.
     */
    public static final String DEF_LOG_CONFIGURATION = "4;10"; // keep 4 log files with max 10 MB each
    public static final int DEF_MAX_LOG_FILE_SIZE = 10;
    public static final String DEF_LOG_LEVELS = "TRACE"; // just the level
    public static final boolean DEF_LOG_TCP_RTT = false;
    public static final String DEF_RTT_MONITOR = "";
    public static final String ESCAPE_ALERT_CONFIG = "ESCAPE_ALERT_CONFIG";
    public static final String EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER = "EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER";
    public static final String IS_CORD_ONLY_WHILE_VALVIRO = "IS_CORD_ONLY_WHILE_VALVIRO";
    public static final boolean DEF_IS_CORD_ONLY_WHILE_VALVIRO = false;
    public static final boolean DEF_PANIC_BUTTON_ONLY_WHILE_VALVIRO = false;
    public static final int DEF_PANIC_BUTTON_PRESS_DURATION = 0;
    /**
     * Fields are separated by U+00A6 (broken bar), not by the ';' used in most other composite
     * defaults. Splitting on ';' would yield a single field.
     */
    public static final String DEF_PANIC_BUTTON_RESPONSIVENESS = "2\u00a61000";
    public static final String IS_SOS_INSTALLATION_ALLOWED = "IS_SOS_INSTALLATION_ALLOWED";
    public static final boolean DEF_IS_SOS_INSTALLATION_ALLOWED = false;

    public static final String DIRECT_ALERTS = "DIRECT_ALERTS";

    public static final String FLIC_TRIGGER_MODE = "FLIC_TRIGGER_MODE";
    /**
     * These values are mixed-case, unlike the upper-case values of the other modes. The default
     * below picks one of these three.
     */
    public static final String FLIC_TRIGGER_MODE_CLICK = "Click";
    public static final String FLIC_TRIGGER_MODE_HOLD = "Hold";
    public static final String FLIC_TRIGGER_MODE_D_CLICK = "DoubleClick";
    public static final String DEF_FLIC_TRIGGER_MODE = FLIC_TRIGGER_MODE_CLICK;

    public static final String IGNORE_LOCALIZATION = "IGNORE_LOCALIZATION";
    public static final String DEF_IGNORE_LOCALIZATION = "";
    public static final String DEF_LOCALIZATION_MODE = "";
    public static final String DEF_LONE_WORKER_ALERT_PIN = ""; // NOTE one can choose any PIN but it must not be zero
    public static final String LOCALISATION_TONE = "LOCALISATION_TONE";
    /**
     * Uses the same U+00A6 separator. Unlike the others, this value ends with a separator after
     * its second field.
     */
    public static final String DEF_LOCALISATION_TONE = "0\u00a60\u00a6";
    public static final boolean DEF_LOCALISATION_TONE_ONLY_FOR_LONE_WORKER = true;
    public static final String DEF_MOVEMENT_DETECTION_CONFIG = "5;250;0.1;5.0";
    public static final String DEF_MAN_DOWN_DETECTION_CONFIG = "5;250;-105;-30";
    public static final String DEF_VALVIRO_SELF_CHECK_MODE = "REQUIRED";
    /**
     * 24 * 60 = 1440, which is one day counted in minutes.
     */
    public static final int DEF_VALVIRO_SELF_CHECK_TIMEOUT = 24 * 60; // one day
    public static final boolean DEF_LONE_WORKER_PRESS_ONCE = false;
    public static final int DEF_LONE_WORKER_PRE_ALERT_TIME = 15;
    public static final int DEF_LONE_WORKER_MAX_LOCATION_AGE = 10; // in minutes
    public static final String DEF_LONE_WORKER_MODE = "OFF";
    public static final boolean DEF_LONE_WORKER_GPS_OPTIONAL = false;
    public static final int DEF_LONE_WORKER_NOT_CONNECTED_TIMEOUT = 0;
    public static final boolean DEF_LONE_WORKER_SOFTWARE_PANIC_BUTTON = true;
    public static final boolean DEF_LONE_WORKER_STRICT_LOCALIZATION_TEST = true;
    public static final boolean DEF_LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY = true;
    public static final boolean DEF_MUTE_NOTIFICATION_WITH_POWER_BUTTON = false;
    public static final String DEF_VALVIRO_SERVER_STATE = "";
    public static final String INCOMING_ALERT_WINDOW_TIMEOUT = "INCOMING_ALERT_WINDOW_TIMEOUT";
    public static final int DEF_INCOMING_ALERT_WINDOW_TIMEOUT = -1;
    public static final int DEF_PENDING_ALERTS_TIMEOUT = -1;
    public static final int DEF_MAX_RESEND_TRIES = 6;
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final int DEF_PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT = 20; // seconds
    public static final String DISABLE_LOG_FILTERING = "DISABLE_LOG_FILTERING";
    public static final int DEF_NO_ALERT_ID = -1;
    public static final String LAST_LOCATION = "LAST_LOCATION";
    public static final String LOCALISATION_TONE_ONLY_FOR_LONE_WORKER = "LOCALISATION_TONE_ONLY_FOR_LONE_WORKER";
    public static final String HIDE_LONE_WORKER_END_ALERT_BUTTON = "HIDE_LONE_WORKER_END_ALERT_BUTTON";
    public static final boolean DEF_HIDE_LONE_WORKER_END_ALERT_BUTTON = false;
    public static final String DYNAMIC_LOCATION_REFRESH_INTERVAL = "DYNAMIC_LOCATION_REFRESH_INTERVAL";
    public static final String FORCE_TLS = "FORCE_TLS";
    public static final boolean DEF_FORCE_TLS = false;
    public static final String GPS_USE_FUSED_LOCATIONS = "GPS_USE_FUSED_LOCATIONS";
    public static final boolean DEF_GPS_USE_FUSED_LOCATIONS = true;
    public static final String GPS_BT_THRESHOLD = "GPS_BT_THRESHOLD";
    public static final int DEF_GPS_BT_THRESHOLD = -80;
    public static final String HIDE_GPS_LOCATION = "HIDE_GPS_LOCATION";
    public static final boolean DEF_HIDE_GPS_LOCATION = false;
    public static final String INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS = "__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__";
    public static final String DEF_INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS = "";
    public static final String DEF_TLS_CLIENT_CERTIFICATE = "";
    public static final String DEF_TLS_SERVER_CERTIFICATE = "";
    public static final String DEF_TLS_CERTIFICATES = "";
    public static final String DEF_STATISTICS_COLLECTION_CONFIG = "";
    public static final String ENCRYPT_COMMUNICATION = "ENCRYPT_COMMUNICATION";
    /**
     * Despite the INTERNAL_ prefix, the key text has no double underscores. The text, not the
     * constant name, is what gets matched.
     */
    public static final String INTERNAL_RSPMD_OVER_TLS_HOSTS = "INTERNAL_RSPMD_OVER_TLS_HOSTS";
    public static final String DEF_INTERNAL_RSPMD_OVER_TLS_HOSTS = "";
    /**
     * Separated by U+00A6, like the panic button responsiveness default.
     */
    public static final String DEF_LONE_WORKER_NO_LOCATION_NOTIFICATION = "0\u00a610";
    public static final String DEF_LONE_WORKER_EMERGENCY_NUMBER = "";
    public static final String DEF_LONE_WORKER_CONFORMITY = "OFF";
    private static final String INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS = "__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__";
    public static final boolean DEF_LONE_WORKER_START_IF_POWER_DISCONNECTED = false;
    public static final boolean DEF_RESOURCE_TEST_ACTIVATED = false;
    public static final int DEF_MONITORING_SUSPENSION_TIME = -1;

    public static final String DEF_NFC_SCAN_MIME_TYPE = "text/plain";

    public static final boolean DEF_PUSH_TO_TALK_ENABLED = false;
    public static final String DEF_PUSH_TO_TALK_BUTTON_MODE = "HOLD";

    public static final String DEF_PRE_ALERT_NOTIFY_CONFIG = "vibrate;sound";
    public static final String DEF_PRE_ALERT_TONE = "";

    public static final boolean DEF_SHOW_ADMIN_MENU = true;
    public static final boolean DEF_SHOW_STATUSBAR = false;
    public static final boolean DEF_SHOW_UPDATE_INFO = true;
    public static final boolean DEF_START_ON_STARTUP = false;
    public static final String HIDE_LONE_WORKER_RESET_ALERT_BUTTON = "HIDE_LONE_WORKER_RESET_ALERT_BUTTON";
    public static final boolean DEF_HIDE_LONE_WORKER_RESET_ALERT_BUTTON = true;
    /**
     * Unlike most internal keys, this one has leading but no trailing double underscores. Lookups
     * depend on the exact text.
     */
    public static final String INTERNAL_PUSH_TOKEN = "__INTERNAL_PUSH_TOKEN";
    public static final String INTERNAL_LONE_WORKER_ACTIVE = "__LONE_WORKER_ACTIVE__";

    public static final String DEF_SMS_FALLBACK_NUMBER = "";
    /**
     * Five fields separated by ';'; the color keeps its leading '#'.
     */
    public static final String DEF_SMS_ALERT_CONFIG = "SMS Alert;10;30;#ff0000;__ALARM__";
    private static final int DEF_LOCATION_INFO_INTERVAL_TIME = 0;
    private static final boolean DEF_LOCATION_INFO_INTERVAL_REFRESH = true;
    /**
     * Built from two private constants, so it reads "0;true". Both parts are compile-time
     * constants, so the result is one too and is inlined wherever it is referenced.
     */
    public static final String DEF_LOCATION_INFO_INTERVAL = DEF_LOCATION_INFO_INTERVAL_TIME + ";" + DEF_LOCATION_INFO_INTERVAL_REFRESH;
    public static final String DEF_MAX_UPLOAD_IMAGE_SIZE = "1024x1024;70";
    public static final int DEF_MAX_HISTORY_ITEMS = 30;
    public static final String HISTORY_MODIFY_ACCESS = "HISTORY_MODIFY_ACCESS";
    public static final String HISTORY_MODIFY_ACCESS_ALL = "All";
    public static final String HISTORY_MODIFY_ACCESS_ADMIN_ONLY = "AdminOnly";
    public static final String HISTORY_MODIFY_ACCESS_NONE = "None";
    public static final String DEF_SORT_MACROS_BY = "ID";
    public static final String DEF_SORT_ALERTS_BY = "Date";
    public static final boolean DEF_SORT_ALERTS_INVERTED = false;
    public static final String DEF_HISTORY_MODIFY_ACCESS = HISTORY_MODIFY_ACCESS_ALL;
    public static final String HIDE_SOFTWARE_PANIC_BUTTON = "HIDE_SOFTWARE_PANIC_BUTTON";
    public static final boolean DEF_HIDE_SOFTWARE_PANIC_BUTTON = false;
    /**
     * Flags are separated by '|', and arguments go in parentheses separated by ';'. Colors here
     * are bare hex digits, whereas the SMS alert default writes its color with a leading '#'.
     */
    public static final String DEF_SERVER_STATUS_ERROR_BEHAVIOUR =
            "SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|SHOW_AFTER_TRIGGERING|BLINK_STATUSBAR(1000;FBA057)";
    public static final String DEF_SERVER_STATUS_FATAL_BEHAVIOUR =
            "SHOW_POPUP_ON_DEGRADED|SHOW_POPUP_ON_OK|ASK_BEFORE_TRIGGERING|BLINK_STATUSBAR(1000;FF0000)";
    public static final String DEF_SERVER_STATUS_WARN_BEHAVIOUR =
            "SHOW_AFTER_TRIGGERING|COLORIZE_STATUSBAR(FBA057)";
    public static final String DEF_SERVER_STATUS_INFO_BEHAVIOUR = "";

    public static final String DEF_SHOW_OWN_POSITION_ON_ALARM_MAP = "Manually";
    public static final int DEF_UNSUPERVISED_PRE_ALERT = 120;

    public static final boolean DEF_SERVER_STATUS_ENABLED = false;

    /**
     * Separated by U+00A6; its first field is a word rather than a number.
     */
    public static final String DEF_SCAN_ON_ALERT = "NONE\u00a610";
    public static final int DEF_SCAN_ON_ALERT_TIMEOUT = 90;
    public static final boolean DEF_SHOW_NOTIFICATION_INTERACTIONS = true;
    public static final boolean DEF_SHOW_REPORT_AFTER_TRIGGERING = true;
    public static final String FORMATTED_ALERT_MESSAGE = "FORMATTED_ALERT_MESSAGE";
    public static final boolean DEF_FORMATTED_ALERT_MESSAGE = false;
    public static final boolean DEF_SELECT_FIRST_ALERT_MESSAGE_TEMPLATE = false;
    public static final String HIDE_DISCLAIMER = "HIDE_DISCLAIMER";
    public static final boolean DEF_HIDE_DISCLAIMER = false;
    public static final String DEF_MANUAL_LIFECHECK_ALERT_CONFIG = "";
    public static final int DEF_LONE_WORKER_MANUAL_LIFECHECK_INTERVAL = 0;
    public static final String DEF_LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS = "";
    private static final String INTERNAL_DISCLAIMER_VERSION = "INTERNAL_DISCLAIMER_VERSION";

    private static final int DISCLAIMER_VERSION = 2;
    public static final boolean DEF_ROUTE_STOP_ALLOWED = true;
    public static final boolean DEF_ROUTE_PROTOCOL_UPDATES = false;
    public static final String DEF_MANUAL_LOCATIONS = "";
    public static final String DEMO_MODE_ACTIVE = "DEMO_MODE_ACTIVE";
    public static final String DEF_MANUAL_LOCATION_ENTRY = "";
    public static final int DEF_MAX_RECENT_MANUAL_LOCATIONS = 5;
    public static final boolean DEF_ONLY_PREDEFINED_MANUAL_LOCATIONS = false;
    /**
     * Starts below DISCLAIMER_VERSION (2), so the stored default never equals the current version.
     */
    private static final int DEF_INTERNAL_DISCLAIMER_VERSION = 0;
    public static final int DEF_PTT_MISSED_MSG_TIMEOUT = 10;
    public static final int DEF_ROUTE_PRE_WARN_TIME = 60;
    public static final int DEF_PTT_LAST_MSG_TIMEOUT = 300;

    public static final String INTERNAL_IS_PANIC_BUTTON_ENABLED = "INTERNAL_IS_PANIC_BUTTON_ENABLED";
    public static final boolean DEF_INTERNAL_IS_PANIC_BUTTON_ENABLED = true;
    public static final boolean DEF_PARAM_CAN_USER_RESET_ALARM = false;
    /**
     * The key text is spelled differently from the constant name. Values are addressed by the
     * text, so respelling it would address a different key.
     */
    public static final String INTERNAL_CURRENT_PTT_CHANNEL = "__CURENT_PTT_CHANNEL__";
    public static final int DEF_INTERNAL_CURRENT_PTT_CHANNEL = -1;
    public static final int DEF_LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT = -1;
    public static final int DEF_LONE_WORKER_MIN_TONE_DURATION = 60;
    public static final int DEF_LONE_WORKER_TO_FRONT_TIMEOUT = 10;

    public static final boolean DEF_PROACTIVE_HANDOVER_ENABLED = false;
    public static final int DEF_PROACTIVE_HANDOVER_CHECK_INTERVAL = 5; // in seconds
    /**
     * Condition text uses & and | as operators on wifiDbm and cellLevel. It needs wifiDbm above
     * -70, while the cell condition below needs it under -85. So the two handover conditions can
     * never hold at the same time; keep that gap when changing either.
     */
    public static final String DEF_PROACTIVE_HANDOVER_TO_WIFI_CONDITION = "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)";
    public static final int DEF_PROACTIVE_HANDOVER_TO_WIFI_COUNT = 3;
    /**
     * Counterpart of the Wi-Fi condition above; see the wifiDbm gap noted there.
     */
    public static final String DEF_PROACTIVE_HANDOVER_TO_CELL_CONDITION = "(cellLevel >= 3) & (wifiDbm < -85)";
    public static final int DEF_PROACTIVE_HANDOVER_TO_CELL_COUNT = 3;
    public static final boolean DEF_PROACTIVE_HANDOVER_DEFAULT_WIFI = true;

    public static final boolean DEF_PUSH_TO_TALK_FLOAT_ENABLED = true;

    /**
     * As above, the key text and the constant name differ in spelling; the text is what gets
     * matched.
     */
    public static final String INTERNAL_SAMSUNG_BUTTON_ENABLED = "__SAMSUNG_BUTON_ENABLED__";
    public static final String GPS_PRIORITY = "GPS_PRIORITY";
    public static final String GPS_PRIORITY_HIGH = "HIGH_ACCURACY";
    public static final String GPS_PRIORITY_BALANCED = "BALANCED_POWER_ACCURACY";
    public static final String DEF_GPS_PRIORITY = GPS_PRIORITY_HIGH;
    public static final String LANGUAGE = "LANGUAGE";
    public static final String DEF_LANGUAGE = "device";
    public static final int DEF_PTT_AUDIO_VOLUME = -1;

    public static final String DEF_PTT_BUTTON = "ALARM";

    public static final boolean DEF_NOVA_CHAT_ENABLED = false;

    public static final boolean DEF_NOVA_CHAT_ATTACHMENTS_ENABLED = false;

    public static final boolean DEF_NOVA_CHAT_VOICE_MSG_ENABLED = true;

    public static final int DEF_NOVA_CHAT_AUDIO_VOLUME = -1;

    public static final boolean DEF_QUICK_MSG_TEMPLATE_ENABLED = true;

    public static final boolean DEF_PLAY_TONE_ON_ROUTE_MISSED = true;

    public static final int DEF_PTT_DEBOUNCE_TIME = 250;

    public static final String DEF_LONE_WORKER_ALERT_CONFIG = "";
    public static final boolean DEF_WIFI_SCAN_ENABLED = false;
    public static final int DEF_WIFI_SCAN_INTERVAL = 30;

    public static final boolean DEF_NFC_SCAN_ENABLED = false;

    public static final String IGNORE_ALARM_COLOR = "IGNORE_ALARM_COLOR";
    public static final boolean DEF_IGNORE_ALARM_COLOR = false;
    public static final String IGNORE_ALARM_ICON = "IGNORE_ALARM_ICON";
    public static final boolean DEF_IGNORE_ALARM_ICON = false;

}
