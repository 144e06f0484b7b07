package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's settings, built on a ConfigStore. Every value is read by one of the String
 * keys below, and a getter's second argument is the value used when the key is unset. Subclasses
 * supply what is still abstract, such as getDeviceType().
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

	/**
	 * Sentinel that getDeviceID() treats as "no id stored yet". A stored id that is literally
	 * "no-id" is handled the same way and gets replaced by a freshly generated one.
	 */
	private static final String NO_ID = "no-id";

	public static final String MASTER_URI = "MASTER_URI";

	public static final String SLAVE_URI = "SLAVE_URI";

	public static final String PASSWORD = "PASSWORD";

	public static final String USERNAME = "USERNAME";

	public static final String PHONE_NUMBER = "PHONE_NUMBER";

	public static final String MOBILE_IDENTITY = "__MOBILE_IDENTITY__";

	public static final String TLS_SERVER_CERTIFICATE = "TLS_SERVER_CERTIFICATE";

	public static final String TLS_CLIENT_CERTIFICATE = "TLS_CLIENT_CERTIFICATE";

	public static final String UNSUPERVISED_TIME = "UNSUPERVISED_TIME";

	public static final String UNSUPERVISED_PRE_ALERT = "UNSUPERVISED_PRE_ALERT";

	public static final String REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG = "REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG";

	public static final String REQUIRES_PASSWORD_FOR_SHUTDOWN = "REQUIRES_PASSWORD_FOR_SHUTDOWN";

	public static final String QR_CODE_TAG = "QR_CODE";

	public static final String STATION_MODE = "STATION_MODE";

	public static final String ONLY_PREDEFINED_MANUAL_LOCATIONS = "ONLY_PREDEFINED_MANUAL_LOCATIONS";

	public static final String MAX_RECENT_MANUAL_LOCATIONS = "MAX_RECENT_MANUAL_LOCATIONS";

	public static final String SHUTDOWN_PASSWORD = "SHUTDOWN_PASSWORD";

	public static final String START_ON_STARTUP = "START_ON_STARTUP";

	public static final String MUTE_NOTIFICATION_WITH_POWER_BUTTON = "MUTE_NOTIFICATION_WITH_POWER_BUTTON";

	public static final String SHOW_STATUSBAR = "SHOW_STATUSBAR";

	public static final String WIFI_ONLY_KNOWN_SSIDS = "WIFI_ONLY_KNOWN_SSIDS";

	public static final String WIFI_KNOWN_SSIDS = "WIFI_KNOWN_SSIDS";

	public static final String WIFI_ONLY = "WIFI_ONLY";

	public static final String WIFI_SCAN_ENABLED = "WIFI_SCAN_ENABLED";

	public static final String WIFI_SCAN_INTERVAL = "WIFI_SCAN_INTERVAL";

	public static final String OEM_IDENTIFIER = "OEM_IDENTIFIER";

	public static final String USER_INACTIVITY_CHECKER_INTERVAL = "USER_INACTIVITY_CHECKER_INTERVAL";

	public static final String RESOURCE_TEST_ACTIVATED = "RESOURCE_TEST_ACTIVATED";

	public static final String MAX_PIN_TRIES = "MAX_PIN_TRIES";

	public static final String REPORT_UPDATE_INTERVAL = "REPORT_UPDATE_INTERVAL";

	public static final String PANIC_BUTTON_PRESS_DURATION = "PANIC_BUTTON_PRESS_DURATION";

	public static final String LONE_WORKER_MAX_LOCATION_AGE = "LONE_WORKER_MAX_LOCATION_AGE";

	public static final String PANIC_BUTTON_ONLY_WHILE_VALVIRO = "PANIC_BUTTON_ONLY_WHILE_VALVIRO";

	public static final String LONE_WORKER_PRESS_ONCE = "LONE_WORKER_PRESS_ONCE";

	public static final String LONE_WORKER_STRICT_LOCALIZATION_TEST = "LONE_WORKER_STRICT_LOCALIZATION_TEST";

	public static final String LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY = "LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY";

	public static final String LOCATION_INFO_INTERVAL = "LOCATION_INFO_INTERVAL";

	public static final String PTT_DEBOUNCE_TIME = "PTT_DEBOUNCE_TIME";

	public static final String SORT_ALERTS_BY = "SORT_ALERTS_BY";

	/**
	 * These sort values share their strings with the macro ones below. They are values stored
	 * under SORT_ALERTS_BY or SORT_MACROS_BY, not keys themselves.
	 */
	public static final String SORT_ALERTS_BY_TITLE = "Title";

	public static final String SORT_ALERTS_BY_DATE = "Date";

	public static final String SORT_ALERTS_BY_PRIORITY = "Priority";

	public static final String SORT_ALERTS_INVERTED = "SORT_ALERTS_INVERTED";

	public static final String SORT_MACROS_BY = "SORT_MACROS_BY";

	public static final String SORT_MACROS_BY_TITLE = "Title";

	public static final String SORT_MACROS_BY_ID = "ID";

	public static final String SHOW_NOTIFICATION_INTERACTIONS = "SHOW_NOTIFICATION_INTERACTIONS";

	public static final String STATISTICS_COLLECTION_CONFIG = "STATISTICS_COLLECTION_CONFIG";

	public static final String MAX_RESEND_TRIES = "MAX_RESEND_TRIES";

	public static final String NOVA_CHAT_ENABLED = "NOVA_CHAT_ENABLED";

	public static final String NOVA_CHAT_AUDIO_VOLUME = "NOVA_CHAT_AUDIO_VOLUME";

	public static final String NOVA_CHAT_ATTACHMENTS_ENABLED = "NOVA_CHAT_ATTACHMENTS_ENABLED";

	public static final String NOVA_CHAT_VOICE_MSG_ENABLED = "NOVA_CHAT_VOICE_MSG_ENABLED";

	public static final String QUICK_MSG_TEMPLATE_ENABLED = "QUICK_MSG_TEMPLATE_ENABLED";

	public static final String NFC_SCAN_ENABLED = "NFC_SCAN_ENABLED";

	public static final String NFC_SCAN_MIME_TYPE = "NFC_SCAN_MIME_TYPE";

	public static final String SERVER_STATUS_ENABLED = "SERVER_STATUS_ENABLED";

	public static final String SHOW_POPUP_ON_OK = "SHOW_POPUP_ON_OK";

	public static final String SHOW_POPUP_ON_DEGRADED = "SHOW_POPUP_ON_DEGRADED";

	public static final String SERVER_STATUS_WARN_BEHAVIOUR = "SERVER_STATUS_WARN_BEHAVIOUR";

	public static final String SERVER_STATUS_ERROR_BEHAVIOUR = "SERVER_STATUS_ERROR_BEHAVIOUR";

	public static final String SERVER_STATUS_FATAL_BEHAVIOUR = "SERVER_STATUS_FATAL_BEHAVIOUR";

	public static final String SERVER_STATUS_INFO_BEHAVIOUR = "SERVER_STATUS_INFO_BEHAVIOUR";

	public static final String MONITORING_SUSPENSION_TIME = "MONITORING_SUSPENSION_TIME";

	public static final String NOT_CONNECTED_ACUSTIC_NOTIFICATION = "NOT_CONNECTED_ACUSTIC_NOTIFICATION";

	/* route configuration */

	public static final String ROUTE_STOP_ALLOWED = "ROUTE_STOP_ALLOWED";

	public static final String ROUTE_PROTOCOL_UPDATES = "ROUTE_PROTOCOL_UPDATES";

	public static final String ROUTE_PRE_WARN_TIME = "ROUTE_PRE_WARN_TIME";

	public static final String SHOW_REPORT_AFTER_TRIGGERING = "SHOW_REPORT_AFTER_TRIGGERING";

	public static final String SHOW_AFTER_TRIGGERING = "SHOW_AFTER_TRIGGERING";

	public static final String PTT_LAST_MSG_TIMEOUT = "PTT_LAST_MSG_TIMEOUT";

	public static final String PTT_MISSED_MSG_TIMEOUT = "PTT_MISSED_MSG_TIMEOUT";

	public static final String PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT = "PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT";

	public static final String PUSH_TO_TALK_BUTTON_MODE = "PUSH_TO_TALK_BUTTON_MODE";

	public static final String PUSH_TO_TALK_ENABLED = "PUSH_TO_TALK_ENABLED";

	public static final String PUSH_TO_TALK_FLOAT_ENABLED = "PUSH_TO_TALK_FLOAT_ENABLED";

	public static final String SHOW_OWN_POSITION_ON_ALARM_MAP = "SHOW_OWN_POSITION_ON_ALARM_MAP";

	public static final String SHOW_OWN_POSITION_AUTOMATIC = "Automatically";

	public static final String SHOW_OWN_POSITION_MANUAL = "Manually";

	public static final String SHOW_OWN_POSITION_NO = "Disabled";

	public static final String PTT_BUTTON_MODE_TOGGLE = "TOGGLE";

	public static final String PTT_BUTTON_MODE_HOLD = "HOLD";

	public static final String PTT_BUTTON = "PTT_BUTTON";

	public static final String PTT_AUDIO_VOLUME = "PTT_AUDIO_VOLUME";

	/**
	 * Negative ids belong to alerts built on the device. They appear in localAlertIDs together
	 * with the image ids further down.
	 */
	public static final int NO_CONNECTION_ALERT_ID = -2;

	public static final int LOW_BATTERY_ALERT_ID = -3;

	public static final int SMS_ALERT_ID = -6;

	private static final String SMS_ALERT_TITLE = "SMS Alert";

	private static final String SMS_ALERT_COLOR = "#ff0000";

	private static final int SMS_ALERT_ICON = 10;

	private static final String SMS_ALERT_NOTIFICATION_TYPE = "__ALARM__";

	private static final int SMS_ALERT_TIMEOUT = 30;

	public static final String PARAM_CAN_USER_RESET_ALARM = "CAN_USER_RESET_ALARM";

	public static final String PLAY_TONE_ON_ROUTE_MISSED = "PLAY_TONE_ON_ROUTE_MISSED";

	public static final String SHOW_ADMIN_MENU = "SHOW_ADMIN_MENU";

	public static final String SMS_ALERT_CONFIG = "SMS_ALERT_CONFIG";

	public static final String WATCH_EMERGENCY_BUTTON_ALERT_CONFIG = "WATCH_EMERGENCY_BUTTON_ALERT_CONFIG";

	public static final String MOVEMENT_DETECTION_CONFIG = "MOVEMENT_DETECTION_CONFIG";

	public static final String NO_MOVEMENT_ALERT_CONFIG = "NO_MOVEMENT_ALERT_CONFIG";

	public static final String MAN_DOWN_DETECTION_CONFIG = "MAN_DOWN_DETECTION_CONFIG";

	public static final String MAN_DOWN_ALERT_CONFIG = "MAN_DOWN_ALERT_CONFIG";

	public static final String PANIC_BUTTON_BEHAVIOR_NORMAL = "NORMAL";

	public static final String PANIC_BUTTON_BEHAVIOR_NO_SOUND = "NO_SOUND";

	public static final String PANIC_BUTTON_BEHAVIOR_NO_LED = "NO_LED";

	public static final String PANIC_BUTTON_BEHAVIOR_STEALTH = "STEALTH";

	public static final String PANIC_BUTTON_ALERT_CONFIG = "PANIC_BUTTON_ALERT_CONFIG";

	/**
	 * This is a plain count, unlike the key strings around it.
	 */
	public static final int MAX_PANIC_BUTTON_ALERTS = 3;

	public static final String MANUAL_LIFECHECK_ALERT_CONFIG = "MANUAL_LIFECHECK_ALERT_CONFIG";

	public static final String PENDING_ALERTS_TIMEOUT = "PENDING_ALERTS_TIMEOUT";

	public static final String RESPONSE_TIMEOUT = "RESPONSE_TIMEOUT";

	public static final String MAX_RECONNECT_TIMEOUT = "MAX_RECONNECT_TIMEOUT";

	public static final String MIN_RECONNECT_TIMEOUT = "MIN_RECONNECT_TIMEOUT";

	public static final String RTT_MONITOR = "RTT_MONITOR";

	public static final String LOG_TCP_RTT = "LOG_TCP_RTT";

	/**
	 * Key prefix with a trailing underscore. Appending a network type gives the full key, e.g.
	 * prefix + "GSM" equals PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM, so the per-type constants
	 * below must keep matching this prefix.
	 */
	public static final String PROACTIVE_HANDOVER_TO_WIFI_CONDITION = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_";

	public static final String PROACTIVE_HANDOVER_TO_WIFI_COUNT = "PROACTIVE_HANDOVER_TO_WIFI_COUNT";

	public static final String PROACTIVE_HANDOVER_ENABLED = "PROACTIVE_HANDOVER_ENABLED";

	public static final String PROACTIVE_HANDOVER_DEFAULT_WIFI = "PROACTIVE_HANDOVER_DEFAULT_WIFI";

	public static final String PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM";

	public static final String PROACTIVE_HANDOVER_TO_WIFI_CONDITION_WCDMA = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_WCDMA";

	public static final String PROACTIVE_HANDOVER_TO_WIFI_CONDITION_LTE = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_LTE";

	public static final String PROACTIVE_HANDOVER_TO_WIFI_CONDITION_CDMA = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_CDMA";

	/**
	 * Same prefix rule as the WiFi conditions: prefix + "LTE" equals
	 * PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE.
	 */
	public static final String PROACTIVE_HANDOVER_TO_CELL_CONDITION = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_";

	public static final String PROACTIVE_HANDOVER_TO_CELL_COUNT = "PROACTIVE_HANDOVER_TO_CELL_COUNT";

	public static final String PROACTIVE_HANDOVER_TO_CELL_CONDITION_GSM = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_GSM";

	public static final String PROACTIVE_HANDOVER_TO_CELL_CONDITION_WCDMA = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_WCDMA";

	public static final String PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE";

	public static final String PROACTIVE_HANDOVER_TO_CELL_CONDITION_CDMA = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_CDMA";

	public static final String PROACTIVE_HANDOVER_CHECK_INTERVAL = "PROACTIVE_HANDOVER_CHECK_INTERVAL";

	public static final String LONE_WORKER_MODE = "LONE_WORKER_MODE";

	public static final String LONE_WORKER_CONFORMITY = "LONE_WORKER_CONFORMITY";

	public static final String LONE_WORKER_CONFORMITY_VDE0825_11 = "VDE0825_11";

	public static final String LONE_WORKER_CONFORMITY_DGUV112_139 = "DGUV112_139";

	public static final String LONE_WORKER_SOFTWARE_PANIC_BUTTON = "LONE_WORKER_SOFTWARE_PANIC_BUTTON";

	/**
	 * Same string as the PTT_BUTTON key, but used as a value of
	 * LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS, not as a key.
	 */
	public static final String MANUAL_LIFECHECK_CONFIRM_WITH_PTT_BUTTON = "PTT_BUTTON";

	public static final String MANUAL_LIFECHECK_CONFIRM_WITH_PANIC_BUTTON = "PANIC_BUTTON";

	public static final String LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS = "LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS";

	public static final String LONE_WORKER_MANUAL_LIFECHECK_INTERVAL = "LONE_WORKER_MANUAL_LIFECHECK_INTERVAL";
	public static final String LONE_WORKER_NO_LOCATION_NOTIFICATION = "LONE_WORKER_NO_LOCATION_NOTIFICATION";

	public static final String LONE_WORKER_START_IF_POWER_DISCONNECTED = "LONE_WORKER_START_IF_POWER_DISCONNECTED";

	public static final String LONE_WORKER_NOT_CONNECTED_TIMEOUT = "LONE_WORKER_NOT_CONNECTED_TIMEOUT";

	public static final String LONE_WORKER_TO_FRONT_TIMEOUT = "LONE_WORKER_TO_FRONT_TIMEOUT";

	public static final String LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT = "LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT";

	public static final String LONE_WORKER_EMERGENCY_NUMBER = "LONE_WORKER_EMERGENCY_NUMBER";

	public static final String LONE_WORKER_ALERT_PIN = "LONE_WORKER_ALERT_PIN";

	public static final String LONE_WORKER_GPS_OPTIONAL = "LONE_WORKER_GPS_OPTIONAL";

	public static final String VALVIRO_SELF_CHECK_MODE = "VALVIRO_SELF_CHECK_MODE";

	public static final String VALVIRO_SELF_CHECK_MODE_IF_NOT_DONE_RECENTLY = "IF_NOT_DONE_RECENTLY";

	public static final String VALVIRO_SELF_CHECK_MODE_SKIPPABLE = "SKIPPABLE";

	public static final String VALVIRO_SELF_CHECK_TIMEOUT = "VALVIRO_SELF_CHECK_TIMEOUT";

	public static final String LOCALIZATION_MODE = "LOCALIZATION_MODE";

	public static final String LOCALIZATION_MODE_ALWAYS = "ALWAYS";

	public static final String LOCALIZATION_MODE_ONLY_WHILE_VALVIRO = "ONLY_WHILE_VALVIRO";

	public static final String LOG_CONFIGURATION = "LOG_CONFIGURATION";

	public static final String MAX_LOG_FILE_SIZE = "MAX_LOG_FILE_SIZE";

	public static final String LOG_LEVELS = "LOG_LEVELS";

	public static final String MANUAL_LOCATIONS = "MANUAL_LOCATIONS";

	public static final String MANUAL_LOCATION_ENTRY = "MANUAL_LOCATION_ENTRY";

	public static final String MANUAL_LOCATION_ENTRY_ANYTIME = "ANYTIME";

	public static final String MANUAL_LOCATION_ENTRY_BEFORE_UNSUPERVISED = "BEFORE_UNSUPERVISED";

	public static final String MANUAL_LOCATION_ENTRY_IF_VALVIRO = "IF_VALVIRO";

	public static final String MAX_HISTORY_ITEMS = "MAX_HISTORY_ITEMS";

	public static final String SCAN_ON_ALERT = "SCAN_ON_ALERT";

	public static final String SCAN_ON_ALERT_TIMEOUT = "SCAN_ON_ALERT_TIMEOUT";

	public static final String SELECT_FIRST_ALERT_MESSAGE_TEMPLATE = "SELECT_FIRST_ALERT_MESSAGE_TEMPLATE";

	public static final String PRE_ALERT_TONE = "PRE_ALERT_TONE";
	
	public static final String PRE_ALERT_NOTIFY_CONFIG = "PRE_ALERT_NOTIFY_CONFIG";

	public static final String SMS_FALLBACK_NUMBER = "SMS_FALLBACK_NUMBER";

	public static final String MAX_UPLOAD_IMAGE_SIZE = "MAX_UPLOAD_IMAGE_SIZE";

	public static final String VALVIRO_SERVER_STATE = "__VALVIRO_STATE__";

	public static final String LONE_WORKER_MIN_TONE_DURATION = "LONE_WORKER_MIN_TONE_DURATION";

	public static final String TLS_CERTIFICATES = "TLS_CERTIFICATES";

	public static final int LONE_WORKER_IMAGE_ID = -101;

	public static final int NO_CONNECTION_IMAGE_ID = -102;

	public static final String PANIC_BUTTON_RESPONSIVENESS = "PANIC_BUTTON_RESPONSIVENESS";

	/**
	 * ids of alerts and images that are created locally on the device
	 */
	private static final List<Integer> localAlertIDs = new ArrayList<Integer>() {
		{
			// Entries are added in an instance initializer of an anonymous ArrayList subclass.
			// They are therefore in place before any caller can read the list.
			add(-100);
			add(LONE_WORKER_IMAGE_ID);
			add(NO_CONNECTION_IMAGE_ID);
			add(NO_CONNECTION_ALERT_ID);
			add(LOW_BATTERY_ALERT_ID);
			add(SMS_ALERT_ID);
			add(SMS_ALERT_ID);
		}
	};

	/**
	 * Must stay declared above DEF_USER. Static fields initialize in textual order, so moving it
	 * below would build DEF_USER from 0.
	 */
	private static long _startedAt = Timing.currentMillisSinceJanuary1970();

	private static Logger log = LoggerFactory.getLogger(Configuration.class);

	/**
	 * Not a compile-time constant. It is computed once per class load, e.g. _startedAt 12345 gives
	 * "default_user_12345", so the default changes on every process start.
	 */
	public static final String DEF_USER = "default_user_" + _startedAt;

	/**
	 * Mutable static, shared by every Configuration instance.
	 */
	public static boolean DEF_STATION_MODE = false;

	private boolean beaconLocationTooOld;

	private IValviroConformity valviRoCurrentConformity;

	private final Object storeLock = new Object();

	protected ConfigStore store;

	public Configuration() {
		// Values set through this instance go only to the unpersisted store. The warning makes
		// that visible in the log.
		store = new ProtectedConfigStore(new UnpersistedConfigStore());
		log.warn("Instantiated Configuration with unpersisted ConfigStore!");
	}

	public Configuration(ConfigStore store) {
		// Every store passed in is wrapped the same way as in the no-argument constructor, so
		// getters always go through ProtectedConfigStore.
		this.store = new ProtectedConfigStore(store);
	}

	/**
	 * Every call returns the same static list instance, shared by all callers.
	 */
	public static List<Integer> getLocalAlertIDs() {
		return localAlertIDs;
	}

	public int getValviRoToFrontTimeout() {
		// Falls back to 10 when the key is unset.
		return store.getInteger(LONE_WORKER_TO_FRONT_TIMEOUT, 10);
	}

	public String getLocalizationMode() {
		// An unset key yields "". This matches neither LOCALIZATION_MODE_ALWAYS nor
		// LOCALIZATION_MODE_ONLY_WHILE_VALVIRO.
		return store.getString(LOCALIZATION_MODE, "");
	}

	/**
	 * returns the stored device id; on first use a new one is generated and stored
	 */
	public String getDeviceID() {
		// The "DEVICE_ID" key has no constant of its own. Any code reading it directly must use
		// this exact string.
		String deviceID = store.getString("DEVICE_ID", NO_ID);
		if (!deviceID.equals(NO_ID)) {
			return deviceID;
		}
		// The id is generated only when none is stored. It is written back at once, so later calls
		// return the stored value instead of a new timestamp.
		String generatedID = generateDeviceID();
		store.setString("DEVICE_ID", generatedID);
		return generatedID;
	}

	private String generateDeviceID() {
		// Format is device type name, colon, current milliseconds, e.g. a type named T at 12345
		// gives "T:12345". Two ids generated within the same millisecond for the same type would
		// be equal.
		return getDeviceType().name() + ":" + Timing.currentMillisSinceJanuary1970();
	}

	public String getServerUsername() {
		// With no USERNAME stored this returns DEF_USER. That value stays fixed for the life of
		// the process but differs after a restart.
		return store.getString(USERNAME, DEF_USER);
	}

}
