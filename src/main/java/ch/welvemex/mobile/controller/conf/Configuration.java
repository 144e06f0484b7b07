package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;

/**
 * Holds the key texts and the defaults used when a key is missing. It is abstract, so values come
 * through a subclass, and it takes on the ConnectionConfig and GPSConfig contracts.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

	/**
	 * Letters, digits, space, underscore, '@', '.' and '-'. Any other character is outside this
	 * set.
	 */
	private static final String ALLOWED_CHARS_FOR_CREDENTIALS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ _0123456789@.-";

	// ==================================================================================================================
	// CONFIG KEYS
	// ==================================================================================================================
	public static final String ALLOW_EXTERNAL_ALARM_DEVICE			= "ALLOW_EXTERNAL_ALARM_DEVICE";
	public static final String CONFIG_UPDATE_TIMEOUT				= "CONFIG_UPDATE_TIMEOUT";
	public static final String BATTERY_CHECK_INTERVAL				= "BATTERY_CHECK_INTERVAL";
	public static final String ALLOW_LOCAL_CONFIG_CHANGE			= "ALLOW_LOCAL_CONFIG_CHANGE";
	public static final String ADMIN_PASSWORD						= "ADMIN_PASSWORD";
	public static final String CONTINUING_MODIFY_ACCESS				= "CONTINUING_MODIFY_ACCESS";
	public static final String ANONYMIZATION_ENABLED				= "ANONYMIZATION_ENABLED";
	public static final String DEBUG_ENABLED						= "DEBUG_ENABLED";
	public static final String DEBUG_CONNECTION_FAILURE_HISTORY_COUNT	= "DEBUG_CONNECTION_FAILURE_HISTORY_COUNT";
	public static final String BATTERY_LOW_THRESHOLD				= "BATTERY_LOW_THRESHOLD";
	public static final String BATTERY_LOW_NOTIFICATION				= "BATTERY_LOW_NOTIFICATION";
	public static final String CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON	= "CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON";
	public static final String ALWAYS_CONFIRM_ALARM_TRIGGERING		= "ALWAYS_CONFIRM_ALARM_TRIGGERING";
	public static final String ALLOW_ONLY_POSITIVE_RESPONSE			= "ALLOW_ONLY_POSITIVE_RESPONSE";
	public static final String BLINK_STATUSBAR						= "BLINK_STATUSBAR";
	public static final String ASK_BEFORE_TRIGGERING				= "ASK_BEFORE_TRIGGERING";
	public static final String COMBINE_MAN_DOWN_WITH_NO_MOVEMENT	= "COMBINE_MAN_DOWN_WITH_NO_MOVEMENT";
	public static final String CORD_ALERT_CONFIG					= "CORD_ALERT_CONFIG";
	public static final String CORD_ONLY_WHILE_VALVIRO			= "CORD_ONLY_WHILE_VALVIRO";
	public static final String COLORIZE_STATUSBAR					= "COLORIZE_STATUSBAR";
	public static final String AUTO_ANSWER_NUMBERS					= "AUTO_ANSWER_NUMBERS";
	public static final String CALL_IN_MESSAGE_ENABLED				= "CALL_IN_MESSAGE_ENABLED";
	public static final String ALARM_MESSAGE_MAX_LENGHT				= "ALARM_MESSAGE_MAX_LENGHT";
	public static final String ALARM_MESSAGE_TEXT_SIZE				= "ALARM_MESSAGE_TEXT_SIZE";
	public static final String ALARM_BUTTON							= "ALARM_BUTTON";
	/**
	 * These are the values for the ALARM_BUTTON key. DEF_ALARM_BUTTON repeats the literal "ALARM"
	 * instead of referring to BUTTON_ALARM, so changing one does not change the other.
	 */
	public static final String BUTTON_ALARM							= "ALARM";
	public static final String BUTTON_PTT							= "PTT";
	public static final String BETA_FEATURES						= "BETA_FEATURES";
	public static final String CLOSE_IF_INACTIVE_TIMEOUT			= "CLOSE_IF_INACTIVE_TIMEOUT";
	public static final String ANDROID_WATCH_ENABLED				= "ANDROID_WATCH_ENABLED";
	public static final String ANDROID_AUDIO_RECORD_SETTINGS		= "ANDROID_AUDIO_RECORD_SETTINGS";
	public static final String ANDROID_PERMISSION_CHECK				= "ANDROID_PERMISSION_CHECK";
	public static final String ANDROID_AUDIO_STREAM					= "ANDROID_AUDIO_STREAM";
	/**
	 * Private, and only feeds DEF_ANDROID_AUDIO_RECORD_SETTINGS below. Changing it changes that
	 * default string.
	 */
	private static final int    DEF_AUDIO_SOURCE = 6;
	private static final int    DEF_AUDIO_GAIN = 10;
	public static final String CONNECTION_DEBUG_HISTORY			= "CONNECTION_DEBUG_HISTORY";
	public static final String ANDROID_DISALLOW_SCREEN_LOCK			= "ANDROID_DISALLOW_SCREEN_LOCK";
	public static final String CHAT_CHANNELS						= "CHAT_CHANNELS";
	public static final String CAN_SEE_DYNAMIC_LOCATION				= "CAN_SEE_DYNAMIC_LOCATION";
	public static final String ALLOWED_ALERT_ATTACHMENTS			= "ALLOWED_ALERT_ATTACHMENTS";
	public static final String CAN_ADD_ALERT_ATTACHMENTS			= "CAN_ADD_ALERT_ATTACHMENTS";
	public static final String CAN_SEE_KPE_SETTINGS					= "CAN_SEE_KPE_SETTINGS";
	public static final String BIOMETRIC_AUTHENTICATION				= "BIOMETRIC_AUTHENTICATION";
	public static final String BIOMETRIC_AUTHENTICATION_REQUIRED	= "BIOMETRIC_AUTHENTICATION_REQUIRED";
	public static final String CAN_SEE_HISTORY						= "CAN_SEE_HISTORY";
	public static final String CONNECTING_TIMEOUT					= "CONNECTING_TIMEOUT";
	/**
	 * These are the values for ANDROID_AUDIO_STREAM. "ALARM" is the same string as BUTTON_ALARM,
	 * so a value only has meaning together with the key it was read for.
	 */
	public static final String ANDROID_AUDIO_STREAM_SYSTEM			= "SYSTEM";
	public static final String ANDROID_AUDIO_STREAM_RING			= "RING";
	public static final String ANDROID_AUDIO_STREAM_ALARM			= "ALARM";
	public static final String ANDROID_AUDIO_STREAM_NOTIFICATION	= "NOTIFICATION";
	public static final String ANDROID_AUDIO_STREAM_NONE			= "NONE";
	public static final String BATTERY_CRITICAL_THRESHOLD			= "BATTERY_CRITICAL_THRESHOLD";
	public static final String BATTERY_CRITICAL_EXECUTED			= "BATTERY_CRITICAL_EXECUTED";
	public static final String CAN_ADD_USER_TO_ALERT_LIST			= "CAN_ADD_USER_TO_ALERT_LIST";
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_SEARCH_USER  = 0x01;
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_ADD_PHONE  = 0x02;
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_ADD_SMS  = 0x04;
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_ADD_EMAIL  = 0x08;
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_SEARCH_GROUP  = 0x10;
	public static final int CAN_ADD_USER_TO_ALERT_LIST_BITMASK_SEARCH_IP_OUT  = 0x20;
	public static final String APP_UPDATE_CONFIGURATION				= "APP_UPDATE_CONFIGURATION";
	public static final String CONNECTION_PRIO_CHECK_TIME			= "CONNECTION_PRIO_CHECK_TIME";
	public static final String CAN_SEND_PROBLEM_REPORT				= "CAN_SEND_PROBLEM_REPORT";
	public static final String AUDIO_VOLUME							= "AUDIO_VOLUME";
	public static final String CAN_GET_REPORTS_FOR_INCOMMING		= "CAN_GET_REPORTS_FOR_INCOMMING";
	public static final String CAN_RESUME_ROUTE						= "CAN_RESUME_ROUTE";
	public static final String CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS	= "CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS";
	public static final String BT_SCAN_ENABLED			= "BT_SCAN_ENABLED";
	public static final String ACK_TIMEOUT				= "ACK_TIMEOUT";
	public static final String BT_SCAN_INTERVAL			= "BT_SCAN_INTERVAL";
	public static final String BT_SCAN_TIMEOUT			= "BT_SCAN_TIMEOUT";
	public static final String BT_BEACON_FORMAT			= "BT_BEACON_FORMAT";
	public static final String BT_BEACON_ACCEPTED_ID	= "BT_BEACON_ACCEPTED_ID";
	public static final String BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN		= "BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN";
	public static final String BT_NOTIFY_IF_LOW_BATTERY		= "BT_NOTIFY_IF_LOW_BATTERY";
	public static final String BT_BEACON_BATTERY_REMAPPING	= "BT_BEACON_BATTERY_REMAPPING";
	public static final String BT_LOSS_DETECTION			= "BT_LOSS_DETECTION";
	public static final String BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE	= "BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE";
	public static final String BT_VISIBLE_BEACON_ALERT_TIMEOUT			= "BT_VISIBLE_BEACON_ALERT_TIMEOUT";
	/**
	 * These are the allowed values for BT_SCAN_MODE. DEF_BT_SCAN_MODE refers to one of them, so
	 * renaming these strings also changes that default.
	 */
	public static final String BT_SCAN_MODE_DEFAULT =	"DEFAULT";
	public static final String BT_SCAN_MODE_BEST_BATTERY = "BEST_BATTERY";
	public static final String BT_SCAN_MODE_BEST_QUALITY = "BEST_QUALITY";
	public static final String BT_SCAN_MODE				= "BT_SCAN_MODE";
	public static final String BT_BUTTON_COOLDOWN_TIME				= "BT_BUTTON_COOLDOWN_TIME";
	public static final String BT_SCAN_HISTORY_SIZE				= "BT_SCAN_HISTORY_SIZE";
	/**
	 * DEF_BT_SCAN_HISTORY_SIZE_ADVANCED is 0, while the plain history size defaults to 3.
	 */
	public static final String BT_SCAN_HISTORY_SIZE_ADVANCED	= "BT_SCAN_HISTORY_SIZE_ADVANCED";
	public static final String BT_ALLOW_EXTERNAL_PANIC_BUTTON	= "BT_ALLOW_EXTERNAL_PANIC_BUTTON";
	/**
	 * The key text is "BT_VISIBLE_BEACON_ALERT_CONFIG", not the constant's name.
	 */
	public static final String BT_IF_CLOSE_TO_BEACON_ALERT_CONFIG_PREFIX	= "BT_VISIBLE_BEACON_ALERT_CONFIG";
	public static final String BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION		= "BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION";
	public static final String BT_ACTIVE_PANIC_BUTTON_BEHAVIOR				= "BT_ACTIVE_PANIC_BUTTON_BEHAVIOR";
	public static final String BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS			= "BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS";
	public static final String BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION";
	public static final String BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG	= "BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG";
	public static final String ALERT_TRIGGER_MODE		= "ALERT_TRIGGER_MODE";
	public static final String ALERT_SHORTCUTS			= "ALERT_SHORTCUTS";
	public static final String ALERT_SHORTCUT_PRESS_DURATION = "ALERT_SHORTCUT_PRESS_DURATION";
	public static final String ALERT_TRIGGER_HOLD_DURATION = "ALERT_TRIGGER_HOLD_DURATION";
	public static final String CAN_BREAK_THROUGH_DND		= "CAN_BREAK_THROUGH_DND";
	public static final String CONNECTION_URIS					= "CONNECTION_URIS";
	public static final String CAN_SEE_ROUTES					= "CAN_SEE_ROUTES";
	public static final String CAN_SEE_PENDING_ALERTS			= "CAN_SEE_PENDING_ALERTS";
	public static final String CAN_SEE_CONTINUING_ALERTS		= "CAN_SEE_CONTINUING_ALERTS";
	public static final String CAN_SEE_TRIGGERABLE_ALERTS		= "CAN_SEE_TRIGGERABLE_ALERTS";

	/**
	 * DEF_CONNECTION_DEBUG_ENABLED is false, so connection debugging is off unless a value is set.
	 */
	public static final String CONNECTION_DEBUG_ENABLED = "CONNECTION_DEBUG_ENABLED";
	public static final String ACCELEROMETER_CONFIG_MATRIX = "ACCELEROMETER_CONFIG_MATRIX";

	// ==================================================================================================================
	// DEFAULT VALUES FOR MISSING CONFIGS
	// ==================================================================================================================
	public static final boolean DEF_ENCRYPT_COMMUNICATION = true;
	/**
	 * These primitive and String constants are compile-time constants, so Java copies their values
	 * into every class that reads them. After changing one, recompile those classes as well, or
	 * they keep the old value.
	 */
	public static final boolean DEF_ALLOW_EXTERNAL_ALARM_DEVICE	= false;
	public static final int DEF_CONFIG_UPDATE_TIMEOUT			= 5;
	/**
	 * Evaluates to 900.
	 */
	public static final int DEF_BATTERY_CHECK_INTERVAL			= 15 * 60 ;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_ALLOW_LOCAL_CONFIG_CHANGE	= false;
	public static final String DEF_ADMIN_PASSWORD				= "3263";
	/**
	 * Several String defaults in this block are the empty string rather than null, so reading one
	 * of these defaults never yields null.
	 */
	public static final String DEF_CONTINUING_MODIFY_ACCESS		= "";
	/**
	 * Off by default.
	 */
	public static final boolean DEF_DEBUG_ENABLED				= false;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_ANONYMIZATION_ENABLED	    = false;
	public static final int DEF_DEBUG_CONNECTION_FAILURE_HISTORY_COUNT			= 10;
	/**
	 * With the shown defaults, the low threshold (20) is above the critical threshold (10).
	 */
	public static final int DEF_BATTERY_LOW_THRESHOLD			= 20;
	/**
	 * Kept below DEF_BATTERY_LOW_THRESHOLD in the shown defaults.
	 */
	public static final int DEF_BATTERY_CRITICAL_THRESHOLD		= 10;
	public static final String DEF_BATTERY_LOW_NOTIFICATION		= "";
	public static final boolean DEF_CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON	= false;
	public static final boolean DEF_ALWAYS_CONFIRM_ALARM_TRIGGERING	= false;
	public static final boolean DEF_ALLOW_ONLY_POSITIVE_RESPONSE	= false;
	/**
	 * A String default holding "true", not a boolean.
	 */
	public static final String DEF_CORD_ONLY_WHILE_VALVIRO	= "true";
	public static final boolean DEF_COMBINE_MAN_DOWN_WITH_NO_MOVEMENT	= false;
	/**
	 * A String default, although it holds a number.
	 */
	public static final String DEF_AUTO_ANSWER_NUMBERS	= "-1";
	public static final int DEF_ALARM_MESSAGE_MAX_LENGHT	= -1;
	/**
	 * Zero here is a stored default, not an unset marker. The defaults use -1 and the empty string
	 * elsewhere.
	 */
	public static final int DEF_ALARM_MESSAGE_TEXT_SIZE	= 0;
	public static final String DEF_ALARM_BUTTON			= "ALARM";
	public static final String DEF_BETA_FEATURES		= "";
	public static final int	DEF_CLOSE_IF_INACTIVE_TIMEOUT = -1;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_ANDROID_WATCH_ENABLED	= false;
	public static final boolean DEF_CALL_IN_MESSAGE_ENABLED	= false;
	public static final String DEF_ANDROID_AUDIO_RECORD_SETTINGS	= DEF_AUDIO_SOURCE + "\u00a6" + DEF_AUDIO_GAIN;
	public static final String DEF_ANDROID_PERMISSION_CHECK	= "60\u00a6true\u00a6android.resource://ch.welvemex.novaalert/raw/error";
	public static final String DEF_ANDROID_AUDIO_STREAM	= "";
	public static final int DEF_CONNECTION_DEBUG_HISTORY = 300;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_ANDROID_DISALLOW_SCREEN_LOCK	= false;
	public static final String DEF_CHAT_CHANNELS		= "";
	/**
	 * Hidden by default.
	 */
	public static final boolean DEF_CAN_SEE_DYNAMIC_LOCATION		= false;
	public static final String DEF_ALLOWED_ALERT_ATTACHMENTS		= "";
	/**
	 * Not allowed by default.
	 */
	public static final boolean DEF_CAN_ADD_ALERT_ATTACHMENTS		= false;
	public static final boolean DEF_BIOMETRIC_AUTHENTICATION_REQUIRED = false;
	public static final String DEF_BIOMETRIC_AUTHENTICATION = "";
	/**
	 * On by default.
	 */
	public static final boolean DEF_DISABLE_LOG_FILTERING = true;
	/**
	 * On by default.
	 */
	public static final boolean DEF_DEMO_MODE_ACTIVE = true;
	/**
	 * Visible by default.
	 */
	public static final boolean DEF_CAN_SEE_HISTORY				= true;
	public static final int DEF_CONNECTING_TIMEOUT				= 30;
	/**
	 * These ids are distinct negative numbers (-4, -5, -6, -100). A new id kept among them should
	 * not reuse one of these.
	 */
	public static final int BT_BUTTON_NO_CONNECTION_ALERT_ID		= -4;
	public static final int BT_BUTTON_CRITICAL_BATTERY_ALERT_ID		= -5;
	public static final int BATTERY_CRITICAL_IMAGE_ID			= -100;
	public static final int APP_UPDATE_REQUIRED_ID				= -6;
	/**
	 * Zero grants none of the CAN_ADD_USER_TO_ALERT_LIST flags.
	 */
	public static final int DEF_CAN_ADD_USER_TO_ALERT_LIST		= 0;
	public static final String DEF_APP_UPDATE_CONFIGURATION		= "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;" + DEF_CONFIG_UPDATE_TIMEOUT;
	public static final int DEF_CONNECTION_PRIO_CHECK_TIME		= -1;
	public static final int DEF_DYNAMIC_LOCATION_REFRESH_INTERVAL = 15;
	public static final String DEF_DIRECT_ALERTS				= "";
	/**
	 * Not allowed by default.
	 */
	public static final boolean DEF_CAN_SEND_PROBLEM_REPORT		= false;
	public static final String DEF_EXTENDED_ANDROID_PERMISSIONS	= "";
	public static final int DEF_AUDIO_VOLUME		= -1;
	public static final boolean DEF_CAN_GET_REPORTS_FOR_INCOMMING		= false;
	/**
	 * Allowed by default.
	 */
	public static final boolean DEF_CAN_RESUME_ROUTE		= true;
	public static final boolean DEF_CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS	= true;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_BT_SCAN_ENABLED = false;
	/**
	 * Evaluates to 10000.
	 */
	public static final int DEF_ACKNOWLEDGE_TIMEOUT = 10 * 1000;
	public static final int DEF_BT_SCAN_INTERVAL = 4;
	public static final int DEF_BT_SCAN_TIMEOUT = 2;
	public static final String DEF_BT_BEACON_FORMAT = "ecom:[5-25]fix(4c0002152673daf8e45e4d85a91d6df91d9bcd79),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig,[42-45]fix(ffffff),[45-47]bat\u00a6generic-iBeacon:[5-9]fix(4c000215),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig";

	/**
	 * A 32-character hex string with no hyphens.
	 */
	public static final String DEF_BT_BEACON_ACCEPTED_ID = "f7826da64fa24e988024bc5b71e0893e";
	public static final String DEF_BT_BEACON_BATTERY_REMAPPING = "ecom:LittleEndian:0,0,-1;0,0x7500,1;0x7500,0x7600,80;0x7600,0xffff,100";
	public static final String DEF_BT_LOSS_DETECTION = "-80;13000";
	/**
	 * Evaluates to 336.
	 */
	public static final int DEF_BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN = 24 * 14;
	/**
	 * A number default for BT_NOTIFY_IF_LOW_BATTERY.
	 */
	public static final int DEF_BT_NOTIFY_IF_LOW_BATTERY = 101;
	public static final String DEF_BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE = "";
	public static final int DEF_BT_VISIBLE_BEACON_ALERT_TIMEOUT = 60;
	/**
	 * It must stay one of the three BT_SCAN_MODE_* strings.
	 */
	public static final String DEF_BT_SCAN_MODE =	BT_SCAN_MODE_BEST_QUALITY;
	/**
	 * Evaluates to 5000.
	 */
	public static final int DEF_BT_BUTTON_COOLDOWN_TIME = 1000 * 5;
	public static final int DEF_BT_SCAN_HISTORY_SIZE = 3;
	public static final int DEF_BT_SCAN_HISTORY_SIZE_ADVANCED = 0;
	/**
	 * An int default, not a key.
	 */
	public static final int DEF_EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER = 1;
	/**
	 * Not allowed by default.
	 */
	public static final boolean DEF_BT_ALLOW_EXTERNAL_PANIC_BUTTON = false;
	public static final boolean DEF_BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION = false;
	public static final boolean DEF_EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION = false;
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_BEHAVIOR = "STEALTH";
	public static final int DEFAULT_MIN_CONNECTION_INTERVAL = 375;
	public static final int DEFAULT_MAX_CONNECTION_INTERVAL = 399;
	public static final int DEFAULT_SLAVE_LATENCY = 4;
	/**
	 * It is the last field of that joined string.
	 */
	public static final int DEFAULT_SUPERVISION_TIMEOUT = 6000;
	/**
	 * Evaluates to "375;399;4;6000". The order is min interval, max interval, slave latency,
	 * supervision timeout, and moving a part changes what each position holds.
	 */
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS = DEFAULT_MIN_CONNECTION_INTERVAL + ";" + DEFAULT_MAX_CONNECTION_INTERVAL + ";" + DEFAULT_SLAVE_LATENCY + ";" + DEFAULT_SUPERVISION_TIMEOUT;
	/**
	 * This default and DEF_EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION hold the same
	 * text but are separate literals. Editing one leaves the other as it was.
	 */
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "5;__NORMAL__;30";
	/**
	 * Same as DEF_EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG in text, but a separate literal,
	 * so each must be edited on its own.
	 */
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG	= "60;__NORMAL__;30;10";
	public static final String DEF_EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "5;__NORMAL__;30";
	public static final String DEF_EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG	= "60;__NORMAL__;30;10";
	/**
	 * Zero is a stored default.
	 */
	public static final int DEF_EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL = 0;
	public static final String DEF_ALERT_TRIGGER_MODE = "Slide";
	public static final String DEF_ALERT_SHORTCUTS = "";
	/**
	 * Both press durations default to 1300.
	 */
	public static final int DEF_ALERT_SHORTCUT_PRESS_DURATION = 1300;
	public static final int DEF_ALERT_TRIGGER_HOLD_DURATION = 1300;
	/**
	 * Allowed by default.
	 */
	public static final boolean DEF_CAN_BREAK_THROUGH_DND = true;
	public static final String DEF_CONNECTION_URIS = "";
	/**
	 * Hidden by default.
	 */
	public static final boolean DEF_CAN_SEE_ROUTES = false;
	public static final boolean DEF_CAN_SEE_PENDING_ALERTS = true;
	public static final boolean DEF_CAN_SEE_CONTINUING_ALERTS = true;
	/**
	 * Hidden by default.
	 */
	public static final boolean DEF_CAN_SEE_KPE_SETTINGS = false;
	/**
	 * Visible by default.
	 */
	public static final boolean DEF_CAN_SEE_TRIGGERABLE_ALERTS = true;
	/**
	 * Off by default.
	 */
	public static final boolean DEF_CONNECTION_DEBUG_ENABLED = false;
	/**
	 * Nine comma-separated numbers forming the 3x3 identity matrix. It reads the same by rows or
	 * by columns, so it leaves the values it is applied to unchanged.
	 */
	public static final String DEF_ACCELEROMETER_CONFIG_MATRIX = "1,0,0,0,1,0,0,0,1";
}
