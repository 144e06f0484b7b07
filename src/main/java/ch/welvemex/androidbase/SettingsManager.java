package ch.welvemex.androidbase;

import android.content.SharedPreferences;
import android.provider.Settings;

import ch.welvemex.androidbase.providers.AndroidConfigStore;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.ConfigStore;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.Map;

/**
 * Implements the settings interfaces for the android platform.
 *
 *
 */
public class SettingsManager extends Configuration implements UserSettings, AdvancedSettings {

	private static final Logger log = LoggerFactory.getLogger(SettingsManager.class);

	private static final String DEFAULTS_LOADED = "dont_need_defaults";

	/**
	 * The last calculated time difference to the server in ms
	 */
	public long timeDifferenceInMs = 0;

	private final MessageProvider messages;

	/**
	 * Creates the settings manager and loads the defaults if they have not been loaded yet.
	 *
	 * @param preferences
	 *            the shared preferences backing the configuration store.
	 * @param messages
	 *            the message provider.
	 */
	public SettingsManager(SharedPreferences preferences, MessageProvider messages) {
		super(new AndroidConfigStore(preferences));
		this.messages = messages;

		// in case this is run for the first time (or clear data was called)
		if (!preferences.getBoolean(DEFAULTS_LOADED, false)) {
			resetUserSettingsToDefaults();
			resetAdvancedSettingsToDefaults();
			preferences.edit().putBoolean(DEFAULTS_LOADED, true).commit();
		}
	}

	@Override
	public void resetAll() {
		resetUserSettingsToDefaults();
		resetAdvancedSettingsToDefaults();
	}

	@Override
	public Map<String, String> getPersistedEntries() {
		Map<String, String> entries = super.getPersistedEntries();
		// The exported map always reports the flag as "false", whatever is stored. This requires
		// the map from super to be mutable.
		entries.put(DEFAULTS_LOADED, "false");
		return entries;
	}

	@Override
	public void resetAdvancedSettingsToDefaults() {
		// Keys are cleared first so that each getter below falls back to its built-in default,
		// which is then written back explicitly. Reading a getter before its key is cleared would
		// persist the current value instead of the default.
		removePreferences("ADMIN_PASSWORD", "MASTER_URI", "SLAVE_URI", "USERNAME", "PASSWORD", "HEARTBEAT_INTERVAL", "HEARTBEAT_TIMEOUT", "ACK_TIMEOUT", "MIN_RECONNECT_TIMEOUT", "MAX_RECONNECT_TIMEOUT", "MAX_PIN_TRIES", "MAX_RESEND_TRIES", "LOG_LEVELS", "WIFI_ONLY", "WIFI_ONLY_KNOWN_SSIDS", "WIFI_KNOWN_SSIDS", "START_ON_STARTUP", "CAN_SEE_HISTORY", "CAN_SEE_PENDING_ALERTS", "CAN_SEE_TRIGGERABLE_ALERTS", "SHOW_ADMIN_MENU", "CONNECTING_TIMEOUT", "RESPONSE_TIMEOUT", "DISABLE_LOG_FILTERING");

		store.setBoolean("DISABLE_LOG_FILTERING", isLogFilteringDisabled());
		store.setString("ADMIN_PASSWORD", getAdminPassword());
		store.setString("MASTER_URI", getMasterURI());
		store.setString("SLAVE_URI", getSlaveURI());
		store.setString("USERNAME", getServerUsername());
		store.setString("PASSWORD", getServerPassword());
		store.setInteger("CONNECTING_TIMEOUT", getConnectingTimeout());
		store.setInteger("RESPONSE_TIMEOUT", getResponseTimeout());

		// These getters return milliseconds but the keys hold seconds, so the value is converted
		// back, e.g. the default 20000 ms is stored as 20. The reconnect timeouts are written
		// without conversion.
		store.setInteger("HEARTBEAT_INTERVAL", toSeconds(getHeartbeatInterval()));
		store.setInteger("HEARTBEAT_TIMEOUT", toSeconds(getHeartbeatTimeout()));
		store.setInteger("ACK_TIMEOUT", toSeconds(getAcknowledgementTimeout()));
		store.setInteger("MIN_RECONNECT_TIMEOUT", getMinReconnectTimeout());
		store.setInteger("MAX_RECONNECT_TIMEOUT", getMaxReconnectTimeout());

		store.setInteger("MAX_PIN_TRIES", getMaxPinTries());
		store.setInteger("MAX_RESEND_TRIES", getMaxResendTries());

		store.setString("LOG_LEVELS", getLogLevels());

		store.setBoolean("WIFI_ONLY", isWifiOnly());
		store.setBoolean("WIFI_ONLY_KNOWN_SSIDS", isWifiOnlyKnownSSIDs());
		store.setString("WIFI_KNOWN_SSIDS", getWifiKnownSSIDs());

		store.setBoolean("START_ON_STARTUP", isStartOnStartup());

		store.setBoolean("CAN_SEE_HISTORY", canSeeHistory());
		store.setBoolean("CAN_SEE_TRIGGERABLE_ALERTS", canSeeTriggerableAlerts());
		store.setBoolean("CAN_SEE_PENDING_ALERTS", canSeePendingAlerts());

		store.setBoolean("SHOW_ADMIN_MENU", canSeeAdminMenu());
	}

	@Override
	public void resetUserSettingsToDefaults() {
		removePreferences("ANDROID_SHORT", "ANDROID_QUIET", "ANDROID_NORMAL", "ANDROID_ALARM", "ANDROID_SPECIAL", "LANGUAGE", "PHONE_NUMBER", "MASTER_URI", "USERNAME", "PASSWORD");

		setDefaultNotification("ANDROID_SHORT", getShortNotification());
		setDefaultNotification("ANDROID_QUIET", getQuietNotification());
		setDefaultNotification("ANDROID_NORMAL", getNormalNotification());
		setDefaultNotification("ANDROID_ALARM", getAlarmNotification());
		setDefaultNotification("ANDROID_SPECIAL", getSpecialNotification());

		store.setString("LANGUAGE", getLanguage());
		store.setString("MASTER_URI", getMasterURI());
		store.setString("USERNAME", getServerUsername());
		store.setString("PASSWORD", getServerPassword());
	}

	/**
	 * Resets the given preference keys in the store.
	 */
	protected void removePreferences(String... keys) {
		for (String key : keys) {
			store.reset(key);
		}
	}

	private int toSeconds(int milliseconds) {
		return milliseconds / 1000;
	}

	@Override
	public int getHeartbeatInterval() {
		// The default 20000 ms is converted to 20 s to match the stored unit, and the result is
		// multiplied back, so a stored 20 reads as 20000. Values set through the setter lose
		// sub-second precision, e.g. 1500 ms reads back as 1000 ms and anything below 1000 ms as
		// 0.
		return toMillis(store.getInteger("HEARTBEAT_INTERVAL", toSeconds(20000)));
	}

	@Override
	public void setHeartbeatInterval(int i) {
		super.setHeartbeatInterval(toSeconds(i));
	}

	@Override
	public int getHeartbeatTimeout() {
		return toMillis(store.getInteger("HEARTBEAT_TIMEOUT", toSeconds(40000)));
	}

	@Override
	public void setHeartbeatTimeout(int i) {
		super.setHeartbeatTimeout(toSeconds(i));
	}

	@Override
	public int getAcknowledgementTimeout() {
		return toMillis(store.getInteger("ACK_TIMEOUT", toSeconds(10000)));
	}

	@Override
	public long updateTimeDiffIfTooBigDifference(long newTimeDiffInMs) {
		// A zero difference means no value has been adopted yet, so the first reported difference
		// is taken as is. If the real difference is exactly 0 ms, the next call is again treated
		// as the first.
		if (timeDifferenceInMs == 0) {
			log.info("Timedifference set to " + newTimeDiffInMs + "ms.");
			timeDifferenceInMs = newTimeDiffInMs;
			store.setInteger("__LAST_SERVER_TIME_DIFFERENCE__", (int) timeDifferenceInMs);
		} else {
			// Integer division happens before abs and truncates toward zero, e.g. a delta of 60999
			// ms gives 60 and is ignored, while 61000 ms gives 61 and replaces the stored
			// difference.
			long deltaOfTwoDiffsInSeconds = Math.abs((newTimeDiffInMs - timeDifferenceInMs) / 1000);
			if (deltaOfTwoDiffsInSeconds > 60) {
				log.info("Timedifference is bigger than 60 seconds, updating to " + newTimeDiffInMs + "ms.");
				timeDifferenceInMs = newTimeDiffInMs;
				store.setInteger("__LAST_SERVER_TIME_DIFFERENCE__", (int) timeDifferenceInMs);
			}
		}

		return timeDifferenceInMs;
	}

	@Override
	public void resetTimeDiff() {
		// Only the in-memory value is cleared; the persisted "__LAST_SERVER_TIME_DIFFERENCE__"
		// entry keeps its last value.
		timeDifferenceInMs = 0;
	}

	@Override
	public void setAcknowledgementTimeout(int i) {
		super.setAcknowledgementTimeout(toSeconds(i));
	}

	@Override
	public String getAdminPassword() {
		return store.getString("ADMIN_PASSWORD", "3263");
	}

	@Override
	public void setAdminPassword(String s) {
		store.setString("ADMIN_PASSWORD", s);
	}

	/**
	 * Resets a notification scenario and stores the given defaults.
	 *
	 * @param name
	 *            the name of the notification scenario.
	 * @param notification
	 *            the notification providing the defaults.
	 */
	protected void setDefaultNotification(final String name, Notification notification) {
		// Clearing the keys makes the notification getters below return their built-in defaults,
		// which setNotification then persists. The popup and wakeup keys are not cleared or
		// written here.
		store.reset(name + NOTIFICATION_VIBRATE);
		store.reset(name + NOTIFICATION_SOUND);
		store.reset(name + NOTIFICATION_RINGTONE);
		store.reset(name + NOTIFICATION_INTENSE);
		store.reset(name + NOTIFICATION_CLEARABLE);
		store.reset(name + NOTIFICATION_ON_TOP);
		store.reset(name + NOTIFICATION_AUDIO_VOLUME);
		store.reset(name + NOTIFICATION_MUTE_SOUND_ON_CALL);
		setNotification(name, notification.shouldVibrate(), notification.shouldMakeSound(), notification.isIntense(), notification.isClearable(), notification.showOnTop(), notification.ringtone(), notification.audioVolume(), notification.muteSoundOnCall());
	}

	/**
	 * Set all the values for a notification scenario.
	 *
	 * @param name
	 *            the name of the notification scenario.
	 * @param vibrate
	 *            true if the device should vibrate.
	 * @param sound
	 *            true if a sound should be played.
	 * @param intense
	 *            true if the vibrating and sounds should be played more intense.
	 * @param clearable
	 *            true if the notification should be removed from the status bar.
	 * @param onTop
	 *            true if the basic notification should be shown.
	 * @param ringtone
	 *            the ringtone.
	 * @param audioVolume
	 *            the normal and do-not-disturb audio volumes, separated by ';'.
	 * @param muteSoundOnCall
	 *            true if the sound should be muted during a call.
	 */
	protected void setNotification(String name, boolean vibrate, boolean sound, boolean intense, boolean clearable, boolean onTop, String ringtone, String audioVolume, boolean muteSoundOnCall) {
		store.setBoolean(name + NOTIFICATION_VIBRATE, vibrate);
		store.setBoolean(name + NOTIFICATION_SOUND, sound);
		store.setBoolean(name + NOTIFICATION_INTENSE, intense);
		store.setBoolean(name + NOTIFICATION_CLEARABLE, clearable);
		store.setBoolean(name + NOTIFICATION_ON_TOP, onTop);
		store.setString(name + NOTIFICATION_RINGTONE, ringtone);
		store.setString(name + NOTIFICATION_AUDIO_VOLUME, audioVolume);
		store.setBoolean(name + NOTIFICATION_MUTE_SOUND_ON_CALL, muteSoundOnCall);
	}

	@Override
	public Notification getShortNotification() {
		// The arguments are, in order: vibrate, sound, intense, clearable, onTop, ringtone, popup,
		// wakeup, audioVolume, muteSoundOnCall.
		return notification(SHORT, true, true, false, true, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, false, ";", false);
	}

	@Override
	public Notification getQuietNotification() {
		return notification(QUIET, true, false, false, true, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, false, ";", false);
	}

	@Override
	public Notification getNormalNotification() {
		return notification(NORMAL, true, true, true, false, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, true, ";", false);
	}

	@Override
	public Notification getAlarmNotification() {
		return notification(ALARM, true, true, true, false, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), true, true, ";", false);
	}

	@Override
	public Notification getSpecialNotification() {
		return notification(SPECIAL, true, true, true, false, true, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), true, true, ";", false);
	}

	/**
	 * Implements the notification interface using the defaults and settings.
	 *
	 * @param name
	 *            the name of the notification scenario.
	 * @param vibrate
	 *            true if the device should vibrate.
	 * @param sound
	 *            true if a sound should be played.
	 * @param intense
	 *            true if the vibrating and sounds should be played more intense.
	 * @param clearable
	 *            true if the notification should be removed from the status bar.
	 * @param onTop
	 *            true if the basic notification should be shown.
	 * @param ringtone
	 *            the ringtone.
	 * @param popup
	 *            should show the screen
	 * @param wakeup
	 * 			  should wake up the screen
	 * @param audioVolume
	 *            the normal and do-not-disturb audio volumes, separated by ';'.
	 * @param muteSoundOnCall
	 *            true if the sound should be muted during a call.
	 * @return the notification implementing the defaults.
	 */
	protected Notification notification(final String name, final boolean vibrate, final boolean sound, final boolean intense, final boolean clearable, final boolean onTop, final String ringtone, final boolean popup, final boolean wakeup, final String audioVolume, final boolean muteSoundOnCall) {
		// Every getter reads the store on each call and falls back to the passed default, so one
		// instance reflects later changes to the store.
		return new Notification() {
			@Override
			public boolean shouldVibrate() {
				return store.getBoolean(name + NOTIFICATION_VIBRATE, vibrate);
			}

			@Override
			public boolean shouldMakeSound() {
				return store.getBoolean(name + NOTIFICATION_SOUND, sound);
			}

			@Override
			public boolean isIntense() {
				return store.getBoolean(name + NOTIFICATION_INTENSE, intense);
			}

			@Override
			@Deprecated
			public boolean isClearable() {
				return store.getBoolean(name + NOTIFICATION_CLEARABLE, clearable);
			}

			@Override
			public boolean showOnTop() {
				return store.getBoolean(name + NOTIFICATION_ON_TOP, onTop);
			}

			@Override
			public String ringtone() {
				return store.getString(name + NOTIFICATION_RINGTONE, ringtone);
			}

			@Override
			public boolean shouldPopup() {
				return store.getBoolean(name + NOTIFICATION_POPUP, popup);
			}
			
			@Override
			public boolean shouldWakeup() {
				return store.getBoolean(name+ NOTIFICATION_WAKEUP, wakeup);
			}

			@Override
			public String audioVolume() {
				return store.getString(name+NOTIFICATION_AUDIO_VOLUME, audioVolume);
			}

			@Override
			public int normalAudioVolume() {
				String value = audioVolume();
				try {
					// "70;30" yields 70 here and 30 for dnd. The default ";" splits into an empty
					// array, because trailing empty strings are dropped. An unparsable or null
					// value throws and is caught. Every case except exactly two parts falls back
					// to getAudioVolume().
					String[] volumes = value.split(";");
					if (volumes.length == 2) {
						return Integer.parseInt(volumes[0]);
					}
				} catch (Exception e) {
					log.error("Failed to parse audio Volume '"+value+"'"+e.getMessage(), e);
				}
				return getAudioVolume();
			}

			@Override
			public int dndAudioVolume() {
				String value = audioVolume();
				try {
					String[] volumes = value.split(";");
					if (volumes.length == 2) {
						return Integer.parseInt(volumes[1]);
					}
				} catch (Exception e) {
					log.error("Failed to parse audio Volume '"+value+"'"+e.getMessage(), e);
				}
				return getAudioVolume();
			}

			@Override
			public boolean muteSoundOnCall() {
				return store.getBoolean(name+NOTIFICATION_MUTE_SOUND_ON_CALL, muteSoundOnCall);
			}
		};
	}

	@Override
	public String getLanguage() {
		return store.getString("LANGUAGE", "device");
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ANDROID;
	}

	public ConfigStore getConfigStore() {
		return this.store;
	}

	@Override
	public String getVersion() {
		return BaseMobileClientApplication.VERSION;
	}

	@Override
	public String getCurrentDeviceLanguageCode() {

		return messages.getLanguageCode();
	}

	@Override
	public boolean getIgnoreAlarmColor() {
		return super.getIgnoreAlarmColor();
	}

	/**
	 * Converts seconds to milli seconds.
	 *
	 * @param seconds
	 *            the seconds.
	 * @return the milliseconds.
	 */
	private int toMillis(int seconds) {
		return seconds * 1000;
	}

	public AdvancedSettings getCommunicationSettings() {
		return this;
	}

	public UserSettings getUserSettings() {
		return this;
	}
}
