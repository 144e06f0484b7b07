package ch.welvemex.androidbase;

/**
 * The interface for the settings which can be changed by a user.
 *
 *
 */
public interface UserSettings {

	/**
	 * Key suffixes for handling notifications on the app.
	 */
	public static final String NOTIFICATION_VIBRATE = "_NOTIFICATION_VIBRATE";
	/**
	 * Each suffix is appended to a scenario key to form the stored key, e.g. ALARM +
	 * NOTIFICATION_SOUND gives "ANDROID_ALARM_NOTIFICATION_SOUND". Renaming a suffix changes the
	 * stored key, so values saved under the old name are no longer read and the defaults apply.
	 */
	public static final String NOTIFICATION_SOUND = "_NOTIFICATION_SOUND";
	public static final String NOTIFICATION_INTENSE = "_NOTIFICATION_INTENSE";
	public static final String NOTIFICATION_CLEARABLE = "_NOTIFICATION_CLEARABLE";
	public static final String NOTIFICATION_ON_TOP = "_NOTIFICATION_ON_TOP";
	public static final String NOTIFICATION_RINGTONE = "_NOTIFICATION_RINGTONE";
	/**
	 * Popup and wakeup are read through these suffixes, but resetting a scenario to its defaults
	 * neither clears nor writes them.
	 */
	public static final String NOTIFICATION_POPUP = "_NOTIFICATION_POPUP";
	public static final String NOTIFICATION_WAKEUP = "_NOTIFICATION_WAKEUP";
	public static final String NOTIFICATION_AUDIO_VOLUME = "_NOTIFICATION_AUDIO_VOLUME";
	public static final String NOTIFICATION_MUTE_SOUND_ON_CALL = "_NOTIFICATION_MUTE_SOUND_ON_CALL";


	/**
	 * Keys for the default notification scenarios.
	 */
	public static final String SHORT = "ANDROID_SHORT";
	/**
	 * These values are also listed as literals in resetUserSettingsToDefaults, so a change here
	 * must be matched there. Otherwise the old keys stay in the store while the new ones start
	 * from the defaults.
	 */
	public static final String QUIET = "ANDROID_QUIET";
	public static final String NORMAL = "ANDROID_NORMAL";
	public static final String ALARM = "ANDROID_ALARM";
	public static final String SPECIAL = "ANDROID_SPECIAL";

	/**
	 * Resets all user configuration settings to the factory values.
	 */
	void resetUserSettingsToDefaults();

	/**
	 * Returns the configured phone number.
	 *
	 * @return the configured phone number.
	 */
	String getPhoneNumber();

	/**
	 * Defines the phone number.
	 *
	 * @param s
	 *            the phone number.
	 */
	void setPhoneNumber(String s);

	/**
	 * Returns the configured language.
	 *
	 * @return the configured language.
	 */
	String getLanguage();

	/**
	 * Returns the short notification scenario as configured.
	 *
	 * @return the short notification scenario as configured.
	 */
	Notification getShortNotification();

	/**
	 * Returns the quiet notification scenario as configured.
	 *
	 * @return the quiet notification scenario as configured.
	 */
	Notification getQuietNotification();

	/**
	 * Returns the normal notification scenario as configured.
	 *
	 * @return the normal notification scenario as configured.
	 */
	Notification getNormalNotification();

	/**
	 * Returns the alarm notification scenario as configured.
	 *
	 * @return the alarm notification scenario as configured.
	 */
	Notification getAlarmNotification();

	/**
	 * Returns the special notification scenario as configured.
	 *
	 * @return the special notification scenario as configured.
	 */
	Notification getSpecialNotification();

	/**
	 * The settings of a notification scenario which can be changed by a user.
	 */
	interface Notification {

		/**
		 * Returns true if the device should vibrate on alarm.
		 *
		 * @return true if the device should vibrate.
		 */
		boolean shouldVibrate();

		/**
		 * Returns true if the device should play a sound on alarm.
		 *
		 * @return true if the device should play a sound.
		 */
		boolean shouldMakeSound();

		/**
		 * Returns true if the vibrating or sound should be played more intense.
		 *
		 * @return true if the vibrating or sound should be played more intense.
		 */
		boolean isIntense();

		/**
		 * Returns true if the notification is clearable / removable from the notification panel.
		 *
		 * @return true if the notification is clearable / removable.
		 */
		@Deprecated
		boolean isClearable();

		/**
		 * Returns true if the notification should be shown.
		 *
		 * @return true if the notification should be shown.
		 */
		boolean showOnTop();

		/**
		 * Returns the ringtone to be used on alarms.
		 *
		 * @return the ringtone to be used on alarms.
		 */
		String ringtone();

		/**
		 * Returns true if the phone should pop up while receiving this kind of notification
		 *
		 * @return true if the phone should pop up
		 */
		boolean shouldPopup();
		
		/**
		 * Returns true if the phone should wake up while receiving this kind of notification
		 *
		 * @return true if the phone should wake up
		 */
		boolean shouldWakeup();

		/**
		 * Returns the audio volume used in do-not-disturb mode.
		 */
		int dndAudioVolume();

		/**
		 * Returns the audio volume used normally.
		 */
		int normalAudioVolume();

		/**
		 * Returns the raw audio volume setting, normal and do-not-disturb values separated by ';'.
		 */
		String audioVolume();

		/**
		 * Returns true if the sound should be muted during a call.
		 */
		boolean muteSoundOnCall();
	}

}
