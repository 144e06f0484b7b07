/*
 * Turns a flat string key/value store into the typed settings the rest of the client reads. Both
 * constructors wrap their ConfigStore in a ProtectedConfigStore, and getters turn stored text into
 * ints, booleans, enums, lists and small records, falling back to fixed literals when the text is
 * absent or does not parse. A server push goes through updateConfig, which, under storeLock,
 * resets the store and refills it with the pushed entries plus the keys listed by
 * getPersistedEntries, then records the push hash. Change detection compares String.hashCode
 * values of concatenated entries for the connection, GUI and managed-mode key groups. Two pieces
 * of state live only in memory: the beacon-age flag and the current conformity object, which, when
 * set, overrides the localisation and pre-alert tone getters. Stored keys are fixed texts, often
 * repeated as literals in the getters beside the constants, so renaming one orphans values that
 * devices have already stored.
 */
package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;
import java.util.ArrayList;
import java.util.List;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.IMasterUriValidation;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.localisation.GpsMode;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import java.util.HashMap;
import java.util.Map;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import ch.welvemex.mobile.controller.ImageSize;
import connection.Size;

/**
 * Holds the key texts and the defaults used when a key is missing. It is abstract, so values come
 * through a subclass, and it takes on the ConnectionConfig and GPSConfig contracts.
 * <p>
 * Shared holder of configuration key names and their DEF_ default values. Most key constants hold
 * their own name as text. Keys wrapped in double underscores name internal state rather than user
 * settings.
 * <p>
 * Base for the app's settings, built on a ConfigStore. Every value is read by one of the String
 * keys below, and a getter's second argument is the value used when the key is unset. Subclasses
 * supply what is still abstract, such as getDeviceType().
 * <p>
 * Typed accessors over the key/value ConfigStore. Each getter returns its default when the key is
 * absent, and each setter writes the same key straight into the current store.
 * <p>
 * Typed accessors over the ConfigStore. Each getter passes its own default, so a missing key never
 * fails. Compound values are packed into one string and split on '¦', ';' or ','.
 * <p>
 * Every getter reads the store on each call and applies its own default, so nothing is cached
 * here. Subclasses must set store before any getter or setter is used.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

	/**
	 * Same characters as the literal that isValidChar searches, so isValidCredentials accepts only
	 * ASCII letters, digits, space, underscore, at sign, dot and hyphen.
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
	 * These are values of the ALARM_BUTTON and PTT_BUTTON keys, not key names.
	 * triggerAlarmForAlarmButton and triggerAlarmForPttButton return false only when the stored
	 * value equals "PTT", so any other text, unknown text included, leaves the button able to
	 * trigger.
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
	 * Private parts of DEF_ANDROID_AUDIO_RECORD_SETTINGS, joined with a broken bar. getAudioSource
	 * and getAudioGain repeat 6 and 10 as their own literal fallbacks instead of reading these
	 * fields.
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
	 * Recognised values of the ANDROID_AUDIO_STREAM key. getAndroidAudioStream returns the raw
	 * text unchecked, and its default is the empty string, which is none of these.
	 */
	public static final String ANDROID_AUDIO_STREAM_SYSTEM			= "SYSTEM";
	public static final String ANDROID_AUDIO_STREAM_RING			= "RING";
	public static final String ANDROID_AUDIO_STREAM_ALARM			= "ALARM";
	public static final String ANDROID_AUDIO_STREAM_NOTIFICATION	= "NOTIFICATION";
	public static final String ANDROID_AUDIO_STREAM_NONE			= "NONE";
	public static final String BATTERY_CRITICAL_THRESHOLD			= "BATTERY_CRITICAL_THRESHOLD";
	public static final String BATTERY_CRITICAL_EXECUTED			= "BATTERY_CRITICAL_EXECUTED";
	public static final String CAN_ADD_USER_TO_ALERT_LIST			= "CAN_ADD_USER_TO_ALERT_LIST";
	/**
	 * Bit flags inside the integer CAN_ADD_USER_TO_ALERT_LIST value. canAddNewUserToAlertList
	 * tests 0x02, 0x04 and 0x08, and canSearchForUsers tests 0x01, 0x10 and 0x20. For example, a
	 * stored 10 (0x02 | 0x08) allows phone numbers and e-mail but no search and no SMS.
	 */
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
	 * Values for the BT_SCAN_MODE key declared just below; getBTScanMode returns the stored text
	 * without checking it against these.
	 */
	public static final String BT_SCAN_MODE_DEFAULT =	"DEFAULT";
	public static final String BT_SCAN_MODE_BEST_BATTERY = "BEST_BATTERY";
	public static final String BT_SCAN_MODE_BEST_QUALITY = "BEST_QUALITY";
	public static final String BT_SCAN_MODE				= "BT_SCAN_MODE";
	public static final String BT_BUTTON_COOLDOWN_TIME				= "BT_BUTTON_COOLDOWN_TIME";
	public static final String BT_SCAN_HISTORY_SIZE				= "BT_SCAN_HISTORY_SIZE";
	public static final String BT_SCAN_HISTORY_SIZE_ADVANCED	= "BT_SCAN_HISTORY_SIZE_ADVANCED";
	public static final String BT_ALLOW_EXTERNAL_PANIC_BUTTON	= "BT_ALLOW_EXTERNAL_PANIC_BUTTON";
	/**
	 * A prefix, not a full key: getVisibleBeaconAlertConfigs collects the value of every stored
	 * key that starts with this text, so any suffixed variant adds another entry.
	 * BT_VISIBLE_BEACON_ALERT_TIMEOUT does not start with it, so the timeout is never swept in.
	 */
	public static final String BT_IF_CLOSE_TO_BEACON_ALERT_CONFIG_PREFIX	= "BT_VISIBLE_BEACON_ALERT_CONFIG";
	public static final String BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION		= "BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION";
	public static final String BT_ACTIVE_PANIC_BUTTON_BEHAVIOR				= "BT_ACTIVE_PANIC_BUTTON_BEHAVIOR";
	public static final String BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS			= "BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS";
	public static final String BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION";
	public static final String BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG	= "BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG";
	/**
	 * getAlertTriggerMode maps the stored text through AlertTriggerMode.valueOf, so it must equal
	 * Slide, Hold or Tap exactly, case included; anything else falls back to Slide.
	 */
	public static final String ALERT_TRIGGER_MODE		= "ALERT_TRIGGER_MODE";
	public static final String ALERT_SHORTCUTS			= "ALERT_SHORTCUTS";
	public static final String ALERT_SHORTCUT_PRESS_DURATION = "ALERT_SHORTCUT_PRESS_DURATION";
	public static final String ALERT_TRIGGER_HOLD_DURATION = "ALERT_TRIGGER_HOLD_DURATION";
	public static final String CAN_BREAK_THROUGH_DND		= "CAN_BREAK_THROUGH_DND";
	/**
	 * Also listed in getConnectionAffectingConfigKeys, so editing it changes
	 * getConnectionHashCode; resetConnectionURIs clears it to the empty string.
	 */
	public static final String CONNECTION_URIS					= "CONNECTION_URIS";
	public static final String CAN_SEE_ROUTES					= "CAN_SEE_ROUTES";
	public static final String CAN_SEE_PENDING_ALERTS			= "CAN_SEE_PENDING_ALERTS";
	public static final String CAN_SEE_CONTINUING_ALERTS		= "CAN_SEE_CONTINUING_ALERTS";
	public static final String CAN_SEE_TRIGGERABLE_ALERTS		= "CAN_SEE_TRIGGERABLE_ALERTS";

	public static final String CONNECTION_DEBUG_ENABLED = "CONNECTION_DEBUG_ENABLED";
	public static final String ACCELEROMETER_CONFIG_MATRIX = "ACCELEROMETER_CONFIG_MATRIX";

	// ==================================================================================================================
	// DEFAULT VALUES FOR MISSING CONFIGS
	// ==================================================================================================================
	public static final boolean DEF_ENCRYPT_COMMUNICATION = true;
	/**
	 * Many getters below repeat these defaults as inline literals rather than referencing the
	 * constants. Editing a constant alone therefore does not necessarily change what the matching
	 * getter returns; check the getter too.
	 */
	public static final boolean DEF_ALLOW_EXTERNAL_ALARM_DEVICE	= false;
	public static final int DEF_CONFIG_UPDATE_TIMEOUT			= 5;
	/**
	 * 15 * 60 gives 900. getBatteryCheckInterval returns it unchanged when BATTERY_CHECK_INTERVAL
	 * is unset.
	 */
	public static final int DEF_BATTERY_CHECK_INTERVAL			= 15 * 60 ;
	public static final boolean DEF_ALLOW_LOCAL_CONFIG_CHANGE	= false;
	/**
	 * getAdminPassword repeats this value as its own literal fallback, and getShutdownPassword
	 * falls back to getAdminPassword when SHUTDOWN_PASSWORD is empty. On an unconfigured device
	 * both passwords therefore share this default.
	 */
	public static final String DEF_ADMIN_PASSWORD				= "3263";
	public static final String DEF_CONTINUING_MODIFY_ACCESS		= "";
	public static final boolean DEF_DEBUG_ENABLED				= false;
	public static final boolean DEF_ANONYMIZATION_ENABLED	    = false;
	public static final int DEF_DEBUG_CONNECTION_FAILURE_HISTORY_COUNT			= 10;
	public static final int DEF_BATTERY_LOW_THRESHOLD			= 20;
	public static final int DEF_BATTERY_CRITICAL_THRESHOLD		= 10;
	public static final String DEF_BATTERY_LOW_NOTIFICATION		= "";
	public static final boolean DEF_CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON	= false;
	public static final boolean DEF_ALWAYS_CONFIRM_ALARM_TRIGGERING	= false;
	public static final boolean DEF_ALLOW_ONLY_POSITIVE_RESPONSE	= false;
	/**
	 * Text rather than boolean because the same key is also compared with "manual" by
	 * isConfigMenuEnabled and with "manual_detect_cord" by canCordSwitchState.
	 * isCordOnlyWhileValviRo maps "true" and "false" directly and consults
	 * IS_CORD_ONLY_WHILE_VALVIRO only for other text.
	 */
	public static final String DEF_CORD_ONLY_WHILE_VALVIRO	= "true";
	public static final boolean DEF_COMBINE_MAN_DOWN_WITH_NO_MOVEMENT	= false;
	/**
	 * shouldAutoAnswer splits the list on commas and compares entries after trimming, so this
	 * default matches only a caller number of exactly "-1".
	 */
	public static final String DEF_AUTO_ANSWER_NUMBERS	= "-1";
	public static final int DEF_ALARM_MESSAGE_MAX_LENGHT	= -1;
	public static final int DEF_ALARM_MESSAGE_TEXT_SIZE	= 0;
	public static final String DEF_ALARM_BUTTON			= "ALARM";
	public static final String DEF_BETA_FEATURES		= "";
	public static final int	DEF_CLOSE_IF_INACTIVE_TIMEOUT = -1;
	public static final boolean DEF_ANDROID_WATCH_ENABLED	= false;
	public static final boolean DEF_CALL_IN_MESSAGE_ENABLED	= false;
	/**
	 * Evaluates to "6¦10": audio source, a broken bar, then gain, the layout that getAudioSource
	 * and getAudioGain split.
	 */
	public static final String DEF_ANDROID_AUDIO_RECORD_SETTINGS	= DEF_AUDIO_SOURCE + "\u00a6" + DEF_AUDIO_GAIN;
	/**
	 * Three broken-bar fields read by getAndroidPermissionCheckInterval,
	 * getAndroidPermissionCheckVibrate and getAndroidPermissionCheckRingtone: an interval of 60,
	 * vibrate true, and a ringtone resource URI.
	 */
	public static final String DEF_ANDROID_PERMISSION_CHECK	= "60\u00a6true\u00a6android.resource://ch.welvemex.novaalert/raw/error";
	public static final String DEF_ANDROID_AUDIO_STREAM	= "";
	public static final int DEF_CONNECTION_DEBUG_HISTORY = 300;
	public static final boolean DEF_ANDROID_DISALLOW_SCREEN_LOCK	= false;
	public static final String DEF_CHAT_CHANNELS		= "";
	public static final boolean DEF_CAN_SEE_DYNAMIC_LOCATION		= false;
	public static final String DEF_ALLOWED_ALERT_ATTACHMENTS		= "";
	public static final boolean DEF_CAN_ADD_ALERT_ATTACHMENTS		= false;
	public static final boolean DEF_BIOMETRIC_AUTHENTICATION_REQUIRED = false;
	public static final String DEF_BIOMETRIC_AUTHENTICATION = "";
	public static final boolean DEF_DISABLE_LOG_FILTERING = true;
	public static final boolean DEF_DEMO_MODE_ACTIVE = true;
	public static final boolean DEF_CAN_SEE_HISTORY				= true;
	public static final int DEF_CONNECTING_TIMEOUT				= 30;
	/**
	 * Negative IDs for items raised on the device. The -100 value is also the first entry of
	 * localAlertIDs and the image ID that getImageIDForBackgroundAlert returns for
	 * BATTERY_CRITICAL.
	 */
	public static final int BT_BUTTON_NO_CONNECTION_ALERT_ID		= -4;
	public static final int BT_BUTTON_CRITICAL_BATTERY_ALERT_ID		= -5;
	public static final int BATTERY_CRITICAL_IMAGE_ID			= -100;
	public static final int APP_UPDATE_REQUIRED_ID				= -6;
	public static final int DEF_CAN_ADD_USER_TO_ALERT_LIST		= 0;
	/**
	 * Five semicolon fields: the show flag, days, vibrate, ringtone URI and an interval. Appending
	 * DEF_CONFIG_UPDATE_TIMEOUT makes the last field 5, the same text that the fallback literals
	 * of showUpdateInfo and getUpdateInfoNotification end with.
	 */
	public static final String DEF_APP_UPDATE_CONFIGURATION		= "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;" + DEF_CONFIG_UPDATE_TIMEOUT;
	public static final int DEF_CONNECTION_PRIO_CHECK_TIME		= -1;
	public static final int DEF_DYNAMIC_LOCATION_REFRESH_INTERVAL = 15;
	public static final String DEF_DIRECT_ALERTS				= "";
	public static final boolean DEF_CAN_SEND_PROBLEM_REPORT		= false;
	public static final String DEF_EXTENDED_ANDROID_PERMISSIONS	= "";
	public static final int DEF_AUDIO_VOLUME		= -1;
	public static final boolean DEF_CAN_GET_REPORTS_FOR_INCOMMING		= false;
	public static final boolean DEF_CAN_RESUME_ROUTE		= true;
	public static final boolean DEF_CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS	= true;
	public static final boolean DEF_BT_SCAN_ENABLED = false;
	/**
	 * 10 * 1000 gives 10000, which getAcknowledgementTimeout returns when ACK_TIMEOUT is unset.
	 */
	public static final int DEF_ACKNOWLEDGE_TIMEOUT = 10 * 1000;
	public static final int DEF_BT_SCAN_INTERVAL = 4;
	public static final int DEF_BT_SCAN_TIMEOUT = 2;
	/**
	 * Two beacon layouts separated by a broken bar. getBTBeaconFormats rebuilds the same text from
	 * literal pieces as its fallback.
	 */
	public static final String DEF_BT_BEACON_FORMAT = "ecom:[5-25]fix(4c0002152673daf8e45e4d85a91d6df91d9bcd79),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig,[42-45]fix(ffffff),[45-47]bat\u00a6generic-iBeacon:[5-9]fix(4c000215),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig";

	public static final String DEF_BT_BEACON_ACCEPTED_ID = "f7826da64fa24e988024bc5b71e0893e";
	public static final String DEF_BT_BEACON_BATTERY_REMAPPING = "ecom:LittleEndian:0,0,-1;0,0x7500,1;0x7500,0x7600,80;0x7600,0xffff,100";
	/**
	 * Threshold, then time, separated by ';'. Read by getBTLossDetectionThreshold and
	 * getBTLossDetectionTime, which split on ';' and need both fields.
	 */
	public static final String DEF_BT_LOSS_DETECTION = "-80;13000";
	/**
	 * 24 * 14 gives 336.
	 */
	public static final int DEF_BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN = 24 * 14;
	public static final int DEF_BT_NOTIFY_IF_LOW_BATTERY = 101;
	public static final String DEF_BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE = "";
	public static final int DEF_BT_VISIBLE_BEACON_ALERT_TIMEOUT = 60;
	public static final String DEF_BT_SCAN_MODE =	BT_SCAN_MODE_BEST_QUALITY;
	/**
	 * 1000 * 5 gives 5000, returned by getBtButtonCooldownTime when BT_BUTTON_COOLDOWN_TIME is
	 * unset.
	 */
	public static final int DEF_BT_BUTTON_COOLDOWN_TIME = 1000 * 5;
	public static final int DEF_BT_SCAN_HISTORY_SIZE = 3;
	public static final int DEF_BT_SCAN_HISTORY_SIZE_ADVANCED = 0;
	public static final int DEF_EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER = 1;
	public static final boolean DEF_BT_ALLOW_EXTERNAL_PANIC_BUTTON = false;
	public static final boolean DEF_BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION = false;
	public static final boolean DEF_EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION = false;
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_BEHAVIOR = "STEALTH";
	public static final int DEFAULT_MIN_CONNECTION_INTERVAL = 375;
	public static final int DEFAULT_MAX_CONNECTION_INTERVAL = 399;
	public static final int DEFAULT_SLAVE_LATENCY = 4;
	public static final int DEFAULT_SUPERVISION_TIMEOUT = 6000;
	/**
	 * Evaluates to "375;399;4;6000". getBtButtonConnectionParams repeats that text as a literal
	 * fallback, so changing the four parts above does not reach that getter.
	 */
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS = DEFAULT_MIN_CONNECTION_INTERVAL + ";" + DEFAULT_MAX_CONNECTION_INTERVAL + ";" + DEFAULT_SLAVE_LATENCY + ";" + DEFAULT_SUPERVISION_TIMEOUT;
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "5;__NORMAL__;30";
	public static final String DEF_BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG	= "60;__NORMAL__;30;10";
	/**
	 * getExternalAlarmDeviceNotConnectedAcousticNotificationConfig and
	 * getExternalAlarmDeviceCriticalBatteryConfig treat a stored value equal to these texts as
	 * unset. They then fall back to the BT_ACTIVE_PANIC_BUTTON_* keys, whose defaults two lines
	 * above are the same texts.
	 */
	public static final String DEF_EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION			= "5;__NORMAL__;30";
	public static final String DEF_EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG	= "60;__NORMAL__;30;10";
	public static final int DEF_EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL = 0;
	/**
	 * Must equal an AlertTriggerMode constant name; getAlertTriggerMode falls back to Slide for
	 * anything else.
	 */
	public static final String DEF_ALERT_TRIGGER_MODE = "Slide";
	public static final String DEF_ALERT_SHORTCUTS = "";
	public static final int DEF_ALERT_SHORTCUT_PRESS_DURATION = 1300;
	public static final int DEF_ALERT_TRIGGER_HOLD_DURATION = 1300;
	public static final boolean DEF_CAN_BREAK_THROUGH_DND = true;
	public static final String DEF_CONNECTION_URIS = "";
	public static final boolean DEF_CAN_SEE_ROUTES = false;
	public static final boolean DEF_CAN_SEE_PENDING_ALERTS = true;
	public static final boolean DEF_CAN_SEE_CONTINUING_ALERTS = true;
	public static final boolean DEF_CAN_SEE_KPE_SETTINGS = false;
	public static final boolean DEF_CAN_SEE_TRIGGERABLE_ALERTS = true;
	public static final boolean DEF_CONNECTION_DEBUG_ENABLED = false;
	/**
	 * Nine comma-separated numbers with 1 at positions 0, 4 and 8, the 3x3 identity in row order.
	 * getAccelerometerConfigMatrix returns the same values on any parse failure.
	 */
	public static final String DEF_ACCELEROMETER_CONFIG_MATRIX = "1,0,0,0,1,0,0,0,1";
    public static final int DEF_RESPONSE_TIMEOUT = 20; // seconds

    public static final int DEF_REPORT_UPDATE_INTERVAL = 10; // seconds

    public static final String DEF_MASTER_URI = "demo.example:22223";

    public static final String DEMO_MASTER_URI = DEF_MASTER_URI;

    /**
     * Placeholder text. getSlaveURI treats a stored value equal to it, like an empty one, as unset
     * and returns the master URI instead.
     */
    public static final String DEF_SLAVE_URI = "no-uri:0";

    public static final int DEF_MIN_RECONNECT_TIMEOUT = 5; // seconds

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
     * 2 * 10 * 1000 gives 20000.
     */
    public static final int DEF_HEARTBEAT_INTERVAL = 2 * 10 * 1000; // milliseconds

    /**
     * Derived from the interval, so changing DEF_HEARTBEAT_INTERVAL also moves this default, to
     * 40000 with the current value. Both are read by the ConnectionConfig overrides
     * getHeartbeatInterval and getHeartbeatTimeout.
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

    /**
     * Values compared with the KPE_MANAGED_MODE key: enableKioskMode needs KIOSK and
     * canSwitchKioskMode needs MANUAL_KIOSK. isKpeManagedModeDeactivated treats an empty value
     * like DEACTIVATED.
     */
    public static final String KPE_MANAGED_MODE_DEACTIVATED = "DEACTIVATED";

    public static final String KPE_MANAGED_MODE_KIOSK = "KIOSK";

    public static final String KPE_MANAGED_MODE_NO_KIOSK = "NO_KIOSK";

    public static final String KPE_MANAGED_MODE_MANUAL_KIOSK = "MANUAL_KIOSK";

    public static final String DEF_KPE_MANAGED_MODE = KPE_MANAGED_MODE_DEACTIVATED; // default is to have no kpe provisioning features

    public static final String EXTENDED_ANDROID_PERMISSIONS = "EXTENDED_ANDROID_PERMISSIONS";

    public static final String KPE_MANAGED_MODE_RESTRICTIONS = "KPE_MANAGED_MODE_RESTRICTIONS";

    public static final String DEF_KPE_MANAGED_MODE_RESTRICTIONS = ""; // default is empty string

    public static final String KPE_KIOSK_MODE_SHORTCUTS = "KPE_KIOSK_MODE_SHORTCUTS";

    /**
     * Two semicolon-separated entries. getKioskModeShortcuts splits on ';', and
     * getKpeManagedModeConfigHash uses this text as the fallback part of its hash.
     */
    public static final String DEF_KPE_KIOSK_MODE_SHORTCUTS = "NOVAALERT;DIALER";

    public static final String INTERNAL_LAST_CONFIG_HASH = "__LAST_CONFIG_HASH__";

    public static final String INTERNAL_LAST_KPE_MANAGED_MODE_CONFIG_HASH = "__LAST_KPE_MANAGED_MODE_CONFIG_HASH__";

    public static final String DEF_PHONE_NUMBER = ""; // no phone number from start

    public static final String INTERNAL_LAST_SELFCHECK_TIMESTAMP = "__INTERNAL_LAST_SELFCHECK_TIMESTAMP__";

    public static final String INTERNAL_LAST_SERVER_TIME_DIFFERENCE = "__LAST_SERVER_TIME_DIFFERENCE__";

    public static final String INTERNAL_PERMISSION_CHECK_STATE = "__INTERNAL_PERMISSION_CHECK_STATE__";

    public static final int DEF_UNSUPERVISED_TIME = -1;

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
     * A press count and a duration separated by a broken bar, read for device 1 through
     * getPanicButtonsResponsivenessCount and getPanicButtonsResponsivenessDuration. Other device
     * numbers have no default and yield -1.
     */
    public static final String DEF_PANIC_BUTTON_RESPONSIVENESS = "2\u00a61000";

    public static final String IS_SOS_INSTALLATION_ALLOWED = "IS_SOS_INSTALLATION_ALLOWED";

    public static final boolean DEF_IS_SOS_INSTALLATION_ALLOWED = false;

    public static final String DIRECT_ALERTS = "DIRECT_ALERTS";

    public static final String FLIC_TRIGGER_MODE = "FLIC_TRIGGER_MODE";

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
     * Three broken-bar fields: duration till max, delay and ringtone. String.split drops the
     * trailing empty field, so getLocalisationRingTone sees only two fields and returns "" by
     * default.
     */
    public static final String DEF_LOCALISATION_TONE = "0\u00a60\u00a6";

    public static final boolean DEF_LOCALISATION_TONE_ONLY_FOR_LONE_WORKER = true;

    /**
     * Semicolon fields. getDetectionHistoryTime returns the first field, 5 here and in the
     * man-down default below, for NO_MOVEMENT, ESCAPE and MAN_DOWN; the remaining fields are not
     * read in this class.
     */
    public static final String DEF_MOVEMENT_DETECTION_CONFIG = "5;250;0.1;5.0";

    public static final String DEF_MAN_DOWN_DETECTION_CONFIG = "5;250;-105;-30";

    public static final String DEF_VALVIRO_SELF_CHECK_MODE = "REQUIRED";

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

    public static final String INTERNAL_RSPMD_OVER_TLS_HOSTS = "INTERNAL_RSPMD_OVER_TLS_HOSTS";

    public static final String DEF_INTERNAL_RSPMD_OVER_TLS_HOSTS = "";

    /**
     * A delay and an interval separated by a broken bar. getValviRoNoLocationNotificationDelay and
     * getValviRoNoLocationNotificationInterval need exactly two fields and otherwise return 0 and
     * 10.
     */
    public static final String DEF_LONE_WORKER_NO_LOCATION_NOTIFICATION = "0\u00a610";

    public static final String DEF_LONE_WORKER_EMERGENCY_NUMBER = "";

    public static final String DEF_LONE_WORKER_CONFORMITY = "OFF";

    /**
     * Holds a list joined with the three-character separator "¦¦¦"; getValviroConfirmityViolations
     * splits on it and drops empty entries.
     */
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

    public static final String INTERNAL_PUSH_TOKEN = "__INTERNAL_PUSH_TOKEN";

    public static final String INTERNAL_LONE_WORKER_ACTIVE = "__LONE_WORKER_ACTIVE__";

    public static final String DEF_SMS_FALLBACK_NUMBER = "";

    /**
     * Five semicolon fields: title, icon, timeout, color and notification type.
     * getPartFromSmsAlertConfig needs all five and otherwise hands back the per-field fallbacks,
     * which match the private SMS_ALERT_* constants.
     */
    public static final String DEF_SMS_ALERT_CONFIG = "SMS Alert;10;30;#ff0000;__ALARM__";

    private static final int DEF_LOCATION_INFO_INTERVAL_TIME = 0;

    private static final boolean DEF_LOCATION_INFO_INTERVAL_REFRESH = true;

    /**
     * Evaluates to "0;true": the interval, then the refresh flag parsed by
     * isLocationInfoIntervalRefresh.
     */
    public static final String DEF_LOCATION_INFO_INTERVAL = DEF_LOCATION_INFO_INTERVAL_TIME + ";" + DEF_LOCATION_INFO_INTERVAL_REFRESH;

    /**
     * A size and a quality percent separated by ';'. getMaxUploadImageSize passes the first field
     * to Size.parse and parses the second as an int.
     */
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
     * Flag lists separated by '|', where BLINK_STATUSBAR and COLORIZE_STATUSBAR carry arguments in
     * parentheses. getDegradationBehaviourForSeverity repeats these texts as its fallbacks and
     * returns them unparsed.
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
     * Scan types and a duration separated by a broken bar. A first field containing NONE disables
     * scanning in shouldScanOnAlert and makes getScanOnAlertDuration return -1.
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

    /**
     * Compared for equality with the stored INTERNAL_DISCLAIMER_VERSION. Raising it makes
     * isDisclaimerRead false on every device until setDisclaimerVersionRead stores the new value.
     */
    private static final int DISCLAIMER_VERSION = 2;

    public static final boolean DEF_ROUTE_STOP_ALLOWED = true;

    public static final boolean DEF_ROUTE_PROTOCOL_UPDATES = false;

    public static final String DEF_MANUAL_LOCATIONS = "";

    public static final String DEMO_MODE_ACTIVE = "DEMO_MODE_ACTIVE";

    public static final String DEF_MANUAL_LOCATION_ENTRY = "";

    public static final int DEF_MAX_RECENT_MANUAL_LOCATIONS = 5;

    public static final boolean DEF_ONLY_PREDEFINED_MANUAL_LOCATIONS = false;

    private static final int DEF_INTERNAL_DISCLAIMER_VERSION = 0;

    public static final int DEF_PTT_MISSED_MSG_TIMEOUT = 10;

    public static final int DEF_ROUTE_PRE_WARN_TIME = 60;

    public static final int DEF_PTT_LAST_MSG_TIMEOUT = 300;

    public static final String INTERNAL_IS_PANIC_BUTTON_ENABLED = "INTERNAL_IS_PANIC_BUTTON_ENABLED";

    public static final boolean DEF_INTERNAL_IS_PANIC_BUTTON_ENABLED = true;

    public static final boolean DEF_PARAM_CAN_USER_RESET_ALARM = false;

    /**
     * The key text is used as stored; changing it would orphan the channel saved on existing
     * devices. getPersistedEntries lists the same text, so the channel survives updateConfig.
     */
    public static final String INTERNAL_CURRENT_PTT_CHANNEL = "__CURENT_PTT_CHANNEL__";

    public static final int DEF_INTERNAL_CURRENT_PTT_CHANNEL = -1;

    public static final int DEF_LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT = -1;

    public static final int DEF_LONE_WORKER_MIN_TONE_DURATION = 60;

    public static final int DEF_LONE_WORKER_TO_FRONT_TIMEOUT = 10;

    public static final boolean DEF_PROACTIVE_HANDOVER_ENABLED = false;

    public static final int DEF_PROACTIVE_HANDOVER_CHECK_INTERVAL = 5; // in seconds

    /**
     * Expression texts returned unparsed by getProactiveHandoverSwitchWifiExpr and
     * getProactiveHandoverSwitchCellExpr. Both getters also repeat them as literals for unknown
     * cell types.
     */
    public static final String DEF_PROACTIVE_HANDOVER_TO_WIFI_CONDITION = "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)";

    public static final int DEF_PROACTIVE_HANDOVER_TO_WIFI_COUNT = 3;

    public static final String DEF_PROACTIVE_HANDOVER_TO_CELL_CONDITION = "(cellLevel >= 3) & (wifiDbm < -85)";

    public static final int DEF_PROACTIVE_HANDOVER_TO_CELL_COUNT = 3;

    public static final boolean DEF_PROACTIVE_HANDOVER_DEFAULT_WIFI = true;

    public static final boolean DEF_PUSH_TO_TALK_FLOAT_ENABLED = true;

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

	/**
	 * Sentinel that getDeviceID treats as "no ID yet". getPersistedEntries preloads the same text,
	 * so an unset ID is written as this sentinel on the next updateConfig and still triggers
	 * generation afterwards.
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
	 * Negative IDs for locally raised alerts; all three appear in localAlertIDs.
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

	public static final int MAX_PANIC_BUTTON_ALERTS = 3;

	public static final String MANUAL_LIFECHECK_ALERT_CONFIG = "MANUAL_LIFECHECK_ALERT_CONFIG";

	public static final String PENDING_ALERTS_TIMEOUT = "PENDING_ALERTS_TIMEOUT";

	public static final String RESPONSE_TIMEOUT = "RESPONSE_TIMEOUT";

	public static final String MAX_RECONNECT_TIMEOUT = "MAX_RECONNECT_TIMEOUT";

	public static final String MIN_RECONNECT_TIMEOUT = "MIN_RECONNECT_TIMEOUT";

	public static final String RTT_MONITOR = "RTT_MONITOR";

	public static final String LOG_TCP_RTT = "LOG_TCP_RTT";

	/**
	 * The trailing underscore marks a prefix; the full keys below append GSM, WCDMA, LTE or CDMA.
	 * getProactiveHandoverSwitchWifiExpr reads only those full keys, never the bare prefix.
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
	 * Prefix of the four per-cell-type keys below, like its Wi-Fi counterpart;
	 * getProactiveHandoverSwitchCellExpr reads only the full keys.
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

	/**
	 * Besides naming local images, -101 is the fallback that getImageIDForBackgroundAlert returns
	 * whenever a config lacks a parseable fourth field.
	 */
	public static final int LONE_WORKER_IMAGE_ID = -101;

	public static final int NO_CONNECTION_IMAGE_ID = -102;

	public static final String PANIC_BUTTON_RESPONSIVENESS = "PANIC_BUTTON_RESPONSIVENESS";

	/**
	 * ids of alerts and images that are created locally on the device
	 */
	private static final List<Integer> localAlertIDs = new ArrayList<Integer>() {
		{
			// The literal -100 equals BATTERY_CRITICAL_IMAGE_ID. The list is filled once at class
			// load by this instance initializer of an anonymous ArrayList subclass, and
			// getLocalAlertIDs hands it out unwrapped, so a caller that modifies it changes it for
			// everyone.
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
	 * Static fields initialise in textual order, so this must stay above DEF_USER, which appends
	 * it. Declared below, it would still hold 0 when DEF_USER is built.
	 */
	private static long _startedAt = Timing.currentMillisSinceJanuary1970();

	/**
	 * Not final: initLogger replaces it. Every instance and the nested UpdateInfoNotification log
	 * through this single static field.
	 */
	private static Logger log = LoggerFactory.getLogger(Configuration.class);

    /**
     * Must not be null or empty.
     */
	public static final String DEF_USER = "default_user_" + _startedAt;

	/**
	 * A mutable static, not a constant. isStationMode passes its current value as the default on
	 * every call, so assigning it changes the result wherever STATION_MODE is unset.
	 */
	public static boolean DEF_STATION_MODE = false;

	/**
	 * Kept only in this field, never written to the store, so it starts as false for each new
	 * instance and is untouched by updateConfig and resetAll.
	 */
	private boolean beaconLocationTooOld;

	/**
	 * Set and read through synchronized accessors. When non-null, the localisation tone getters
	 * and getPreAlertTone ask it whether delays and custom tones are allowed and may ignore
	 * configured values.
	 */
	private IValviroConformity valviRoCurrentConformity;

	/**
	 * Monitor held by updateConfig for its whole rebuild and handed out by getChangeLock. The
	 * synchronized methods of this class use the instance monitor instead.
	 */
	private final Object storeLock = new Object();

	/**
	 * Reassigned only inside updateConfig, which swaps in a temporary store and then restores this
	 * same object; subclasses read it directly.
	 */
	protected ConfigStore store;

	/**
	 * Falls back to an UnpersistedConfigStore and logs a warning every time this constructor runs.
	 */
	public Configuration() {
		store = new ProtectedConfigStore(new UnpersistedConfigStore());
		log.warn("Instantiated Configuration with unpersisted ConfigStore!");
	}

	/**
	 * Wraps the given store, so every read and write in this class goes through
	 * ProtectedConfigStore rather than the raw store.
	 */
	public Configuration(ConfigStore store) {
		this.store = new ProtectedConfigStore(store);
	}

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public static List<Integer> getLocalAlertIDs() {
		return localAlertIDs;
	}

	public int getValviRoToFrontTimeout() {
		return store.getInteger(LONE_WORKER_TO_FRONT_TIMEOUT, DEF_LONE_WORKER_TO_FRONT_TIMEOUT);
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
		// Reads the literal "DEVICE_ID", the same text as the DEVICE_ID constant, where NO_ID
		// means nothing is stored yet.
		String deviceID = store.getString("DEVICE_ID", NO_ID);
		if (!deviceID.equals(NO_ID)) {
			return deviceID;
		}
		// Only the first call without a stored ID reaches this point. It stores the generated ID,
		// so later calls return the same text, and because DEVICE_ID is a persisted entry the ID
		// also survives updateConfig.
		String generatedID = generateDeviceID();
		store.setString("DEVICE_ID", generatedID);
		return generatedID;
	}

	private String generateDeviceID() {
		// The device type name, a colon, then the current millisecond count. The ID therefore
		// depends on the subclass's getDeviceType and on the moment of the first call.
		return getDeviceType().name() + ":" + Timing.currentMillisSinceJanuary1970();
	}

	public String getServerUsername() {
		// Falls back to DEF_USER, whose suffix is the class-load time, so an unset username
		// differs between process starts.
		return store.getString(USERNAME, DEF_USER);
	}

    /**
     * Parsed by exact name from ALLOWED_ALERT_ATTACHMENTS entries. All satisfies both
     * canAddPicture and canAddVoiceMessage, and None satisfies neither.
     */
    public enum AllowedAttachmentType {
        None,
        Picture,
        Voice,
        All
    }

  // Feature Toggles to enable certain new features
    public enum BetaFeatures {
        /**
         * Names matched case-sensitively by hasFeature against the semicolon list in
         * BETA_FEATURES. ALERT_ATTACHMENTS gates getAllowedAlertAttachments.
         */
        MOBILE_QR_CONFIG,
        ALERT_ATTACHMENTS
    }

    public void setServerUsername(String slaveUsername) {
        // USERNAME is a connection-affecting key, so this changes getConnectionHashCode; it is
        // also kept across updateConfig.
        store.setString("USERNAME", slaveUsername);
    }

    public String getServerPassword() {
        // Falls back to the same text as DEF_PASSWORD, written inline.
        return store.getString("PASSWORD", "default_password");
    }

    public void setServerPassword(String password) {
        store.setString("PASSWORD", password);
    }

    /**
     * Returns the master uri.
     */
    public String getMasterURI() {
        // The fallback is the text isDemoMasterUri checks for, so an unset MASTER_URI makes
        // isDemoMasterUri true and getPhoneNumber return "demomode".
        return store.getString("MASTER_URI", "demo.host.example:22223");
    }

    public void setMasterURI(String masterUri) {
        // Logs the new URI at debug level before writing it.
        log.debug("ConfigUpdate: Update master uri: " + masterUri);
        store.setString("MASTER_URI", masterUri);
    }

    public String getSlaveURI() {
        String store = this.store.getString("SLAVE_URI", "no-uri:0");
        // The local name shadows the store field. An unset or empty value, the "no-uri:0"
        // placeholder and the demo host text all resolve to getMasterURI(). For example, with
        // SLAVE_URI empty and MASTER_URI "a.example:1" this returns "a.example:1", while a stored
        // "b.example:1" is returned as is.
        return (StringUtilities.isNullOrEmpty(store) || store.equals("no-uri:0") || store.equals("demo.host.example:22223")) ? getMasterURI() : store;
    }

    public void setSlaveURI(String uri) {
        store.setString("SLAVE_URI", uri);
    }

    /**
     * If the demo master uri is in use, this method returns "demomode".
     */
    public String getPhoneNumber() {
        // While the demo URI is in use, the stored number is ignored, not cleared.
        return isDemoMasterUri() ? "demomode" : store.getString("PHONE_NUMBER", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        store.setString("PHONE_NUMBER", phoneNumber);
    }

    @Override
    public int getHeartbeatInterval() {
        return store.getInteger("HEARTBEAT_INTERVAL", DEF_HEARTBEAT_INTERVAL);
    }

    public void setHeartbeatInterval(int interval) {
        store.setInteger("HEARTBEAT_INTERVAL", interval);
    }

    @Override
    public int getHeartbeatTimeout() {
        return store.getInteger("HEARTBEAT_TIMEOUT", DEF_HEARTBEAT_TIMEOUT);
    }

    public void setHeartbeatTimeout(int timeout) {
        store.setInteger("HEARTBEAT_TIMEOUT", timeout);
    }

    @Override
    public int getAcknowledgementTimeout() {
        // The fallback is DEF_ACKNOWLEDGE_TIMEOUT, 10000.
        return store.getInteger("ACK_TIMEOUT", DEF_ACKNOWLEDGE_TIMEOUT);
    }

    public void setAcknowledgementTimeout(int timeout) {
        store.setInteger("ACK_TIMEOUT", timeout);
    }

    public int getMinReconnectTimeout() {
        return store.getInteger("MIN_RECONNECT_TIMEOUT", DEF_MIN_RECONNECT_TIMEOUT);
    }

    public void setMinReconnectTimeout(int reconnectTimeout) {
        store.setInteger("MIN_RECONNECT_TIMEOUT", reconnectTimeout);
    }

    public int getMaxReconnectTimeout() {
        return store.getInteger("MAX_RECONNECT_TIMEOUT", DEF_MAX_RECONNECT_TIMEOUT);
    }

    public void setMaxReconnectTimeout(int reconnectTimeout) {
        store.setInteger("MAX_RECONNECT_TIMEOUT", reconnectTimeout);
    }

    public int getMaxResendTries() {
        return store.getInteger("MAX_RESEND_TRIES", DEF_MAX_RESEND_TRIES);
    }

    public void setMaxResendTries(int tries) {
        store.setInteger("MAX_RESEND_TRIES", tries);
    }

    public int getMaxPinTries() {
        return store.getInteger("MAX_PIN_TRIES", DEF_MAX_PIN_TRIES);
    }

    public void setMaxPinTries(int tries) {
        store.setInteger("MAX_PIN_TRIES", tries);
    }

    /**
     * Synchronizes on the instance, a different monitor from the storeLock that updateConfig
     * holds; the clearing itself is left to the store.
     */
    public synchronized void resetAll() {
        log.debug("reset all ConfigValues");
        store.resetAll();
    }

    /**
     * Lists the keys that survive updateConfig, each with the text used when the key is unset. The
     * method is protected and non-final, so a subclass can add keys. Every value is text, so
     * booleans and numbers appear as "true" or "0".
     */
    protected Map<String, String> getPersistedEntries() {
        Map<String, String> allValues = new HashMap<String, String>();

        // DEF_USER carries the class-load time, so an unset username is written back with that
        // suffix on the next updateConfig.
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
        // Kept across updateConfig like the rest. When a push also carries one of these keys, the
        // pushed value wins, because entries are written after the kept values.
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
     * Appending "" turns a null key or value into the text "null" rather than passing null to the
     * store.
     */
    private void writeAllValues(Map<String, String> allValues) {
        for (Map.Entry<String, String> entry : allValues.entrySet()) {
            store.set(entry.getKey() + "", entry.getValue() + "");
        }
    }

    /**
     * Returns, for each key of the given map, the currently stored text, or the map's value when
     * the key is unset. updateConfig uses it with getPersistedEntries to capture those values
     * before resetting the store.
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

    /**
     * Writes raw text through the generic set, bypassing the typed setters; no change hash is
     * updated.
     */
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
     * Read through getInteger, so the stored difference is limited to the int range before being
     * widened to long.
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
        return store.getInteger("CONNECTING_TIMEOUT", DEF_CONNECTING_TIMEOUT);
    }

    public int getResponseTimeout() {
        return store.getInteger("RESPONSE_TIMEOUT", DEF_RESPONSE_TIMEOUT);
    }

    public void setResponseTimeout(int timeout) {
        store.setInteger("RESPONSE_TIMEOUT", timeout);
    }

    @Override
    public int getGPSInterval() {
        // The GPS_* keys and this 300 fallback are inline literals, with no key or default
        // constants above.
        return store.getInteger("GPS_INTERVAL", 300);
    }

    @Override
    public void setGPSInterval(int interval) {
        store.setInteger("GPS_INTERVAL", interval);
    }

    @Override
    public boolean isGPSEnabled() {
        // Compares the raw text with "true" exactly, case included. "ONLY_IF_NO_BEACON" in the
        // same key makes this false and isGPSOnlyIfNoBeacon true, so the two never hold together.
        String mode = store.getString("GPS_ENABLED", "false");
        return "true".equals(mode);
    }

    public boolean isGPSOnlyIfNoBeacon() {
        // Upper-cases the text first, so "only_if_no_beacon" matches too.
        String mode = store.getString("GPS_ENABLED", "false").toUpperCase();
        return "ONLY_IF_NO_BEACON".equals(mode);
    }

    @Override
    public void setGPSEnabled(boolean enable) {
        // Writes through setBoolean, so this setter cannot produce the ONLY_IF_NO_BEACON value.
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

    @Override
    public int getGPSPeriodicScanInterval() {
        // Format is interval¦duration. Fewer than two fields, or a non-numeric or non-positive
        // value, gives 0. For example, "30¦5" gives 30 here and 5 from getGPSPeriodicScanDuration,
        // while "30" alone gives 0 for both.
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

    @Override
    public int getGPSPeriodicScanDuration() {
        // Same parsing as getGPSPeriodicScanInterval but takes the second field.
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
        String value = store.getString("GPS_MODE", "PERIODIC_UPDATE");
        // GpsMode.valueOf throws IllegalArgumentException for text that is not a constant name,
        // and the exception is not caught here.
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
        return store.getInteger("DEBUG_CONNECTION_FAILURE_HISTORY_COUNT", DEF_DEBUG_CONNECTION_FAILURE_HISTORY_COUNT);
    }

    public void setDebugConnectionFailureHistoryCount(int count) {
        store.setInteger("DEBUG_CONNECTION_FAILURE_HISTORY_COUNT", count);
    }

    public boolean isShutdownPasswordSet() {
        // True only for a non-empty SHUTDOWN_PASSWORD; when this is false, getShutdownPassword
        // returns the admin password instead.
        return !StringUtilities.isNullOrEmpty(store.getString("SHUTDOWN_PASSWORD", ""));
    }

    public String getShutdownPassword() {
        String defaultValue = store.getString("SHUTDOWN_PASSWORD", "");
        // The local named defaultValue actually holds the stored text; when it is empty,
        // getAdminPassword supplies the result.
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
        // Only tests that the key is non-empty. It does not check the beta feature that
        // getAllowedAlertAttachments also requires.
        return !StringUtilities.isNullOrEmpty(store.getString("ALLOWED_ALERT_ATTACHMENTS", ""));
    }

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
        // For "5;Picture¦7;All" and alertId 7, the loop skips the entry for 5 and returns All. A
        // non-numeric id is logged and skipped, but an unknown type name on the matching id ends
        // the search with None.
        for(String entry : entries) {
            String [] values = entry.split(";");
            if(values.length >= 2) {
                try {
                    if(Integer.parseInt(values[0]) == alertId) {
                        try {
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
        // No entry for the ID yields None, the same result as an unset key.
        return AllowedAttachmentType.None;
    }

    public boolean canAddPicture(int alertID) {
        AllowedAttachmentType attachments = getAllowedAlertAttachments(alertID);
        // Picture and All allow images; canAddVoiceMessage below accepts Voice and All.
        return (attachments == AllowedAttachmentType.All || attachments == AllowedAttachmentType.Picture);
    }

    public boolean canAddVoiceMessage(int alertID) {
        AllowedAttachmentType attachments = getAllowedAlertAttachments(alertID);
        return (attachments == AllowedAttachmentType.All || attachments == AllowedAttachmentType.Voice);
    }

    public static void initLogger() {
        // Replaces the static logger, used by every instance and by UpdateInfoNotification, with a
        // fresh one from LoggerFactory.
        log = LoggerFactory.getLogger(Configuration.class);
    }

    public boolean isDebugEnabled() {
        return store.getBoolean("DEBUG_ENABLED", false);
    }

    public int getMaxHistoryItems() {
        return store.getInteger("MAX_HISTORY_ITEMS", DEF_MAX_HISTORY_ITEMS);
    }

    public boolean requiresPasswordForSimpleConfig() {
        return store.getBoolean("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", false);
    }

    public boolean shouldEncryptCommunication() {
        // Defaults to true. ENCRYPT_COMMUNICATION is a connection-affecting key, so toggling it
        // changes getConnectionHashCode.
        return store.getBoolean("ENCRYPT_COMMUNICATION", true);
    }

    public void setEncryptCommunication(boolean encrypt) {
        store.setBoolean("ENCRYPT_COMMUNICATION", encrypt);
    }

    public int getConfigUpdateTimeout() {
        return store.getInteger("CONFIG_UPDATE_TIMEOUT", DEF_CONFIG_UPDATE_TIMEOUT);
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
        return store.getInteger("ALARM_MESSAGE_TEXT_SIZE", DEF_ALARM_MESSAGE_TEXT_SIZE);
    }

    public static boolean isValidCredentials(String data) {
        // An empty string passes because no character fails; null throws NullPointerException from
        // toCharArray.
        char[] chars = data.toCharArray();
        for (char c : chars) {
            if (!isValidChar(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the URI is acceptable, otherwise a message from messageProvider. For a
     * bare host it may also write a completed URI through newSettings.
     */
    public static String getMasterUriValidationError(String uri, MessageProvider messageProvider, IMasterUriValidation newSettings) {
        if (StringUtilities.isNullOrEmpty(uri)) {
            return messageProvider.getInputMustNotBeEmpty();
        }
        // String.split drops trailing empty fields, so "host:" yields one field and ":" yields
        // none.
        String[] splitted = uri.split(":");
        // With a single field and newSettings present, a bare host such as "h.example" is
        // rewritten to "h.example:22223" and counts as valid. Without newSettings, or with no host
        // at all, the URI is invalid.
        if (splitted.length < 2) {
            if(newSettings != null) {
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
        // A third field must name the encryption, tls or rspmdTls in any case; fields beyond the
        // third are not checked.
        if (splitted.length >= 3) {
            if (!isEncryptionValid(splitted[2])) {
                return messageProvider.getInvalidEncryption();
            }
        }
        String host = splitted[0];
        if (StringUtilities.isNullOrEmpty(host)) {
            return messageProvider.getInvalidHost();
        }

        // The port may carry a ';' suffix, which isPortValid strips before parsing.
        String port = splitted[1];
        if (!isPortValid(port)) {
            return messageProvider.getInvalidPort();
        }
        return null;
    }

    /**
     * Accepts 2 to 65534 inclusive. For example, "8080;x" parses as 8080 and passes, while "1",
     * "65535" and "abc" fail; a parse failure also prints a stack trace.
     */
    private static boolean isPortValid(String port) {
        if (StringUtilities.isNullOrEmpty(port)) {
            return false;
        }
        try {
            if (port.contains(";")) {
                port = port.split(";")[0];
            }

            int p = Integer.parseInt(port);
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
        return encryptionType.equalsIgnoreCase("tls")
                || encryptionType.equalsIgnoreCase("rspmdTls");
    }

    /**
     * Builds a one-character string for each test and searches the allowed literal, which holds
     * the same characters as ALLOWED_CHARS_FOR_CREDENTIALS.
     */
    protected static boolean isValidChar(char letter) {
        String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ _0123456789@.-";
        return allowedChars.indexOf(letter + "") != -1;
    }

    /**
     * Exact, case-sensitive comparison with getAdminPassword, so an unconfigured device accepts
     * its default password; a null argument gives false.
     */
    public boolean validProductionModePassword(String val) {
        String adminPassword = getAdminPassword();
        return adminPassword.equals(val);
    }

    public boolean isDemoMasterUri() {
        // Compares with the literal that getMasterURI falls back to, so this is true both for an
        // unset MASTER_URI and for one set to that text.
        return "demo.host.example:22223".equals(getMasterURI());
    }

    public void deactivateDemoMode() {
        setDemoModeActive(false);
    }

    /**
     * WARN, ERROR and FATAL each read their own key. Any other severity, including INFO and null,
     * reads SERVER_STATUS_INFO_BEHAVIOUR, whose default is empty.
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

    public boolean isFirstLaunch() {
        // Outside demo mode this is always false, whatever FIRST_LAUNCH holds.
        if(!isDemoModeActive()) {
            return false;
        }
        return store.getBoolean("FIRST_LAUNCH", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        store.setBoolean("FIRST_LAUNCH", firstLaunch);
    }


    /**
     * Keys whose values feed getConnectionHashCode; a subclass may return more. A connection
     * setting left out of this list does not change the hash when it is edited.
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

    protected String[] getGUIAffectingConfigKeys() {
        return new String[] { "IGNORE_ALARM_COLOR", "IGNORE_ALARM_ICON", "LANGUAGE", "LONE_WORKER_MODE", "DIRECT_ALERTS" };
    }

    /**
     * Hashes the concatenated values with String.hashCode. Unset keys contribute nothing, so an
     * unset key and an empty one read alike.
     */
    public int getGUIHashCode() {
        return getHashCodeForKeys(getGUIAffectingConfigKeys()).hashCode();
    }

    /**
     * Despite the name, this returns the concatenated values rather than a number, and callers
     * hash the result. Values come from getAllOptions, so defaults of unset keys are not included;
     * for example, USERNAME "u" and PASSWORD "p" with nothing else set give "up".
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
        // updateConfig holds this lock for its whole rebuild, so a reader holding it sees either
        // the old or the new set of values, never a half-filled store.
        return this.storeLock;
    }

    public void setAlarmMessageMaxLenght(final int count) {
        this.store.setInteger("ALARM_MESSAGE_MAX_LENGHT", count);
    }

    public int getAlarmMessageMaxLenght() {
        return this.store.getInteger("ALARM_MESSAGE_MAX_LENGHT", DEF_ALARM_MESSAGE_MAX_LENGHT);
    }

    public int getWifiScanInterval() {
        return this.store.getInteger("WIFI_SCAN_INTERVAL", DEF_WIFI_SCAN_INTERVAL);
    }

    public void setWifiScanInterval(final int interval) {
        this.store.setInteger("WIFI_SCAN_INTERVAL", interval);
    }

    public boolean isMovementDetectionEnabled() {
        // Needs an active lone-worker mode and at least one of the no-movement or escape alert
        // configs.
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
     * Realm 1 uses the type-only overload, which handles BATTERY_CRITICAL specially. Other realms
     * read the realm-suffixed key and parse it generically, with no BATTERY_CRITICAL handling; the
     * same split applies to the ID, image, color and phone getters below.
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
        // BATTERY_CRITICAL puts the level into %LEVEL% of the configured message. For example,
        // "Battery at %LEVEL%" with value 7 gives "Battery at 7".
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return StringUtilities.replace(getBatteryCriticalAlarmMessage() + "", "%LEVEL%", value + "");
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getAlertMessageForBackgroundAlert(alertConfig);
        }
    }

    /**
     * Takes field 1 of the broken-bar config. For "12¦Help¦5:20¦3¦#ff0000¦555" this gives "Help";
     * the sibling parsers give ID 12 from field 0, image 3 from field 3, color "#ff0000" from
     * field 4 and phone "555" from field 5.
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

    /**
     * The key is the enum name plus "_ALERT_CONFIG", for example NO_MOVEMENT_ALERT_CONFIG, which
     * matches the constant of that name.
     */
    public String getConfigFor(final BackgroundAlertType type) {
        return this.store.getString(type.name() + "_ALERT_CONFIG", "");
    }

    public String getConfigFor(final BackgroundAlertType type, final int realm) {
        if (realm == 1) {
            return this.getConfigFor(type);
        }
        else {
            // Realms other than 1 append "_" and the number, for example
            // "MAN_DOWN_ALERT_CONFIG_2"; realm 1 uses the bare key.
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
        // BATTERY_CRITICAL delegates to getBatteryCriticalAlarmID, which parses field 0 of the
        // same config in the same way.
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return this.getBatteryCriticalAlarmID();
        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getAlertIDForBackgroundAlert(alertConfig);
        }
    }

    public int getAlertIDForBackgroundAlert(final String alertConfig) {
        // An empty config, or a non-numeric field 0, gives -1.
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

    public int getImageIDForBackgroundAlert(final BackgroundAlertType type) {
        // BATTERY_CRITICAL always uses -100, the BATTERY_CRITICAL_IMAGE_ID value, and ignores any
        // configured image.
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            return -100;

        }
        else {
            String alertConfig = this.getConfigFor(type);
            return this.getImageIDForBackgroundAlert(alertConfig);
        }
    }

    public int getImageIDForBackgroundAlert(final String alertConfig) {
        // -101 is the LONE_WORKER_IMAGE_ID value. It is returned for an empty config, fewer than
        // four fields, or a non-numeric field 3.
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

    public String getColorForBackgroundAlert(final BackgroundAlertType type) {
        if (type.equals(BackgroundAlertType.BATTERY_CRITICAL)) {
            // BATTERY_CRITICAL takes its color from a separate key, BATTERY_CRITICAL_ALARM_COLOR,
            // not from its alert config, and a null from the store becomes "".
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

            // The color is field 4, so at least five fields are needed.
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

    public String getPhoneNumberForBackgroundAlert(final BackgroundAlertType type) {
        // BATTERY_CRITICAL never carries a phone number.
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

            // The phone number is field 5, so at least six fields are needed.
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
        return this.store.getInteger("MONITORING_SUSPENSION_TIME", DEF_MONITORING_SUSPENSION_TIME);
    }

    public boolean isVibrateOnPreAlert() {
        // A substring test on PRE_ALERT_NOTIFY_CONFIG, so any text containing "vibrate" counts.
        // The default "vibrate;sound" enables both this and isSoundOnPreAlert.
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

    public String getContinuingModifyAccessWithHistoryFallback() {
        String continuingModifyAccess = this.getContinuingModifyAccess();
        // An empty CONTINUING_MODIFY_ACCESS defers to HISTORY_MODIFY_ACCESS, whose default is
        // "All".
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
        // Format is interval;refresh. A non-numeric first field is logged and yields 0.
        final String s = this.store.getString("LOCATION_INFO_INTERVAL", "0;true");
        final String[] sp = s.split(";");
        try {
            return Integer.parseInt(sp[0]);
        } catch (Exception e) {
            log.error("Failed to parse LOCATION_INFO_INTERVAL " + s);
            return 0;
        }
    }

    public boolean isLocationInfoIntervalRefresh() {
        final String s = this.store.getString("LOCATION_INFO_INTERVAL", "0;true");
        final String[] sp = s.split(";");
        try {
            // Boolean.parseBoolean never throws, so the catch only handles a missing second field
            // and returns true. Any text other than "true", in any case, gives false.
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

    public boolean isValviRoOn() {
        // Case-insensitive. ON, STRICT_BGR, ON_ROUTE and ON_AND_ON_ROUTE all count as on; the
        // default OFF and any unknown text do not. The mode is read from the store up to four
        // times.
        return this.getValviRoMode().equalsIgnoreCase("ON") || this.getValviRoMode().equalsIgnoreCase("STRICT_BGR") || this.isValviRoOnRoute() || isValviRoOnAndOnRoute();
    }

    public boolean isValviRoOnRoute() {
        return this.getValviRoMode().equalsIgnoreCase("ON_ROUTE");
    }

    public boolean isValviRoOnAndOnRoute() {
        return this.getValviRoMode().equalsIgnoreCase("ON_AND_ON_ROUTE");
    }

    public boolean isValviRoActive() {
        // The persisted active flag written by setValviRoActive is separate from the configured
        // mode that isValviRoOn reads.
        return this.store.getBoolean("__LONE_WORKER_ACTIVE__", false);
    }

    public int getLastConfigHash() {
        return this.store.getInteger("__LAST_CONFIG_HASH__", 0);
    }

    private void setLastConfigHash(final int lastHash) {
        this.store.setInteger("__LAST_CONFIG_HASH__", lastHash);
    }

    public int getAudioVolume() {
        return this.store.getInteger("AUDIO_VOLUME", DEF_AUDIO_VOLUME);
    }

    /*
     * ****************************************** Update Settings *********************************
     */

    public void updateConfig(final Map<String, String> entries, final int newHash) {
        // Holding storeLock makes getChangeLock holders wait for the whole rebuild, not only for
        // the swap.
        synchronized (this.storeLock) {
            // readers use a temporary store while the current store is rebuilt
            final UnpersistedConfigStore newConfigStore = new UnpersistedConfigStore();
            // Captures the current values of the persisted keys, or their defaults, before
            // anything is reset.
            final Map<String, String> allValues = this.readAllValues(this.getPersistedEntries());
            for (final Map.Entry<String, String> item : allValues.entrySet()) {
                // The temporary store receives the persisted values first and the pushed entries
                // second, so a pushed key that is also persisted replaces the kept value. The ""
                // prefix turns null into "null".
                newConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            for (final Map.Entry<String, String> item : entries.entrySet()) {
                newConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            log.debug("ConfigUpdate: Update config store. Keys: " + entries.size());

            // Kept so that the same ProtectedConfigStore wrapper built in a constructor ends up
            // back in the field after the rebuild.
            final ConfigStore oldConfigStore = this.store;

            log.debug("ConfigUpdate: Config store keys before update: " + this.store.getAllOptions().size());

            this.store = newConfigStore;
            // Clears the old store, so keys that are neither persisted nor pushed are gone after
            // the refill below.
            oldConfigStore.resetAll();

            // Same order as for the temporary store: persisted values first, then the pushed
            // entries overriding them.
            for (final Map.Entry<String, String> item : allValues.entrySet()) {
                oldConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            for (final Map.Entry<String, String> item : entries.entrySet()) {
                oldConfigStore.set("" + item.getKey(), "" + item.getValue());
            }

            // Switches back to the refilled store; the temporary store is discarded.
            this.store = oldConfigStore;

            // Stored after the swap back, so the hash lands in the kept store.
            // __LAST_CONFIG_HASH__ is itself a persisted key, so it carries into the next update.
            setLastConfigHash(newHash);

            log.debug("ConfigUpdate: Config store updated. Keys after update: " + this.store.getAllOptions().size());
        }
    }

    public boolean isPanicButtonOnlyWhileValviro() {
        // Needs both the flag and a PANIC_BUTTON_ALERT_CONFIG.
        return this.store.getBoolean("PANIC_BUTTON_ONLY_WHILE_VALVIRO", false) && this.hasValviRoPanicButtonAlertConfig();
    }

    public String getCordOnlyWhileValviRo() {
        return this.store.getString("CORD_ONLY_WHILE_VALVIRO", "true");
    }

    public boolean isCordOnlyWhileValviRo() {
        // For example, "TRUE" gives true, "manual" falls through to IS_CORD_ONLY_WHILE_VALVIRO,
        // and an unset key gives true from the string default.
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

    public boolean isConfigMenuEnabled() {
        // The menu is enabled for the manual or manual_detect_cord cord modes, or when an external
        // alarm device is allowed.
        return "manual".equalsIgnoreCase(this.getCordOnlyWhileValviRo()) || this.canCordSwitchState() || this.isExternalAlarmDeviceAllowed();
    }

    public boolean canCordSwitchState() {
        return "manual_detect_cord".equalsIgnoreCase(this.getCordOnlyWhileValviRo());
    }

    public boolean triggerValviRoPanicButtonImmediately() {
        return this.store.getBoolean("LONE_WORKER_TRIGGER_PANIC_BUTTON_IMMEDIATELY", true);
    }

    public boolean isValviroSoftwarePanicButtonOnly() {
        // Also requires a PANIC_BUTTON_ALERT_CONFIG; the flag itself defaults to true.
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
        // Any enabled collector or check-in path counts. hasManualLocationEntry uses substring
        // tests, so a single MANUAL_LOCATION_ENTRY such as "ANYTIME;IF_VALVIRO" satisfies two of
        // the checks.
        return this.isWifiScanEnabled() || this.isGPSEnabled() || this.isBTScanEnabled() || this.isNfcScanEnabled() || this.isQRCodeLocalisationEnabled() || this.hasManualLocationEntry("ANYTIME") || this.hasManualLocationEntry("IF_VALVIRO") || this.hasManualLocationEntry("BEFORE_UNSUPERVISED");
    }

    public int getBatteryCheckInterval() {
        return this.store.getInteger("BATTERY_CHECK_INTERVAL", DEF_BATTERY_CHECK_INTERVAL);
    }

    public int getBatteryLowThreshold() {
        return this.store.getInteger("BATTERY_LOW_THRESHOLD", DEF_BATTERY_LOW_THRESHOLD);
    }

    public String getBatteryLowNotification() {
        return this.store.getString("BATTERY_LOW_NOTIFICATION", "");
    }

    public int getBatteryCriticalThreshold() {
        return this.store.getInteger("BATTERY_CRITICAL_THRESHOLD", DEF_BATTERY_CRITICAL_THRESHOLD);
    }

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
     * Splits the comma list and compares trimmed entries; for " 555 , 777", a call from "777"
     * matches. A null callNumber throws NullPointerException.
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
     * Same field-0 parse as getAlertIDForBackgroundAlert, applied to the realm-1 key of the given
     * type.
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
        return this.store.getInteger("LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT", DEF_LONE_WORKER_WAIT_FOR_INCOMMING_CALL_TIMEOUT);
    }

    public int getValviRoPreAlertTime(final BackgroundAlertType type, final int realm) {
        String config = this.getConfigFor(type, realm);

        if (StringUtilities.isNullOrEmpty(config)) {
            return 15; // pre alert time default value
        }

        String[] parts = StringUtilities.split(config, "¦");

        // Field 2 is either one number or silent:audible. "12¦Help¦5:20" and "12¦Help¦20" both
        // return 20. An empty config, fewer than three fields, or bad numbers give 15.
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

    public int getValviRoSilentPreAlertTime(final BackgroundAlertType type, final int realm) {
        // Lifecheck has no silent pre alert
        if (BackgroundAlertType.MANUAL_LIFECHECK.equals(type)) {
            return 0;
        }
        // For "5:20" this returns 5. A plain "20", or anything unparseable, gives 0, so a config
        // with a single value has no silent phase.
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
        return this.store.getInteger("LONE_WORKER_MAX_LOCATION_AGE", DEF_LONE_WORKER_MAX_LOCATION_AGE);
    }

    public int getValviRoMinToneDuration() {
        return this.store.getInteger("LONE_WORKER_MIN_TONE_DURATION", DEF_LONE_WORKER_MIN_TONE_DURATION);
    }

    public int getReportUpdateInterval() {
        return this.store.getInteger("REPORT_UPDATE_INTERVAL", DEF_REPORT_UPDATE_INTERVAL);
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

    public void setBackgroundAlertConfig(final BackgroundAlertType type, final String config) {
        this.store.setString(type.name() + "_ALERT_CONFIG", config);
    }

	
	public String getBackgroundAlertConfig(BackgroundAlertType backgroundAlertType) {
		return store.getString(backgroundAlertType.name() + "_ALERT_CONFIG", "");
	}

	public boolean isValviRoGPSOptional() {
		return store.getBoolean("LONE_WORKER_GPS_OPTIONAL", false);
	}

	/**
	 * GPS is added only when GPS_ENABLED is exactly "true", so ONLY_IF_NO_BEACON leaves it out of
	 * the set.
	 */
	public EnumSet<ILocationCollector.LocationType> getEnabledLocationCollectors() {
		EnumSet<ILocationCollector.LocationType> output = EnumSet.noneOf(ILocationCollector.LocationType.class);
		if (isWifiScanEnabled()) {
			output.add(ILocationCollector.LocationType.WIFI);
		}
		if (isGPSEnabled()) {
			output.add(ILocationCollector.LocationType.GPS);
		}
		if (isBTScanEnabled()) {
			output.add(ILocationCollector.LocationType.BTLE);
		}
		return output;
	}

	public String getBTBeaconFormats() {
		return store.getString(
				"BT_BEACON_FORMAT",
				"ecom:[5-25]fix(4c0002152673daf8e45e4d85a91d6df91d9bcd79),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig,[42-45]fix(ffffff),[45-47]bat"
						+ '\u00A6' + "generic-iBeacon:[5-9]fix(4c000215),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig");
	}

	public boolean isBTScanEnabled() {
		return store.getBoolean("BT_SCAN_ENABLED", false);
	}

	public int getBTScanInterval() {
		return store.getInteger("BT_SCAN_INTERVAL", DEF_BT_SCAN_INTERVAL);
	}

	public int getBTScanTimeout() {
		return store.getInteger("BT_SCAN_TIMEOUT", DEF_BT_SCAN_TIMEOUT);
	}

	public int getUnsupervisedTime() {
		return store.getInteger("UNSUPERVISED_TIME", DEF_UNSUPERVISED_TIME);
	}

	public int getUnsupervisedPreAlert() {
		return store.getInteger("UNSUPERVISED_PRE_ALERT", DEF_UNSUPERVISED_PRE_ALERT);
	}

	/**
	 * Returns whether a) the location entry is enabled at all b) if the enabled entry is restricted to specific locations
	 */
	public boolean hasManualLocationEntry(String selectedCheckIn) {
		// Empty key with an empty argument gives true; both non-empty is a substring test; any
		// other mix gives false. For "ANYTIME;IF_VALVIRO", the argument "IF_VALVIRO" gives true
		// and "BEFORE_UNSUPERVISED" gives false.
		String manualLoc = store.getString("MANUAL_LOCATION_ENTRY", "");
		if (StringUtilities.isNullOrEmpty(manualLoc) && StringUtilities.isNullOrEmpty(selectedCheckIn)) {
			return true;
		} else if (StringUtilities.isNullOrEmpty(manualLoc) == false && StringUtilities.isNullOrEmpty(selectedCheckIn) == false) {
			return manualLoc.contains(selectedCheckIn);
		} else {
			return false;
		}
	}

	public String getManualLocations() {
		return store.getString("MANUAL_LOCATIONS", "");
	}

	/**
	 * Returns wether a locationCheckin can be done using a QRCode
	 */
	public boolean isQRCodeLocalisationEnabled() {
		// Exact match of one broken-bar field against "QR_CODE", the QR_CODE_TAG value. An unset
		// key splits into a single empty field and gives false.
		return Arrays.asList(store.getString("MANUAL_LOCATIONS", "").split("¦")).contains("QR_CODE");
	}

	/**
	 * @return whether only predefined locations can be chosen or if new locations can be entered for manual locations.
	 */
	public boolean isOnlyPredefinedManualLocations() {
		return store.getBoolean("ONLY_PREDEFINED_MANUAL_LOCATIONS", false);
	}

	/**
	 * @return How many manual locations are stored to offer an easy access for the user
	 */
	public int getMaxRecentManualLocations() {
		return store.getInteger("MAX_RECENT_MANUAL_LOCATIONS", DEF_MAX_RECENT_MANUAL_LOCATIONS);
	}

	public boolean isAndroidWatchEnabled() {
		return store.getBoolean("ANDROID_WATCH_ENABLED", false);
	}

	public String getNfcScanMimeType() {
		return store.getString("NFC_SCAN_MIME_TYPE", "text/plain");
	}

	public boolean isNfcScanEnabled() {
		return store.getBoolean("NFC_SCAN_ENABLED", false);
	}

	public int getConnectionPrioCheckInterval() {
		return store.getInteger("CONNECTION_PRIO_CHECK_TIME", DEF_CONNECTION_PRIO_CHECK_TIME);
	}

	public float[] getAccelerometerConfigMatrix() {
		// Needs at least nine comma-separated floats; extra fields are ignored. With fewer, or
		// with one unparseable, a fresh identity matrix is returned rather than partial values.
		String matrixStr = store.getString("ACCELEROMETER_CONFIG_MATRIX", "1,0,0,0,1,0,0,0,1");
		try {
			float[] matrix = new float[9];
			String[] fields = StringUtilities.split(matrixStr, ",");
			for (int j = 0; j < 9; j++) {
				matrix[j] = Float.parseFloat(fields[j]);
			}
			return matrix;
		} catch (Exception e) {
			log.error("Could not parse accelerometer config (" + matrixStr + ")");
			return new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		}
	}

	public void setAccelerometerConfigMatrix(float[] matrix) {
		// A wrong length is only logged, and nothing is written. Floats are formatted by string
		// concatenation, so 1 becomes "1.0", which the getter parses back.
		if (matrix.length != 9) {
			log.error("Accelerometer Matrix must have exactly 9 entries");
		} else {
			String s = matrix[0] + "," + matrix[1] + "," + matrix[2] + "," + matrix[3] + "," + matrix[4] + "," + matrix[5] + "," + matrix[6] + "," + matrix[7] + "," + matrix[8];
			store.setString("ACCELEROMETER_CONFIG_MATRIX", s);
		}
	}

	public boolean hasWatchEmergencyButtonAlertConfig() {
		return !StringUtilities.isNullOrEmpty(store.getString("WATCH_EMERGENCY_BUTTON_ALERT_CONFIG", ""));
	}

	/**
	 * @return True if the user should be able to search routes in the client, false otherwise.
	 */
	public boolean canSeeRoutes() {
		return store.getBoolean("CAN_SEE_ROUTES", false);
	}

	public boolean getRouteProtocolUpdatesEnabled() {
		return store.getBoolean("ROUTE_PROTOCOL_UPDATES", false);
	}

	/**
	 * @return True if resuming a route should be possible, false if this should not be possible
	 */
	public boolean canResumeRoute() {
		return store.getBoolean("CAN_RESUME_ROUTE", true);
	}

	public boolean isPlayLocalisationToneOnMissedCheckpoint() {
		return store.getBoolean("PLAY_TONE_ON_ROUTE_MISSED", true);
	}

	/**
	 * @return true if stopping a route is allowed, false otherwise
	 */
	public boolean isRouteStopAllowed() {
		return store.getBoolean("ROUTE_STOP_ALLOWED", true);
	}

	public int getRoutePrewarnTime() {
		return store.getInteger("ROUTE_PRE_WARN_TIME", DEF_ROUTE_PRE_WARN_TIME);
	}

	public String getDirectAlerts() {
		return store.getString("DIRECT_ALERTS", "");
	}

	public double getBeaconStrongThreshold() {
		// Returns -1 for an unset, empty or non-numeric value, otherwise the parsed double.
		String tmp = store.getString("BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE", "");
		if (StringUtilities.isNullOrEmpty(tmp)) {
			return -1;
		} else {
			try {
				return Double.parseDouble(tmp);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	public boolean isCallInMessageEnabled() {
		return store.getBoolean("CALL_IN_MESSAGE_ENABLED", false);
	}

	public boolean isStationMode() {
		// Passes the current value of the mutable static DEF_STATION_MODE as the default on each
		// call.
		return store.getBoolean("STATION_MODE", DEF_STATION_MODE);
	}

	public boolean startValviRoIfPowerDiconnected() {
		return store.getBoolean("LONE_WORKER_START_IF_POWER_DISCONNECTED", false);
	}

	public int getBeaconHistorySize() {
		return store.getInteger("BT_SCAN_HISTORY_SIZE", DEF_BT_SCAN_HISTORY_SIZE);
	}

	public int getBeaconHistorySizeAdvanced() {
		return store.getInteger("BT_SCAN_HISTORY_SIZE_ADVANCED", DEF_BT_SCAN_HISTORY_SIZE_ADVANCED);
	}

	public boolean getBtAllowExternalPanicButton() {
		return store.getBoolean("BT_ALLOW_EXTERNAL_PANIC_BUTTON", false);
	}

	/**
	 * Checks, if it is possible to add an external device, which is usually tiggering alerts, to the paired devices of the app. This can also mean an (external) panic button
	 */
	public boolean isExternalAlarmDeviceAllowed() {
		// Either ALLOW_EXTERNAL_ALARM_DEVICE or the BT_ALLOW_EXTERNAL_PANIC_BUTTON key enables it.
		return store.getBoolean("ALLOW_EXTERNAL_ALARM_DEVICE", false) || getBtAllowExternalPanicButton();
	}

	@Deprecated
	private String getBtActivePanicButtonNotConnectedAcousticNotificationConfig() {
		// Read only as the fallback source of
		// getExternalAlarmDeviceNotConnectedAcousticNotificationConfig.
		return store.getString("BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
	}

	@Deprecated
	private String getBtActivePanicButtonCriticalBatteryConfig() {
		// Read only as the fallback source of getExternalAlarmDeviceCriticalBatteryConfig.
		return store.getString("BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
	}

	/**
	 * @return default is false
	 */
	@Deprecated
	private boolean getBtButtonManualActivationAllowed() {
		// Read only as the second operand of isExternalAlarmDeviceManualActivationAllowed.
		return store.getBoolean("BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION", false);
	}

	public int getExternalPanicButtonDefinitionNumber() {
		return store.getInteger("EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER", DEF_EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER);
	}

	public String getBTBeaconAcceptedId() {
		return store.getString("BT_BEACON_ACCEPTED_ID", "f7826da64fa24e988024bc5b71e0893e");
	}

	/**
	 * Device 1 reads the unsuffixed key with "2¦1000" as its default. Device n reads
	 * PANIC_BUTTON_RESPONSIVENESS_n with no default, so an unconfigured extra device gives empty
	 * text.
	 */
	private String getPanicButtonResponsiveness(int deviceNumber) {
		String responsiveness;
		if (deviceNumber == 1) {
			responsiveness = store.getString("PANIC_BUTTON_RESPONSIVENESS", "2" + '\u00A6' + "1000");
		} else {
			responsiveness = store.getString("PANIC_BUTTON_RESPONSIVENESS_" + deviceNumber, "");
		}
		return responsiveness;
	}

	public int getPanicButtonsResponsivenessCount() {
		return getPanicButtonsResponsivenessCount(1);
	}

	public int getPanicButtonsResponsivenessCount(int deviceNumber) {
		String panicButtonResponsivness = getPanicButtonResponsiveness(deviceNumber);

		if (StringUtilities.isNullOrEmpty(panicButtonResponsivness)) {
			return -1;
		}
		String[] div = panicButtonResponsivness.split("¦");
		// One or two broken-bar fields are accepted, and three or more are logged and give -1.
		// Both "3¦800" and "3" give a count of 3.
		if (div.length <= 0 || div.length > 2) {
			log.error("Wrong Format for PANIC_BUTTON_RESPONSIVENESS. Format: <Press count>¦<duration>");
			return -1;
		}
		try {
			return Integer.parseInt(div[0]);
		} catch (NumberFormatException e) {
			log.error(div[0] + " can not be parsed into integer " + e.getMessage(), e);
			return -1;
		}
	}

	public boolean isPanicButtonStealthBehaviorSet() {
		return "STEALTH".equals(getPanicButtonBehavior());
	}

	public int getPanicButtonsResponsivenessDuration() {
		return getPanicButtonsResponsivenessDuration(1);
	}

	public int getPanicButtonsResponsivenessDuration(int deviceNumber) {
		String panicButtonResponsivness = getPanicButtonResponsiveness(deviceNumber);

		if (StringUtilities.isNullOrEmpty(panicButtonResponsivness)) {
			return -1;
		}
		String[] div = panicButtonResponsivness.split("¦");
		// The duration needs exactly two fields: "3¦800" gives 800, while "3" alone returns -1
		// after a debug log.
		if (div.length == 2) {
			try {
				return Integer.parseInt(div[1]);
			} catch (NumberFormatException e) {
				log.error(div[1] + " can not be parsed into integer " + e.getMessage(), e);
				return -1;
			}
		}
		
		log.debug("Second parameter not found");
		return -1;
	}

	public boolean isPanicButtonPressOnce() {
		// True when LONE_WORKER_PRESS_ONCE is set, or when the press count configured for device 1
		// is 1.
		return store.getBoolean("LONE_WORKER_PRESS_ONCE", false) || getPanicButtonsResponsivenessCount() == 1;
	}

	public boolean isHideGPSLocation() {
		return store.getBoolean("HIDE_GPS_LOCATION", false);
	}

	
	public boolean requiresAdminForShutdown() {
		return store.getBoolean("REQUIRES_PASSWORD_FOR_SHUTDOWN", false);
	}

	public boolean isBeaconLocationTooOld() {
		return beaconLocationTooOld;
	}

	public void setBeaconLocationTooOld(boolean beaconLocationTooOld) {
		this.beaconLocationTooOld = beaconLocationTooOld;
	}

	public int getNotifyIfBTBatteryBelow() {
		return store.getInteger("BT_NOTIFY_IF_LOW_BATTERY", DEF_BT_NOTIFY_IF_LOW_BATTERY);
	}

	public int getNotifyIfBTBatteryBelowCooldown() {
		return store.getInteger("BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN", DEF_BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN);
	}

	/**
	 * Scans every stored option. The result order follows the map returned by getAllOptions, which
	 * this method does not sort.
	 */
	public List<String> getVisibleBeaconAlertConfigs() {
		List<String> result = new ArrayList<>();
		for (Map.Entry<String, String> entry : store.getAllOptions().entrySet()) {
			if (!StringUtilities.isNullOrEmpty(entry.getKey())) {
				if (entry.getKey().startsWith("BT_VISIBLE_BEACON_ALERT_CONFIG")) {
					result.add(entry.getValue());
				}
			}
		}
		return result;
	}

	public int getVisibleBeaconAlertTimeout() {
		return store.getInteger("BT_VISIBLE_BEACON_ALERT_TIMEOUT", DEF_BT_VISIBLE_BEACON_ALERT_TIMEOUT);
	}

	public int getAlertWindowTimeout() {
		return store.getInteger("INCOMING_ALERT_WINDOW_TIMEOUT", DEF_INCOMING_ALERT_WINDOW_TIMEOUT);
	}

	public boolean hasValviRoManualLifecheckAlertConfig() {
		return !StringUtilities.isNullOrEmpty(store.getString("MANUAL_LIFECHECK_ALERT_CONFIG", ""));
	}

	public int getManualLifecheckInterval() {
		return store.getInteger("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL", DEF_LONE_WORKER_MANUAL_LIFECHECK_INTERVAL);
	}

	public String getManualLifecheckConfirmButtons() {
		return store.getString("LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS", "");
	}

	/**
	 * @return the empty string if no PIN is required, otherwise the PIN code
	 */
	public String getValviRoAlertPIN() {
		return store.getString("LONE_WORKER_ALERT_PIN", "");
	}

	public String getValviRoConformity() {
		return store.getString("LONE_WORKER_CONFORMITY", "OFF");
	}

	public void setValviroConfirmityViolations(List<String> violations) {
		// Joins with "¦¦¦"; an entry that itself contains that separator would come back split in
		// two.
		store.setString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", StringUtilities.join(violations, "¦¦¦"));
	}

	public List<String> getValviroConfirmityViolations() {
		// An unset key splits into one empty string, which removeAll drops, giving an empty,
		// modifiable list.
		List<String> ret = new ArrayList<>(Arrays.asList(store.getString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", "").split("¦¦¦")));
		ret.removeAll(Collections.singleton(""));
		return ret;
	}

	/**
	 * Synchronized with the getter, but the tone getters below read the field directly.
	 */
	public synchronized void setValviRoCurrentConformity(IValviroConformity valviRoCurrentConformity) {
		this.valviRoCurrentConformity = valviRoCurrentConformity;
	}

	public synchronized IValviroConformity getValviRoCurrentConformity() {
		return this.valviRoCurrentConformity;
	}

	public int getValviRoNotConnectedTimeout() {
		return store.getInteger("LONE_WORKER_NOT_CONNECTED_TIMEOUT", DEF_LONE_WORKER_NOT_CONNECTED_TIMEOUT);
	}

	/***
	 * Returns the delay before a notification after the last known location is reported, or 0 if it can't be read
	 */
	public int getValviRoNoLocationNotificationDelay() {
		// Exactly two broken-bar fields are needed. For "30¦10" the delay is 30; a single field,
		// or a third one, gives 0.
		String value = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0" + '\u00A6' + "10");
		String[] split = value.split("¦");
		if (split.length != 2) {
			return 0;
		} else {
			try {
				return Integer.parseInt(split[0]);
			} catch (NumberFormatException e) {
				log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
				return 0;
			}
		}
	}

	/***
	 * Returns the interval for the notifications, when the last know location is reported
	 */
	public int getValviRoNoLocationNotificationInterval() {
		String value = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0" + '\u00A6' + "10");
		String[] split = value.split("¦");
		if (split.length != 2) {
			return 10;
		} else {
			try {
				return Integer.parseInt(split[1]);
			} catch (NumberFormatException e) {
				log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
				return 10;
			}
		}
	}

	/***
	 * Returns how much history for alert conditions needs to be stored.
	 */
	public int getDetectionHistoryTime(BackgroundAlertType connectionAlertType) {
		// ESCAPE and NO_MOVEMENT share the movement config, and MAN_DOWN uses its own. A
		// non-numeric first field throws an uncaught NumberFormatException, and other types give
		// 0.
		switch (connectionAlertType) {
			case ESCAPE:
			case NO_MOVEMENT:
				return Integer.valueOf(getMovementDetectionConfig().split(";")[0]);
			case MAN_DOWN:
				return Integer.valueOf(getManDownDetectionConfig().split(";")[0]);
		}
		return 0;
	}

	public void setMobileIdentity(String mobileIdentity) {
		store.setString("__MOBILE_IDENTITY__", mobileIdentity);
	}

	public String getMobileIdentity() {
		return store.getString("__MOBILE_IDENTITY__", "");
	}

	public String getDisplayName() {
		// Prefers a non-empty mobile identity, reading it twice; otherwise returns the server
		// username.
		return (!StringUtilities.isNullOrEmpty(getMobileIdentity()) ? getMobileIdentity() : getServerUsername());
	}

	public boolean isHideSoftwarePanicButton() {
		return store.getBoolean("HIDE_SOFTWARE_PANIC_BUTTON", false);
	}

	public boolean isHideValviRoResetAlertButton() {
		return store.getBoolean("HIDE_LONE_WORKER_RESET_ALERT_BUTTON", true);
	}

	public boolean isHideValviRoEndAlertButton() {
		return store.getBoolean("HIDE_LONE_WORKER_END_ALERT_BUTTON", false);
	}

	public String getBTBatteryRemappingConfig() {
		return store.getString("BT_BEACON_BATTERY_REMAPPING", "ecom:LittleEndian:0,0,-1;0,0x7500,1;0x7500,0x7600,80;0x7600,0xffff,100");
	}

	public String getBTScanMode() {
		return store.getString("BT_SCAN_MODE", "BEST_QUALITY");
	}

	public boolean isNovaChatEnabled() {
		return store.getBoolean("NOVA_CHAT_ENABLED", false);
	}

	public String getChatChannels() {
		return store.getString("CHAT_CHANNELS", "");
	}

	public boolean getChatAttachmentsEnabled() {
		return store.getBoolean("NOVA_CHAT_ATTACHMENTS_ENABLED", false);
	}

	public boolean getVoiceMsgEnabled() {
		return store.getBoolean("NOVA_CHAT_VOICE_MSG_ENABLED", true);
	}

	public String getValviroSelfCheckMode() {
		return store.getString("VALVIRO_SELF_CHECK_MODE", "REQUIRED");
	}

	public int getValviroSelfCheckTimeout() {
		return store.getInteger("VALVIRO_SELF_CHECK_TIMEOUT", DEF_VALVIRO_SELF_CHECK_TIMEOUT);
	}

	public void setLastSuccessfulValviroSelftest(long ts) {
		store.setString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "" + ts);
	}

	public long getLastSuccessfulValviroSelftest() {
		// Stored as text by setLastSuccessfulValviroSelftest; Long.parseLong throws
		// NumberFormatException if that text is not a whole number.
		return Long.parseLong(store.getString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "0"));
	}

	public String getAndroidAudioStream() {
		return store.getString("ANDROID_AUDIO_STREAM", "");
	}

	/**
	 * Returns the config in the format <Types>¦<duration>
	 * 
	 * @return the current ScanOnAlert Configuration
	 */
	public String getScanOnAlert() {
		return store.getString("SCAN_ON_ALERT", "NONE" + '\u00A6' + "10");
	}

	public int getScanOnAlertTimeout() {
		return store.getInteger("SCAN_ON_ALERT_TIMEOUT", DEF_SCAN_ON_ALERT_TIMEOUT);
	}

	/**
	 * Checks whether scan on alert is activated and returns the corresponding value. Returns false on every parsing error
	 * 
	 * @return true if scan on alerts is activated
	 */
	public boolean shouldScanOnAlert() {
		// "BTLE¦10" gives true, while "NONE¦10", "BTLE¦0", "BTLE" and "BTLE¦x" give false. A first
		// field containing NONE disables scanning even when other types are listed.
		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			return false;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return false;
		}
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			return false;
		}
		if (StringUtilities.isNullOrEmpty(divided[1])) {
			return false;
		}
		int duration = -1;
		try {
			duration = Integer.parseInt(divided[1]);
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		if (duration < 1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the ScanOnAlertTypes defined in the configuration
	 */
	public EnumSet<ILocationCollector.ScanOnAlertType> GetScanOnAlertTypes() {
		// Types are found by substring, and NONE is checked before ALL. "WIFI,GPS¦10" yields WIFI
		// and GPS, a field containing ALL yields only ALL, and one containing NONE yields only
		// NONE. A malformed config yields an empty set, unlike the NONE case.
		EnumSet<ILocationCollector.ScanOnAlertType> scanOnAlertTypes = EnumSet.noneOf(ILocationCollector.ScanOnAlertType.class);

		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			return scanOnAlertTypes;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return scanOnAlertTypes;
		}
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.NONE);
			return scanOnAlertTypes;
		}

		if (divided[0].contains(ILocationCollector.ScanOnAlertType.ALL.toString())) {
			// ScanOnAlertType.All will override other scanOnAlertTypes
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.ALL);
			return scanOnAlertTypes;
		}

		if (divided[0].contains(ILocationCollector.ScanOnAlertType.BTLE.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.BTLE);
		}
		if (divided[0].contains(ILocationCollector.ScanOnAlertType.WIFI.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.WIFI);
		}
		if (divided[0].contains(ILocationCollector.ScanOnAlertType.GPS.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.GPS);
		}

		return scanOnAlertTypes;
	}

	/**
	 * Returns the Duration of of the scanning if scan on alert is activated. Returns -1 on every parsing error.
	 * 
	 * @return int of the time
	 */
	public int getScanOnAlertDuration() {
		// Same checks as shouldScanOnAlert, except that the duration is returned as parsed with no
		// lower bound, so "BTLE¦0" gives 0 here while shouldScanOnAlert says false.
		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			return -1;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return -1;
		}
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			return -1;
		}
		if (StringUtilities.isNullOrEmpty(divided[1])) {
			return -1;
		}
		int duration = -1;
		try {
			duration = Integer.parseInt(divided[1]);
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
			return -1;
		}
		return duration;
	}

	public int getGpsBtThreshold() {
		return store.getInteger("GPS_BT_THRESHOLD", DEF_GPS_BT_THRESHOLD);
	}

	public String getGpsPriority() {
		return this.store.getString("GPS_PRIORITY", "HIGH_ACCURACY");
	}

	public boolean isGPSPriorityBalanced() {
		return "BALANCED_POWER_ACCURACY".equals(this.getGpsPriority());
	}

	public int getPendingAlertsTimeout() {
		return this.store.getInteger("PENDING_ALERTS_TIMEOUT", DEF_PENDING_ALERTS_TIMEOUT);
	}

	public int getPanicButtonPressDuration() {
		return this.store.getInteger("PANIC_BUTTON_PRESS_DURATION", DEF_PANIC_BUTTON_PRESS_DURATION);
	}

	public boolean isSosInstallationAllowed() {
		return this.store.getBoolean("IS_SOS_INSTALLATION_ALLOWED", false);
	}

	public boolean canMuteNotificationWithPowerButton() {
		return this.store.getBoolean("MUTE_NOTIFICATION_WITH_POWER_BUTTON", false);
	}

	public String getAndroidPermissionCheck() {
		return this.store.getString("ANDROID_PERMISSION_CHECK", "60¦true¦android.resource://ch.welvemex.novaalert/raw/error");
	}

	public int getAndroidPermissionCheckInterval() {
		String p = this.getAndroidPermissionCheck();
		// Stays 60 when the first field is missing or non-numeric.
		int value = 60;
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			try {
				value = Integer.parseInt(cols[0]);
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: 60");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	public boolean getAndroidPermissionCheckVibrate() {
		String p = this.getAndroidPermissionCheck();
		boolean value = true;
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			// parseBoolean does not throw. The catch covers a config with fewer than two fields,
			// which keeps true.
			try {
				value = Boolean.parseBoolean(cols[1]);
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: true");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	public String getAndroidPermissionCheckRingtone() {
		String p = this.getAndroidPermissionCheck();
		String value = "android.resource://ch.welvemex.novaalert/raw/error";
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			// A config with fewer than three fields keeps the default ringtone URI.
			try {
				value = cols[2];
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: android.resource://ch.welvemex.novaalert/raw/error");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	@Override
	public boolean logTcpRTT() {
		return this.store.getBoolean("LOG_TCP_RTT", false);
	}

	public String getLocalisationTone() {
		return this.store.getString("LOCALISATION_TONE", "0¦0¦");
	}

	public int getLocalisationToneDurationTillMax() {
		// A conformity that forbids delays forces -1 before the stored tone is read.
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.canDelayLocalizationTone()) {
            // delays of tone are not allowed in this valviro state
            return -1;
        }
		int value = -1;
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				String[] tokens = tone.split("¦");
				// Field 0 of LOCALISATION_TONE. The default "0¦0¦" gives 0, and unparseable text
				// is logged and gives -1.
				value = Integer.valueOf(tokens[0]);
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public int getLocalisationToneDelay() {
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.canDelayLocalizationTone()) {
            // delays of tone are not allowed in this valviro state
            return 0;
        }
		int value = 0;
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				String[] tokens = tone.split("¦");
				// Field 1 is the delay. A missing or bad field is logged and leaves 0, the same
				// result a forbidding conformity gives.
				value = Integer.valueOf(tokens[1]);
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public String getLocalisationRingTone() {
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.isCustomLocalizationToneAllowed()) {
            // user selected ringtone is not allowed in this valviro state
            return "";
        }
		String value = "";
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				String[] tokens = tone.split("¦");
				// The default "0¦0¦" splits into two fields because the trailing empty one is
				// dropped, so the result is "".
				if (tokens.length >= 3) {
					value = tokens[2];
				}
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public String getRTTMonitor() {
		return this.store.getString("RTT_MONITOR", "");
	}

	/**
	 * Format is interval¦threshold. Both getters fall back to 0, and "60¦500" gives 60 here and
	 * 500 from getRTTMonitorThreshold.
	 */
	public int getRTTMonitorInterval() {
		int value = 0;
		String rtt = this.getRTTMonitor();
		if (!StringUtilities.isNullOrEmpty(rtt)) {
			try {
				String[] tokens = rtt.split("¦");
				value = Integer.valueOf(tokens[0]);
			} catch (Exception e) {
				log.error("Failed to parse RTT_MONITOR key '" + rtt + "'");
			}
		}
		return value;
	}

	public int getRTTMonitorThreshold() {
		String rtt = this.getRTTMonitor();
		if (!StringUtilities.isNullOrEmpty(rtt)) {
			try {
				String[] tokens = rtt.split("¦");
				return Integer.valueOf(tokens[1]);
			} catch (Exception e) {
				log.error("Failed to parse RTT_MONITOR key '" + rtt + "'");
			}
		}
		return 0;
	}

	public String getSMSFallbackNumber() {
		return this.store.getString("SMS_FALLBACK_NUMBER", "");
	}

	public int getPushToTalkDebounceTime() {
		return this.store.getInteger("PTT_DEBOUNCE_TIME", DEF_PTT_DEBOUNCE_TIME);
	}

	public int getPttLastMsgTimeout() {
		return this.store.getInteger("PTT_LAST_MSG_TIMEOUT", DEF_PTT_LAST_MSG_TIMEOUT);
	}

	public int getPttMissedMsgTimeout() {
		return this.store.getInteger("PTT_MISSED_MSG_TIMEOUT", DEF_PTT_MISSED_MSG_TIMEOUT);
	}

	public boolean isResourceTestActivated() {
		return this.store.getBoolean("RESOURCE_TEST_ACTIVATED", false);
	}

	public int getPushNotificationSynchronizeTimeout() {
		return this.store.getInteger("PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT", DEF_PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT);
	}

	// Internal: last known push token
	public String getPushToken() {
		return this.store.getString("__INTERNAL_PUSH_TOKEN", "");
	}

	public void setPushToken(String token) {
		this.store.setString("__INTERNAL_PUSH_TOKEN", token);
	}

	public int getCloseIfInactiveTimeout() {
		return this.store.getInteger("CLOSE_IF_INACTIVE_TIMEOUT", DEF_CLOSE_IF_INACTIVE_TIMEOUT);
	}

	public int getUserInactivityCheckerInterval() {
		return this.store.getInteger("USER_INACTIVITY_CHECKER_INTERVAL", DEF_USER_INACTIVITY_CHECKER_INTERVAL);
	}

	/**
	 * Field 0 of the comma list. A non-numeric field throws an uncaught NumberFormatException,
	 * here and in the three getters below.
	 */
	public int getStatisticsCollectionInterval() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			if (tokens.length >= 1) {
				return Integer.parseInt(tokens[0]);
			}
		}
		return -1;
	}

	public int getStatisticsSendOpportunisticAfter() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			// For "60" there is no second field, so the result is ten times the interval, 600.
			if (tokens.length >= 2) {
				return Integer.parseInt(tokens[1]);
			}
			// default is 10 times the interval
			return this.getStatisticsCollectionInterval() * 10;
		}
		return -1;
	}

	public int getStatisticsSendImmediateAfter() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			// For "60" the chain gives 600 and then 3000; for "60,100" it gives 500.
			if (tokens.length >= 3) {
				return Integer.parseInt(tokens[2]);
			}
			// default is 5 times the interval of OPPORTUNISTIC sending
			return this.getStatisticsSendOpportunisticAfter() * 5;
		}
		return -1;
	}

	public int getMaxStatisticsToKeep() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			// The fourth field, otherwise 20, which also applies when the key is unset.
			if (tokens.length >= 4) {
				return Integer.parseInt(tokens[3]);
			}
		}
		return 20;
	}

	public boolean showNotificationInteractions() {
		return this.store.getBoolean("SHOW_NOTIFICATION_INTERACTIONS", true);
	}

	public boolean canBreakThroughDnD() {
		return this.store.getBoolean("CAN_BREAK_THROUGH_DND", true);
	}

	public void setBreakThroughDnD(boolean enabled) {
		this.store.setBoolean("CAN_BREAK_THROUGH_DND", enabled);
	}

	public boolean canWhitelistAutoRevokePermissions() {
		return this.store.getBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", true);
	}

	public void setCanWhitelistAutoRevokePermissions(boolean canWhitelistAutoRevokePermissions) {
		this.store.setBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", canWhitelistAutoRevokePermissions);
	}

	public boolean isStatusBarVisible() {
		return this.store.getBoolean("SHOW_STATUSBAR", false);
	}

	public String getPanicButtonBehavior() {
		return this.store.getString("BT_ACTIVE_PANIC_BUTTON_BEHAVIOR", "STEALTH");
	}

	public String getMasterURI(int index) {
		return this.store.getString("MASTER_URI" + index, "");
	}

	public String getSlaveURI(int index) {
		return this.store.getString("SLAVE_URI" + index, "");
	}

	public boolean canSendProblemReport() {
		return this.store.getBoolean("CAN_SEND_PROBLEM_REPORT", false) || this.isDebugEnabled();
    }

	public String getSmsAlertConfiguration() {
		return this.store.getString("SMS_ALERT_CONFIG",
			"SMS Alert;10;30;#ff0000;__ALARM__");
	}

	public String getSmsAlertTitle() {
		return this.getPartFromSmsAlertConfig(0, "SMS Alert");
	}

	public int getSmsAlertIcon() {
		// Passes null as the fallback, so a missing field reaches the final 10 without a parse
		// attempt.
		String icon = this.getPartFromSmsAlertConfig(1, null);
		if (!StringUtilities.isNullOrEmpty(icon)) {
			try {
				return Integer.parseInt(icon);
			} catch (Exception e) {
				log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfiguration(), e);
			}
		}
		return 10;
	}

	public int getSmsAlertTimeout() {
		String timeout = this.getPartFromSmsAlertConfig(2, null);
		if (!StringUtilities.isNullOrEmpty(timeout)) {
			try {
				return Integer.parseInt(timeout);
			} catch (Exception e) {
				log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfiguration(), e);
			}
		}
		return 30;
	}

	/**
	 * @return the smsAlert color in the config value as this format: "#FF0000"
	 */
	public String getSmsAlertColor() {
		return this.getPartFromSmsAlertConfig(3, "#ff0000");
	}

	/**
	 * Provides the notification type to display this SMS Alert
	 */
	public String getSmsAlertNotificationType() {
		return this.getPartFromSmsAlertConfig(4, "__ALARM__");
	}

	/**
	 * All five fields must be present for any of them to be used; with four, every getter falls
	 * back. For the default "SMS Alert;10;30;#ff0000;__ALARM__", index 1 gives "10" and index 3
	 * gives "#ff0000".
	 */
	private String getPartFromSmsAlertConfig(int i, String defaultValue) {
		String config = this.getSmsAlertConfiguration();
		if (StringUtilities.isNullOrEmpty(config)) {
			return defaultValue;
		}

		String[] parts = config.split(";");
		if (parts.length >= 5 && i <= 4) {
			return parts[i];
		}
		return defaultValue;
	}

	public String getBtButtonConnectionParams() {
		return this.store.getString("BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS",
				"375;399;4;6000");
	}

	@Override
	public boolean isProactiveHandoverEnabled() {
		return this.store.getBoolean("PROACTIVE_HANDOVER_ENABLED", false);
	}

	/**
	 * Internal method to remember whether the panic button is enabled
	 */
	public void setIsPanicButtonEnabled(boolean enabled) {
		this.store.setBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", enabled);
	}

    /**
	 * @return true if the panic button is enabled in this app.
	 */
	public boolean isPanicButtonEnabled() {
		return this.store.getBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", true);
	}

	public void setDisclaimerVersionRead() {
		this.store.setInteger("INTERNAL_DISCLAIMER_VERSION", DISCLAIMER_VERSION);
	}

	public boolean isDisclaimerRead() {
		// An older stored version, or the default 0, reads as unread.
		return this.store.getInteger("INTERNAL_DISCLAIMER_VERSION", DEF_INTERNAL_DISCLAIMER_VERSION) == DISCLAIMER_VERSION;
	}

	public int getProactiveHandoverCheckIntervalMs() {
		// Seconds times 1000, so the default 5 gives 5000.
		return this.store.getInteger("PROACTIVE_HANDOVER_CHECK_INTERVAL", DEF_PROACTIVE_HANDOVER_CHECK_INTERVAL) * 1000;
	}

	@Override
	public boolean isConnectionDebugEnabled() {
		return this.store.getBoolean("CONNECTION_DEBUG_ENABLED", false);
	}

	public int getConnectionDebugHistoryInSecs() {
		return this.store.getInteger("CONNECTION_DEBUG_HISTORY", DEF_CONNECTION_DEBUG_HISTORY);
	}

	public int getProactiveHandoverWifiStableCount() {
		return this.store.getInteger("PROACTIVE_HANDOVER_TO_WIFI_COUNT", DEF_PROACTIVE_HANDOVER_TO_WIFI_COUNT);
	}

	public int getProactiveHandoverCellStableCount() {
		return this.store.getInteger("PROACTIVE_HANDOVER_TO_CELL_COUNT", DEF_PROACTIVE_HANDOVER_TO_CELL_COUNT);
	}

	public boolean isHandoverDefaultWifi() {
		return this.store.getBoolean("PROACTIVE_HANDOVER_DEFAULT_WIFI", true);
	}

	public String getProactiveHandoverSwitchCellExpr(String cellType) {
		String key;
		// An unknown cell type returns the default expression without reading any key, and a null
		// cellType throws NullPointerException from the string switch.
		switch (cellType) {
			case "GSM":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_GSM";
				break;
			case "WCDMA":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_WCDMA";
				break;
			case "LTE":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE";
				break;
			case "CDMA":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_CDMA";
				break;
			default:
				return "(cellLevel >= 3) & (wifiDbm < -85)";
		}
		return this.store.getString(key, "(cellLevel >= 3) & (wifiDbm < -85)");
	}

	public String getProactiveHandoverSwitchWifiExpr(String cellType) {
		String key;
		switch (cellType) {
			case "GSM":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM";
				break;
			case "WCDMA":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_WCDMA";
				break;
			case "LTE":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_LTE";
				break;
			case "CDMA":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_CDMA";
				break;
			default:
				return "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)";
		}
		return this.store.getString(key, "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
	}

	public boolean hasPreferredNetworkType() {
		// Passes null as the fallback, so this is true only when PROACTIVE_HANDOVER_DEFAULT_WIFI
		// is actually stored, whatever its value.
		return this.store.getString("PROACTIVE_HANDOVER_DEFAULT_WIFI", null) != null;
	}

	public boolean canSeeKpeSettings() {
		return this.store.getBoolean("CAN_SEE_KPE_SETTINGS", false);
	}

	public String getKpeLicense() {
		return this.store.getString("KPE_LICENSE", "");
	}

	public boolean isSamsungButtonEnabled() {
		return this.store.getBoolean("__SAMSUNG_BUTON_ENABLED__", false);
	}

	public void setSamsungButtonEnabled(boolean enabled) {
		this.store.setBoolean("__SAMSUNG_BUTON_ENABLED__", enabled);
	}

	public int getThresholdForBeaconAlert(String macOfBeacon) {
		if (StringUtilities.isNullOrEmpty(macOfBeacon)) {
			return 0;
		}
		// The argument is a broken-bar config, not just an address. Field 5 is the threshold, and
		// fewer than six fields, or a non-numeric one, give 0.
		String[] macs = StringUtilities.split(macOfBeacon, "¦");
		// we want the index 5
		if (macs.length >= 6) {
			try {
				return Integer.valueOf(macs[5]);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	public List<Integer> getAlertShortcuts() {
		String config = this.store.getString("ALERT_SHORTCUTS", "");
		List<Integer> shortcuts = new ArrayList<Integer>();
		if (StringUtilities.isNullOrEmpty(config)) {
			return shortcuts;
		}
		// Entries that fail to parse are logged and skipped, so "3;x;7" gives [3, 7].
		String[] elements = config.split(";");
		for (String element : elements) {
			try {
				shortcuts.add(Integer.parseInt(element));
			} catch (Exception e) {
				log.error("ALERT_SHORTCUTS: " + element + "could not be parsed!");
			}
		}

		return shortcuts;
	}

	public int getAlertShortcutPressDuration() {
		return this.store.getInteger("ALERT_SHORTCUT_PRESS_DURATION", DEF_ALERT_SHORTCUT_PRESS_DURATION);
	}

	public int getMaxLogFileSize() {
		return this.store.getInteger("MAX_LOG_FILE_SIZE", DEF_MAX_LOG_FILE_SIZE);
	}

	public boolean isQuickMsgTemplateEnabled() {
		return this.store.getBoolean("QUICK_MSG_TEMPLATE_ENABLED", true);
	}

	public boolean selectFirstMsgTemplate() {
		return this.store.getBoolean("SELECT_FIRST_ALERT_MESSAGE_TEMPLATE", false);
	}

	public String getValviroActiveState() {
		return this.store.getString("__VALVIRO_STATE__", "");
	}

	public boolean isForceTls() {
		return this.store.getBoolean("FORCE_TLS", false);
	}

	public boolean isRSPMDoverTLS(String ctxInstanceID) {
        /*
          Hosts are saved as a ';'-separated string
         */
		String hosts = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		// Exact match against the ';'-separated entries; an empty list or an empty ID gives false.
		if (!StringUtilities.isNullOrEmpty(hosts) && !StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			String[] knownHosts = StringUtilities.split(hosts, ";");
			for (String knownRegion : knownHosts) {
				if (ctxInstanceID.equals(knownRegion)) {
					return true;
				}
			}
		}
		return false;
	}

	public void ensureRspmdOverTlsHostRegistered(String ctxInstanceID) {
		if (StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			return;
		}

		if (isRSPMDoverTLS(ctxInstanceID)) {
			return;
		}

		String prevString = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		String newString;
		// Appends after a ';', or starts the list when it is empty; "a" plus "b" gives "a;b".
		if (!StringUtilities.isNullOrEmpty(prevString)) {
			newString = prevString + ";" + ctxInstanceID;
		} else {
			newString = ctxInstanceID;
		}
		this.store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", newString);
	}

	public void ensureRspmdOverTlsHostNotRegistered(String ctxInstanceID) {
		if (StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			return;
		}

		if (!isRSPMDoverTLS(ctxInstanceID)) {
			return;
		}

		String prevString = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		String newString = "";
		// Rebuilds the list without any occurrence of the ID. Removing "b" from "a;b;c" builds
		// ";a;c", and the leading ';' is then cut, leaving "a;c".
		for (String knownRegion : StringUtilities.split(prevString, ";")) {
			if (!ctxInstanceID.equals(knownRegion)) {
				newString = newString + ";" + knownRegion;
			}
		}
		if (newString.startsWith(";")) {
			newString = newString.substring(1);
		}

		this.store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", newString);
	}

	public String getTlsCertificates () {
		return this.store.getString("TLS_CERTIFICATES", "");
	}

	public String getExtendedAndroidPermissions () {
		return this.store.getString("EXTENDED_ANDROID_PERMISSIONS", "");
	}

	public boolean hasExtendedAndroidPermissions (String permission) {
		String permissionString = getExtendedAndroidPermissions();
		if (StringUtilities.isNullOrEmpty(permissionString)) {
			return false;
		}
		// Exact, case-sensitive match per ';' entry; a null permission throws NullPointerException
		// once the list is non-empty.
		for (String permissionEntry : permissionString.split(";")) {
			if (permission.equals(permissionEntry)) {
				return true;
			}
		}
		return false;
	}

	public int getBtButtonCooldownTime() {
		return this.store.getInteger("BT_BUTTON_COOLDOWN_TIME", DEF_BT_BUTTON_COOLDOWN_TIME);
	}

  public String getServerCertificate() {
    return this.store.getString("TLS_SERVER_CERTIFICATE", "");
  }

  public void setServerCertificate(String cert) {
    this.store.setString("TLS_SERVER_CERTIFICATE", cert);
  }

  public String getClientCertificate() {
    return this.store.getString("TLS_CLIENT_CERTIFICATE", "");
  }

  public void setClientCertificate(String cert) {
    this.store.setString("TLS_CLIENT_CERTIFICATE", cert);
  }

  public String getInternalClientCertificateAlias() {
    return this.store.getString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", "");
  }

  public void setInternalClientCertificateAlias(String clientCert) {
    this.store.setString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", clientCert);
  }

  public boolean isStrictValviRoLocalizationTest() {
    return this.store.getBoolean("LONE_WORKER_STRICT_LOCALIZATION_TEST", true);
  }

  public int getAudioGain() {
    // Field 1 of source¦gain. A negative gain is logged and replaced by 10, and a missing or
    // non-numeric field also gives 10; no upper bound is applied.
    String settingsStr = this.store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6\u00a610");
    if(StringUtilities.isNullOrEmpty(settingsStr))
      return 10;

    final String[] parts = settingsStr.split("\u00a6");

    try {
      int gain = Integer.parseInt(parts[1]);
      if(gain < 0) {
        log.warn("AudioRecord: Invalid Audio Gain: "+gain);
        return 10;
      }
      return gain;
    } catch(Exception e) {
      log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS "+settingsStr);
    }

	  return 10;
  }

  /**
   * Second value of BT_LOSS_DETECTION
   * @return The detection time, 8000 if the configuration can't be read
   */
  public int getBTLossDetectionTime() {
    // 8000 applies only to an empty, single-field or non-numeric stored value. An unset key reads
    // the default text and gives 13000.
    int standardDuration = 8000;
    String btLossDetectionConf = this.store.getString("BT_LOSS_DETECTION", "-80;13000");
    if(StringUtilities.isNullOrEmpty(btLossDetectionConf))
      return standardDuration;

    final String[] parts = btLossDetectionConf.split(";");
    if(parts.length < 2)
      return standardDuration;

    int duration = standardDuration;
    try {
      duration = Integer.parseInt(parts[1]);
    } catch (Exception err) {
      duration = standardDuration;
    }

    return duration;
  }

  /**
   * getDeviceID builds new IDs from this, so a subclass must be able to answer it from the first
   * getDeviceID call.
   */
  public abstract DeviceType getDeviceType();

  public abstract String getVersion();

  /**
   * Holds the current language code (ISO639-1 - e.g. de)
   */
  public abstract String getCurrentDeviceLanguageCode();

  /**
   * First value of BT_LOSS_DETECTION
   * @return The signal strength threshold, -80 if the configuration can't be read
   */
  public int getBTLossDetectionThreshold() {
    int standardThreshold = -80;
    String btLossDetectionConf = this.store.getString("BT_LOSS_DETECTION", "-80;13000");
    if(StringUtilities.isNullOrEmpty(btLossDetectionConf))
      return standardThreshold;

    final String[] parts = btLossDetectionConf.split(";");
    if(parts.length < 2)
      return standardThreshold;

    int threshold = standardThreshold;
    try {
      threshold = Integer.parseInt(parts[0]);
    } catch (Exception err) {
      threshold = standardThreshold;
    }

    return threshold;
  }

  public int getNovaChatAudioVolume() {
    return this.store.getInteger("NOVA_CHAT_AUDIO_VOLUME", DEF_NOVA_CHAT_AUDIO_VOLUME);
  }

  /**
   * Am connection URIs könnte man einfach noch weitere Endpunkte konfigurieren. Diese URIs sind mit "¦" getrennt
   * Ist das Feld CONNECTION_URIS leer, so wird null zurückgegeben
   */
  public String[] getConnectionURIs() {
    String uris = this.store.getString("CONNECTION_URIS", "");

    if(StringUtilities.isNullOrEmpty(uris))
      return null;

    // String.split keeps interior empty fields, so "a¦¦b" yields three entries.
    return uris.split("\u00a6");

  }

  /**
   * Clears the configured ConnectionURIs from the configuration
   */
  public void resetConnectionURIs() {
    this.store.setString("CONNECTION_URIS", "");
  }

  /**
   * Wenn aktiviert erhält der User von einem anderen User einer Gruppe permanent alle X Sekundenupdates
   * über dessen aktuelle Postion
   */
  public boolean canSeeDynamicLocation() {
    return this.store.getBoolean("CAN_SEE_DYNAMIC_LOCATION", false);
  }

  public boolean isPushToTalkEnabled() {
	  return this.store.getBoolean("PUSH_TO_TALK_ENABLED", false);
  }

  public boolean getPushToTalkFloatEnabled() {
	  return this.store.getBoolean("PUSH_TO_TALK_FLOAT_ENABLED", true) && isPushToTalkEnabled();
  }

  public boolean forceBiometricAuthentication() {
    return this.store.getBoolean("BIOMETRIC_AUTHENTICATION_REQUIRED", false);
  }

  /**
   * TLS is used from the start if a client or a server certificate is configured
   */
  public boolean isTlsFromStart() {
    return !StringUtilities.isNullOrEmpty(getClientCertificate()) || !StringUtilities.isNullOrEmpty(getServerCertificate());
  }

  /**
   * Names matched case-insensitively against BIOMETRIC_AUTHENTICATION entries. The WhenPinNeeded
   * values take effect only through the AlertTriggering and AlertAcknowledge checks, and only when
   * a PIN login is configured.
   */
  public enum BioAuthType {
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

  /**
   * For "AlertTriggeringWhenPinNeeded;Route", AlertTriggering needs biometrics only when
   * isPinLoginConfigured is true, Route always does, and Shutdown never does.
   */
  public boolean isBiometricAuthenticationNeeded(BioAuthType bioAuthType, boolean isPinLoginConfigured) {
    String functions = this.store.getString("BIOMETRIC_AUTHENTICATION", "");

    try {
      if (!StringUtilities.isNullOrEmpty(functions)) {
        final String[] parts = functions.split(";");

        for(String part : parts) {
          if(part.equalsIgnoreCase(bioAuthType.name()))
            return true;

          if(isPinLoginConfigured) {
            switch (bioAuthType) {
              case AlertTriggering:
                if(part.equalsIgnoreCase(BioAuthType.AlertTriggeringWhenPinNeeded.name()))
                  return true;
                break;

              case AlertAcknowledge:
                if(part.equalsIgnoreCase(BioAuthType.AlertAcknowledgeWhenPinNeeded.name()))
                  return true;
                break;

              default:
                break;
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("Unable to parse BIOMETRIC_AUTHENTICATION_TYPE " + functions + ". - " + e.toString());
    }
    return false;
  }

  public boolean hasFeature(BetaFeatures feature) {
    // Exact, case-sensitive match against ';' entries: "ALERT_ATTACHMENTS;X" enables
    // ALERT_ATTACHMENTS, while "alert_attachments" or an entry padded with spaces does not.
    String features = this.store.getString("BETA_FEATURES", "");
    String[] allFeatures = features.split(";");
    for (String availableFeature : allFeatures) {
      if(availableFeature.equals(feature.name()))
        return true;
    }
    return false;
  }

  public String getKpeManagedModeConfig() {
    return this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
  }

  public boolean isKpeManagedModeDeactivated() {
    // An empty value counts as deactivated, like the default.
    String mode = this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
    if(StringUtilities.isNullOrEmpty(mode))
      return true;

    return "DEACTIVATED".equals(mode);
  }

  /**
   * Needs an active managed mode and exactly MANUAL_KIOSK; enableKioskMode below needs exactly
   * KIOSK instead.
   */
  public boolean canSwitchKioskMode() {
    if(isKpeManagedModeDeactivated())
      return false;

    return "MANUAL_KIOSK".equals(getKpeManagedModeConfig());
  }

  public boolean enableKioskMode() {
    if(isKpeManagedModeDeactivated())
      return false;

    return "KIOSK".equals(getKpeManagedModeConfig());
  }

  /**
   * Returns an empty array for an unset key, otherwise the ';' parts as stored, including interior
   * empty ones.
   */
  public String[] getKpeManagedModeRestrictions() {
    String[] restrictions = new String[0];
    String conf = this.store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "");
    if(StringUtilities.isNullOrEmpty(conf))
      return restrictions;

    try {
      restrictions = conf.split(";");
    } catch (Exception e) {}

    return restrictions;
  }

  public String[] getKioskModeShortcuts() {
    String[] shortcuts = new String[0];
    String conf = this.store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER");
    if(StringUtilities.isNullOrEmpty(conf))
      return shortcuts;

    try {
      shortcuts = conf.split(";");
    } catch (Exception e) {}

    return shortcuts;
  }

  /**
   * Hashes the three texts concatenated, each with its own fallback, so the result depends only on
   * these keys.
   */
  private int getKpeManagedModeConfigHash() {
    return (this.store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER")
        + this.store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "")
        + this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED")).hashCode();
  }

  public boolean isKpeManagedModeUpdateRequired() {
    // Compares against the hash stored by updateLastKpeManagedModeConfigHash; until that is
    // called, any difference keeps this true.
    int currentHash = getKpeManagedModeConfigHash();
    int lastHash = getLastKioskModeConfigHash();

    // nothing stored yet and the current configuration hashes to 160750536: no update
    if(lastHash == 0 && currentHash == 160750536)
      return false;

    return currentHash != lastHash;
  }

  public void updateLastKpeManagedModeConfigHash() {
    // Records the current managed-mode hash. Its key is a persisted entry, so the comparison
    // survives updateConfig.
    this.store.setInteger("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", getKpeManagedModeConfigHash());
  }

  private int getLastKioskModeConfigHash() {
    return this.store.getInteger("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", 0);
  }

  /**
   * The dynamic location will be updated every X seconds with the configured value
   */
  public int getDynamicLocationRefreshInterval() {
    return this.store.getInteger("DYNAMIC_LOCATION_REFRESH_INTERVAL", DEF_DYNAMIC_LOCATION_REFRESH_INTERVAL);
  }

  /**
   * Ob und wie die eigene Position auf der Alarmkarte angezeigt wird ("Automatically" oder "Manually")
   */
  public String getShowOwnPositionOnAlarmMap(){
	  return this.store.getString("SHOW_OWN_POSITION_ON_ALARM_MAP","Manually");
  }

  /**
   * Always or if requested manually of the user
   */
  public boolean canShowOwnPositionOnAlarmMap(){
	  String ownPosition = getShowOwnPositionOnAlarmMap();
	  // True for Automatically and Manually; Disabled, or any unknown text, gives false.
	  return "Automatically".equals(ownPosition)
			  || "Manually".equals(ownPosition);
  }

  /**
   * Show own position on map always
   */
  public boolean updateOwnPositionOnAlarmMapAutomatically(){
	  return "Automatically".equals(getShowOwnPositionOnAlarmMap());
  }

  /**
   * Show own position on map only if requested by the user
   */
  public boolean updateOwnPositionOnAlarmMapManually(){
	  return "Manually".equals(getShowOwnPositionOnAlarmMap());
  }

  public int getCurrentPttChannel() {
    return this.store.getInteger("__CURENT_PTT_CHANNEL__", DEF_INTERNAL_CURRENT_PTT_CHANNEL);
  }

  public void setCurrentPttChannel(int channel) {
    this.store.setInteger("__CURENT_PTT_CHANNEL__", channel);
  }

  /**
   * Returns if the ALARM button can be used to send an alert
   */
  public boolean triggerAlarmForAlarmButton(){
	  return !"PTT".equals(this.store.getString("ALARM_BUTTON", "ALARM"));
  }

  /**
   * Returns if the PTT button can be used to send an alert
   */
  public boolean triggerAlarmForPttButton(){
	  // Reads PTT_BUTTON, whose default "ALARM" leaves the PTT button able to trigger.
	  return !"PTT".equals(this.store.getString("PTT_BUTTON", "ALARM"));
  }

  /**
   * Returns if the PTT works like a toggle button
   */
  public boolean toggleButtonForPtt() {
	  // Exact, case-sensitive comparison with TOGGLE, so "toggle" counts as hold.
	  return this.store.getString("PUSH_TO_TALK_BUTTON_MODE", "HOLD").equals("TOGGLE");
  }

  /**
   * Returns if the connected external alarm device can be used to trigger a manual alarm
   */
  public boolean isExternalAlarmDeviceManualActivationAllowed() {
	 // Either the newer key or the deprecated BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION key allows
	 // it.
	 return this.store.getBoolean("EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION", false) ||
        this.getBtButtonManualActivationAllowed();
  }

  public String getExternalAlarmDeviceNotConnectedAcousticNotificationConfig() {
    // A stored value equal to the default text counts as unset and defers to the deprecated key. A
    // "5;__NORMAL__;30" set on purpose therefore still reads
    // BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION, which may hold something else;
    // the critical-battery getter below works the same way.
    String conf = this.store.getString("EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
    if(!"5;__NORMAL__;30".equals(conf))
        return conf;

    return this.getBtActivePanicButtonNotConnectedAcousticNotificationConfig();
  }

  public String getExternalAlarmDeviceCriticalBatteryConfig() {
    String conf = this.store.getString("EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
    if(!"60;__NORMAL__;30;10".equals(conf))
        return conf;

    return this.getBtActivePanicButtonCriticalBatteryConfig();
  }

  /**
   * Returns if the disclaimer should be hidden
   */
  public boolean shouldHideDisclaimer() {
	  return this.store.getBoolean("HIDE_DISCLAIMER",false);
  }

  /**
   * Battery check interval of the external alarm device in seconds (configured in hours), 0 if disabled
   */
  public int getExternalAlarmDeviceBatteryCheckInterval() {
    int interval = this.store.getInteger("EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL", DEF_EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL);
    // Converts hours to seconds, so 2 gives 7200; zero or a negative value gives 0.
    return (interval<=0)?0:(interval*60*60);
  }

  public boolean isAnonymizationEnabled() {
	  return this.store.getBoolean("ANONYMIZATION_ENABLED",false);
  }

  public String getFlicTriggerMode() {
	  return this.store.getString("FLIC_TRIGGER_MODE","Click");
  }

  public boolean canExtendAlertList(){
      return canAddNewUserToAlertList() || canSearchForUsers();
  }

  public boolean canAddNewUserToAlertList(){
      int mode = canAddUserToAlertList();

      // Tests bits 0x02, 0x08 and 0x04, the phone, e-mail and SMS flags.
      return ((mode & 2) != 0 || (mode & 8) != 0 || (mode & 4) != 0);
  }

  public boolean canSearchForUsers(){
      int mode = canAddUserToAlertList();

      // Tests bits 0x01, 0x10 and 0x20, the user, group and IP-out search flags.
      return ((mode & 1) != 0 || (mode & 16) != 0 || (mode & 32) != 0);
  }

  public boolean canAddPhoneNumber(){
      int mode = canAddUserToAlertList();

      return (mode & 2) != 0;
  }

  public boolean canAddSms(){
      int mode = canAddUserToAlertList();

      return (mode & 4) != 0;
  }

  public boolean canAddMail(){
      int mode = canAddUserToAlertList();

      return (mode & 8) != 0;
  }

  /**
   * User can add Number, Sms, Mail besides selecting existing users
   * Looks in the server configuration if the user is allowed to add
   * a phone-number, an sms or an e-mail to an alert-list
   */
  public int canAddUserToAlertList(){
	  return this.store.getInteger("CAN_ADD_USER_TO_ALERT_LIST", DEF_CAN_ADD_USER_TO_ALERT_LIST);
  }

  /**
   * Returns the maximum size for any new uploaded document (e.g. with camera)
   */
  public ImageSize getMaxUploadImageSize() {
    // An empty config, or one without a ';', gives a null size at quality 100. A failing
    // Size.parse leaves the size null, and a bad quality keeps 100; both failures print a stack
    // trace.
    String imageSizeConf = this.store.getString("MAX_UPLOAD_IMAGE_SIZE", "1024x1024;70");
    if(StringUtilities.isNullOrEmpty(imageSizeConf))
      return new ImageSize(null, 100);

    final String[] parts = imageSizeConf.split(";");

    if(parts.length < 2)
      return new ImageSize(null, 100);

    String sizeStr = parts[0];
    String quality = parts[1];

    Size size = null;
    if(!StringUtilities.isNullOrEmpty(sizeStr)) {
      try {
        size = Size.parse(parts[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    int qualityPercent = 100;
    if(!StringUtilities.isNullOrEmpty(quality)) {
      try {
        qualityPercent = Integer.parseInt(quality);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return new ImageSize(size, qualityPercent);
  }

  /**
   * Sort the alerts inverted
   */
  public boolean sortAlertsInverted() {
	  return this.store.getBoolean("SORT_ALERTS_INVERTED", false);
  }

  /**
   * What the alerts are sorted by (default: Date)
   */
  public String getAlertSortDescription(){
	  return this.store.getString("SORT_ALERTS_BY", "Date");
  }

  /**
   * Sort Macros by title?
   */
  public boolean sortMacrosByTitle(){
	  return "Title".equalsIgnoreCase(this.store.getString("SORT_MACROS_BY", "ID"));
  }

  /**
   * Cancel the pre-alert by a hardware button
   */
  public boolean cancelPreAlertByHardwareButton(){
	  return this.store.getBoolean("CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON", false);
  }

  public int getPermissionCheckState() {
    return this.store.getInteger("__INTERNAL_PERMISSION_CHECK_STATE__", 0);
  }

  public void setPermissionCheckState(int state) {
    this.store.setInteger("__INTERNAL_PERMISSION_CHECK_STATE__", state);
  }

  

	public AlertTriggerMode getAlertTriggerMode(){
		// Unknown text prints a stack trace and keeps Slide; an empty value also gives Slide.
		AlertTriggerMode alertTriggerMode = AlertTriggerMode.Slide;

		String str = this.store.getString("ALERT_TRIGGER_MODE", "Slide");
		if(StringUtilities.isNullOrEmpty(str))
			return alertTriggerMode;

		try {
            alertTriggerMode = AlertTriggerMode.valueOf(str);
		} catch (Exception e){
			e.printStackTrace();
		}

		return alertTriggerMode;
	}

    public int getAlertTriggerHoldDuration(){
        return this.store.getInteger("ALERT_TRIGGER_HOLD_DURATION", DEF_ALERT_TRIGGER_HOLD_DURATION);
    }

    public int getPttAudioVolume() {
	  return this.store.getInteger("PTT_AUDIO_VOLUME", DEF_PTT_AUDIO_VOLUME);
	}

	
	public static enum AlertTriggerMode {
	   Slide,Hold,Tap
	}

  /**
   * A conformity that disallows custom pre-alert tones returns "" regardless of PRE_ALERT_TONE.
   */
  public String getPreAlertTone() {
    if(this.valviRoCurrentConformity != null && !this.valviRoCurrentConformity.isCustomPreAlertToneAllowed()){
      return "";
    }

    return this.store.getString("PRE_ALERT_TONE", "");
  }

  public int getAudioSource() {
  	// Accepts 0 to 10 inclusive. For "11¦10" it logs and returns 6, and a missing or non-numeric
  	// field also gives 6.
  	String settingsStr = this.store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6\u00a610");
  	if(StringUtilities.isNullOrEmpty(settingsStr))
        return 6;

  	final String[] parts = settingsStr.split("\u00a6");

  	try {
	    int audioSource = Integer.parseInt(parts[0]);
	    if(audioSource < 0 || audioSource > 10) {
	      log.warn("AudioRecord: Invalid Audio Source: "+audioSource);
	      return 6;
      }
  		return audioSource;
	} catch(Exception e) {
  		log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS "+settingsStr);
	}

  	return 6;
  }

  public boolean ignoreLocalization(int localizationSource) {
    // Entries are integers separated by ';'. For "1;x;3", source 3 matches, and "x" only prints a
    // stack trace.
    String sources = this.store.getString("IGNORE_LOCALIZATION", "");
    if(StringUtilities.isNullOrEmpty(sources))
      return false;

    String[] sourceParts = sources.split(";");
    for(String sourceStr : sourceParts) {
      try {
        int source = Integer.parseInt(sourceStr);
        if(source == localizationSource)
          return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  public boolean isFormattedAlertMessageAllowed() {
    return this.store.getBoolean("FORMATTED_ALERT_MESSAGE", false);
  }

    public String getLogFileConfig() {
        return this.store.getString("LOG_CONFIGURATION", "4;10");
    }

  public int getMaxLogFiles() {
    return getMaxLogFiles(getLogFileConfig());
  }

  public int getMaxLogArchives() {
    return getMaxLogArchives(getLogFileConfig());
  }

  /**
   * Static, taking the config text directly. It needs two ';' fields and otherwise returns 10;
   * "4;10" gives 10, and a null text throws NullPointerException.
   */
  public static int getMaxLogArchives(String logConfig) {
    String[] parts = logConfig.split(";");
    if(parts.length < 2)
      return 10;

    try {
      return Integer.parseInt(parts[1]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 10;
  }

  /**
   * Field 0 of the same text, otherwise 4. "4" alone gives 4 here and 10 from getMaxLogArchives,
   * because both need two fields.
   */
  public static int getMaxLogFiles(String logConfig) {
    String[] parts = logConfig.split(";");
    if(parts.length < 2)
      return 4;

    try {
      return Integer.parseInt(parts[0]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 4;
  }

  /**
   * Ruft ab, ob Fused-Locations für GPS genutzt werden sollen oder nicht.
   */
  public boolean useFusedGpsLocations() {
    return this.store.getBoolean("GPS_USE_FUSED_LOCATIONS", true);
  }

  /**
   * should notification be sent to user about app-updates?
   * reads from APP_UPDATE_CONFIGURATION
   *
   * example:
   * true;90;true;android.resource://ch.welvemex.novaalert/raw/error;5
   * true => allow update info
   * 90 => days until notified about app update (first notification)
   * true => vibrate when notification created
   * R.raw.error name => ringbell raw resource name
   * 5 => notification interval (in minutes)
   */
  public boolean showUpdateInfo() {
    // Only field 0 matters. parseBoolean does not throw, so any text other than "true", ignoring
    // case, gives false, and ";;" splits into no fields and gives true.
    String conf = this.store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5");
    if(StringUtilities.isNullOrEmpty(conf))
      return true;

    final String[] parts = conf.split(";");
    if(parts.length == 0)
      return true;

    try {
      return Boolean.parseBoolean(parts[0]);
    } catch (Exception e) {
      log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
    }

    return true;
  }

  /**
   * Parsed view of fields 1 to 4 of APP_UPDATE_CONFIGURATION. A field that fails to parse keeps
   * its initializer value, so a partial config still yields a usable object.
   */
  public static class UpdateInfoNotification {
    private int daysTillNotification = 90;
    private boolean vibrate = true;
    private String ringtone = "android.resource://ch.welvemex.novaalert/raw/error";
    private int interval = 5;

    public static UpdateInfoNotification fromConfig(String conf) {
      // Needs at least four fields. Field 0, the show flag, is not read here;
      // getUpdateInfoNotification checks it before calling this. The fifth field is optional: its
      // absence is logged and the interval stays 5.
      final String[] parts = conf.split(";");
      if(parts.length < 4)
        return null;

      UpdateInfoNotification notification = new UpdateInfoNotification();
      try {
        notification.daysTillNotification = Integer.parseInt(parts[1]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }
      try {
        notification.vibrate = Boolean.parseBoolean(parts[2]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }
      // The ringtone field is taken as is, even when empty, as in "x;1;true;;5".
      notification.ringtone = parts[3];

      try {
        notification.interval = Integer.parseInt(parts[4]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }

      return notification;
    }

    /**
     * @return the daysTillNotification
     */
    public int getDaysTillNotification() {
      return daysTillNotification;
    }

    /**
     * @return the vibrate
     */
    public boolean shouldVibrate() {
      return vibrate;
    }

    /**
     * @return the ringtone
     */
    public String getRingtone() {
      return ringtone;
    }

    /**
     * @return the interval (minutes)
     */
    public int getInterval() {
      return interval;
    }

    /**
     * @return the interval (ms)
     */
    public long getIntervalMs() {
      // Minutes to milliseconds in long arithmetic, so 5 gives 300000.
      return interval*60L*1000L;
    }
  }

  /**
   * Liefert die Konfiguration der Update-Benachrichtigung, null wenn keine angezeigt werden soll
   */
  public UpdateInfoNotification getUpdateInfoNotification() {
    // Returns null when the config is empty, has no fields, has a first field other than "true",
    // or has fewer than four fields. The default config yields days -1, vibrate true and an
    // interval of 5.
    String conf = this.store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5");
    if(StringUtilities.isNullOrEmpty(conf))
      return null;

    final String[] parts = conf.split(";");
    if(parts.length == 0)
      return null;

    boolean showUpdateInfo = true;
    try {
      showUpdateInfo = Boolean.parseBoolean(parts[0]);
    } catch (Exception e) {
      log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
    }

    if(!showUpdateInfo)
      return null;

    return UpdateInfoNotification.fromConfig(conf);
  }
}
