/*
 * Keeps Android notification and connection settings in a key-value store passed up to AppConfig,
 * backed by SharedPreferences or by memory depending on the constructor. Each channel getter
 * returns a live view whose reads use that channel's key prefix and fall back to hard-coded
 * defaults when a key is absent. The SharedPreferences constructor seeds the store once, channel
 * defaults before global defaults, and records this in a flag so later constructions skip it.
 * Timeouts are kept in seconds in the store and returned in milliseconds, and a server time
 * difference is cached with a minimum interval between updates.
 */
package app.alert;

import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Map;

import ch.welvemex.mobile.com.xml.entities.DeviceType;
import app.alert2.SharedPrefsStore;
import app.config.AppConfig;
import app.config.MemoryStore;
import connection.StringResources;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Logger2;
import app.diagnostics.Timing2;

public class NotificationSettings extends AppConfig implements NotificationConfig, DefaultVolumeProvider {
    private static final Logger2 logger = LoggerFactory2.getLogger(NotificationSettings.class);
    private final StringResources stringResources;
    /**
     * Timing2.nanoTime() reading taken when timeDifference was last adopted;
     * updateTimeDiffIfTooBigDifference measures against it.
     */
    public long lastSyncTime;
    /**
     * Cached server time difference; 0 means none has been adopted yet.
     */
    public long timeDifference = 0;

    /**
     * Builds a SharedPreferences-backed instance and seeds it with defaults on first use.
     */
    public NotificationSettings(SharedPreferences sharedPrefs, StringResources stringResources) {
        super(new SharedPrefsStore(sharedPrefs));
        this.stringResources = stringResources;
        // Seeding runs only while "dont_need_defaults" is false or absent in the preferences.
        if (!sharedPrefs.getBoolean("dont_need_defaults", false)) {
            saveChannelDefaults();
            saveGlobalDefaults();
            // commit() writes the flag synchronously, so an instance built right after this one
            // skips seeding.
            sharedPrefs.edit().putBoolean("dont_need_defaults", true).commit();
        }
    }

    /**
     * Memory-backed instance with no seeding; the getters in this class return their hard-coded
     * fallbacks until values are written.
     */
    public NotificationSettings(StringResources stringResources) {
        super(new MemoryStore());
        this.stringResources = stringResources;
    }

    /**
     * Seconds to milliseconds in int arithmetic, e.g. 20 becomes 20000; inputs above 2147483
     * overflow.
     */
    private int toMillis(int i) {
        return i * 1000;
    }

    /**
     * Milliseconds to seconds, truncating: 1500 becomes 1.
     */
    private int toSeconds(int i) {
        return i / 1000;
    }

    /**
     * Removing the ten keys first matters: the defaults view passed in by saveChannelDefaults
     * reads the store lazily, so after removal its getters return the hard-coded fallbacks, which
     * saveChannel then writes back. The POPUP and WAKEUP keys are neither removed nor written
     * here.
     */
    protected void resetChannel(String channel, ChannelConfig defaults) {
        store.remove(channel + "_NOTIFICATION_VIBRATE");
        store.remove(channel + "_NOTIFICATION_SOUND");
        store.remove(channel + "_NOTIFICATION_RINGTONE");
        store.remove(channel + "_NOTIFICATION_INTENSE");
        store.remove(channel + "_NOTIFICATION_CLEARABLE");
        store.remove(channel + "_NOTIFICATION_ON_TOP");
        store.remove(channel + "_NOTIFICATION_AUDIO_VOLUME");
        store.remove(channel + "_NOTIFICATION_MUTE_SOUND_ON_CALL");
        store.remove(channel + "_NOTIFICATION_AUDIO_ON_CALL");
        store.remove(channel + "_NOTIFICATION_ON_LOCK_SCREEN");
        saveChannel(channel,
                defaults.isVibrate(),
                defaults.isSound(),
                defaults.isIntense(),
                defaults.isClearable(),
                defaults.isOnTop(),
                defaults.getRingtone(),
                defaults.getAudioVolumeSetting(),
                defaults.isMuteSoundOnCall(),
                defaults.getOnCallAudio(),
                defaults.isOnLockScreen());
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.ANDROID;
    }


    /**
     * Writes the ten per-channel keys, each the channel prefix plus a _NOTIFICATION_ suffix; these
     * are the same keys the views from buildChannelConfig read.
     */
    protected void saveChannel(String channel, boolean vibrate, boolean sound, boolean intense, boolean clearable, boolean onTop, String ringtone, String audioVolumeSetting, boolean muteSoundOnCall, String audioOnCall, boolean onLockScreen) {
        store.setBoolean(channel + "_NOTIFICATION_VIBRATE", vibrate);
        store.setBoolean(channel + "_NOTIFICATION_SOUND", sound);
        store.setBoolean(channel + "_NOTIFICATION_INTENSE", intense);
        store.setBoolean(channel + "_NOTIFICATION_CLEARABLE", clearable);
        store.setBoolean(channel + "_NOTIFICATION_ON_TOP", onTop);
        store.setString(channel + "_NOTIFICATION_RINGTONE", ringtone);
        store.setString(channel + "_NOTIFICATION_AUDIO_VOLUME", audioVolumeSetting);
        store.setBoolean(channel + "_NOTIFICATION_MUTE_SOUND_ON_CALL", muteSoundOnCall);
        store.setString(channel + "_NOTIFICATION_AUDIO_ON_CALL", audioOnCall);
        store.setBoolean(channel + "_NOTIFICATION_ON_LOCK_SCREEN", onLockScreen);
    }

    @Override
    public String getLanguage() {
        // Falls back to "device" when LANGUAGE is unset.
        return store.getString("LANGUAGE", "device");
    }

    @Override
    public Map getDefaultConfig() {
        // Adds the seeding flag to the parent's defaults as the string "false".
        Map defaults = super.getDefaultConfig();
        defaults.put("dont_need_defaults", "false");
        return defaults;
    }

    @Override
    public String getDefaultPassword() {
        // Stored ADMIN_PASSWORD, or a built-in fallback when none is stored.
        return store.getString("ADMIN_PASSWORD", "3263");
    }

    @Override
    public int getAcknowledgementTimeout() {
        // The store holds seconds; the fallback is toSeconds(10000) = 10, so an unset key yields
        // 10 * 1000 = 10000 ms.
        return toMillis(store.getInt("ACK_TIMEOUT", toSeconds(10000)));
    }

    @Override
    public int getHeartbeatInterval() {
        // Same round trip: an unset key falls back to 20 seconds and returns 20000 ms.
        return toMillis(store.getInt("HEARTBEAT_INTERVAL", toSeconds(20000)));
    }

    @Override
    public int getHeartbeatTimeout() {
        // An unset key falls back to 40 seconds and returns 40000 ms.
        return toMillis(store.getInt("HEARTBEAT_TIMEOUT", toSeconds(40000)));
    }

    @Override
    public String getLocaleTag() {
        return stringResources.getLocaleTag();
    }

    @Override
    public boolean isIgnoreAlarmColor() {
        return super.isIgnoreAlarmColor();
    }

    @Override
    public void resetTimeDiff() {
        timeDifference = 0;
    }

    @Override
    public long updateTimeDiffIfTooBigDifference(long serverTimeDiff) {
        // The first call, or the first after resetTimeDiff, always adopts the new value. A
        // difference of exactly 0 counts as unset, so it is adopted on every call.
        if (timeDifference == 0) {
            getLogger().info("Timedifference set to " + serverTimeDiff + "ms.");
            lastSyncTime = Timing2.nanoTime();
            timeDifference = serverTimeDiff;
            // The persisted copy is cast to int, while the field keeps the full long.
            store.setInt("__LAST_SERVER_TIME_DIFFERENCE__", (int) serverTimeDiff);
        } else {
            // Between adoptions the argument is ignored unless the Timing2.nanoTime() delta
            // exceeds TIME_DIFFERENCE_UPDATE_TIMEOUT (fallback 1000), compared as raw values: with
            // lastSyncTime 5000 and now 5800, the delta 800 keeps the old value.
            long sinceLastUpdate = Timing2.nanoTime() - lastSyncTime;

            if (sinceLastUpdate > store.getInt("TIME_DIFFERENCE_UPDATE_TIMEOUT", 1000)) {
                getLogger().info("Timedifference update to " + serverTimeDiff + "ms. Last update was " + (sinceLastUpdate / 1000) + "s ago");
                lastSyncTime = Timing2.nanoTime();
                timeDifference = serverTimeDiff;
                store.setInt("__LAST_SERVER_TIME_DIFFERENCE__", (int) serverTimeDiff);
            }
        }
        // Returns the held value, which differs from serverTimeDiff when the update was skipped.
        return timeDifference;
    }

    @Override
    public NotificationConfig.ChannelConfig getSpecialChannel() {
        // Special: vibrate, sound and intense on, not clearable, on top, popup and wakeup on; all
        // five channels share the system default notification sound, volume ";", no mute on call,
        // empty on-call audio and no lock-screen display.
        return buildChannelConfig("ANDROID_SPECIAL", true, true, true, false, true, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), true, true, ";", false, "", false);
    }

    @Override
    public NotificationConfig.ChannelConfig getQuietChannel() {
        // Quiet: vibration only, clearable, no popup or wakeup.
        return buildChannelConfig("ANDROID_QUIET", true, false, false, true, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, false, ";", false, "", false);
    }

    @Override
    public NotificationConfig.ChannelConfig getShortChannel() {
        // Short: vibrate and sound, clearable, not intense, no popup or wakeup.
        return buildChannelConfig("ANDROID_SHORT", true, true, false, true, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, false, ";", false, "", false);
    }

    @Override
    public NotificationConfig.ChannelConfig getNormalChannel() {
        // Normal: like Special but not on top and without popup; wakeup stays on.
        return buildChannelConfig("ANDROID_NORMAL", true, true, true, false, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), false, true, ";", false, "", false);
    }

    @Override
    public NotificationConfig.ChannelConfig getAlarmChannel() {
        // Alarm: same flags as Special except it is not on top.
        return buildChannelConfig("ANDROID_ALARM", true, true, true, false, false, Settings.System.DEFAULT_NOTIFICATION_URI.toString(), true, true, ";", false, "", false);
    }

    /**
     * Both this and asNotificationConfig return this same object, typed as the narrower interface.
     */
    public DefaultVolumeProvider asVolumeProvider() {
        return this;
    }

    public NotificationConfig asNotificationConfig() {
        return this;
    }

    /**
     * Returns a view that reads the store on every call, so later writes show at once and nothing
     * is cached. Each key is the channel plus a suffix, and each argument is the value returned
     * while its key is absent.
     */
    protected NotificationConfig.ChannelConfig buildChannelConfig(String channel, boolean vibrateDefault, boolean soundDefault, boolean intenseDefault, boolean clearableDefault, boolean onTopDefault, String ringtoneDefault, boolean popupDefault, boolean wakeupDefault, String audioVolumeDefault, boolean muteSoundOnCallDefault, String audioOnCallDefault, boolean onLockScreenDefault) {
        return new NotificationConfig.ChannelConfig() {
            @Override
            public boolean isVibrate() {
                return store.getBoolean(channel + "_NOTIFICATION_VIBRATE", vibrateDefault);
            }

            @Override
            public boolean isSound() {
                return store.getBoolean(channel + "_NOTIFICATION_SOUND", soundDefault);
            }

            @Override
            public boolean isIntense() {
                return store.getBoolean(channel + "_NOTIFICATION_INTENSE", intenseDefault);
            }

            @Override
            public boolean isClearable() {
                return store.getBoolean(channel + "_NOTIFICATION_CLEARABLE", clearableDefault);
            }

            @Override
            public boolean isOnTop() {
                return store.getBoolean(channel + "_NOTIFICATION_ON_TOP", onTopDefault);
            }

            @Override
            public String getRingtone() {
                return store.getString(channel + "_NOTIFICATION_RINGTONE", ringtoneDefault);
            }

            @Override
            public boolean isPopup() {
                return store.getBoolean(channel+"_NOTIFICATION_POPUP", popupDefault);
            }

            @Override
            public boolean isWakeup() {
                return store.getBoolean(channel+"_NOTIFICATION_WAKEUP", wakeupDefault);
            }

            @Override
            public String getAudioVolumeSetting() {
                return store.getString(channel + "_NOTIFICATION_AUDIO_VOLUME", audioVolumeDefault);
            }

            @Override
            public int getPrimaryVolume() {
                // The setting must split on ';' into exactly two parts: "70;40" gives 70 here and
                // 40 from getSecondaryVolume. The shared default ";" splits to an empty array and
                // "70;" to one part, since split drops trailing empty strings, so both fall to
                // getDefaultVolume(); "a;40" throws NumberFormatException and a null setting
                // NullPointerException, both logged and also ending at the default.
                final String volumeSettings = getAudioVolumeSetting();
                try {
                    String[] volumes = volumeSettings.split(";");
                    if (volumes.length == 2) {
                        return Integer.parseInt(volumes[0]);
                    }
                } catch (Exception e) {
                    getLogger().error("Failed to parse audio Volume '" + volumeSettings + "'"+e.getMessage(), e);
                }
                return getDefaultVolume();
            }

            @Override
            public int getSecondaryVolume() {
                // Same parsing as getPrimaryVolume, taking the second part.
                final String volumeSettings = getAudioVolumeSetting();
                try {
                    String[] volumes = volumeSettings.split(";");
                    if (volumes.length == 2) {
                        return Integer.parseInt(volumes[1]);
                    }
                } catch (Exception e) {
                    getLogger().error("Failed to parse audio Volume '" + volumeSettings + "'" + e.getMessage(), e);
                }
                return getDefaultVolume();
            }

            @Override
            public boolean isMuteSoundOnCall() {
                return store.getBoolean(channel + "_NOTIFICATION_MUTE_SOUND_ON_CALL", muteSoundOnCallDefault);
            }

            @Override
            public String getOnCallAudio() {
                return store.getString(channel + "_NOTIFICATION_AUDIO_ON_CALL", audioOnCallDefault);
            }

            @Override
            public boolean isOnLockScreen() {
                return store.getBoolean(channel + "_NOTIFICATION_ON_LOCK_SCREEN", onLockScreenDefault);
            }
        };
    }


    /**
     * Removes each listed key so the getters in this class fall back to their built-in values,
     * then writes the current getter results back. The three timing getters return milliseconds,
     * so they are divided back to seconds: an unset ACK_TIMEOUT is written as 10.
     */
    public void saveGlobalDefaults() {
        removeKeys("ADMIN_PASSWORD", "MASTER_URI", "SLAVE_URI", "USERNAME", "PASSWORD", "HEARTBEAT_INTERVAL", "HEARTBEAT_TIMEOUT",
                "ACK_TIMEOUT", "MIN_RECONNECT_TIMEOUT", "MAX_RECONNECT_TIMEOUT", "MAX_PIN_TRIES", "MAX_RESEND_TRIES", "LOG_LEVELS", "WIFI_ONLY",
                "WIFI_ONLY_KNOWN_SSIDS", "WIFI_KNOWN_SSIDS", "START_ON_STARTUP", "CAN_SEE_HISTORY",
                "CAN_SEE_PENDING_ALERTS",
                "CAN_SEE_TRIGGERABLE_ALERTS",
                "SHOW_ADMIN_MENU", "CONNECTING_TIMEOUT", "RESPONSE_TIMEOUT",
                "DISABLE_LOG_FILTERING");
        store.setBoolean("DISABLE_LOG_FILTERING", isLogFilteringDisabled());
        store.setString("ADMIN_PASSWORD", getDefaultPassword());
        store.setString("MASTER_URI", getMasterUri());
        store.setString("SLAVE_URI", getSlaveUriOrMaster());
        store.setString("USERNAME", getHost());
        store.setString("PASSWORD", getPassword());
        store.setInt("CONNECTING_TIMEOUT", getConnectingTimeout());
        store.setInt("RESPONSE_TIMEOUT", getResponseTimeout());

        store.setInt("HEARTBEAT_INTERVAL", toSeconds(getHeartbeatInterval()));
        store.setInt("HEARTBEAT_TIMEOUT", toSeconds(getHeartbeatTimeout()));
        store.setInt("ACK_TIMEOUT", toSeconds(getAcknowledgementTimeout()));
        store.setInt("MIN_RECONNECT_TIMEOUT", getMinReconnectTimeout());
        store.setInt("MAX_RECONNECT_TIMEOUT", getMaxReconnectTimeout());
        store.setInt("MAX_PIN_TRIES", getMaxPinTries());
        store.setInt("MAX_RESEND_TRIES", getMaxResendTries());
        store.setString("LOG_LEVELS", getLogLevels());
        store.setBoolean("WIFI_ONLY", isWifiOnly());
        store.setBoolean("WIFI_ONLY_KNOWN_SSIDS", isWifiKnownOnly());
        store.setString("WIFI_KNOWN_SSIDS", getWifiKnownSsids());
        store.setBoolean("START_ON_STARTUP", isStartOnStartup());
        store.setBoolean("CAN_SEE_HISTORY", canSeeHistory());
        store.setBoolean("CAN_SEE_TRIGGERABLE_ALERTS", canSeeTriggerableAlerts());
        store.setBoolean("CAN_SEE_PENDING_ALERTS", canSeePendingAlerts());
        store.setBoolean("SHOW_ADMIN_MENU", canShowAdminMenu());
    }

    protected void removeKeys(String... keys) {
        for (String key : keys) {
            store.remove(key);
        }
    }

    /**
     * Removes the bare channel names and the shared keys, then resets each channel. LANGUAGE is
     * removed before getLanguage() runs, so "device" is what gets written. MASTER_URI, USERNAME
     * and PASSWORD are written here and again by saveGlobalDefaults, which runs after this in the
     * constructor and in resetAll, so its values are the last written.
     */
    public void saveChannelDefaults() {
        removeKeys("ANDROID_SHORT", "ANDROID_QUIET", "ANDROID_NORMAL", "ANDROID_ALARM", "ANDROID_SPECIAL",
                "LANGUAGE", "PHONE_NUMBER", "MASTER_URI", "USERNAME", "PASSWORD");
        resetChannel("ANDROID_SHORT", getShortChannel());
        resetChannel("ANDROID_QUIET", getQuietChannel());
        resetChannel("ANDROID_NORMAL", getNormalChannel());
        resetChannel("ANDROID_ALARM", getAlarmChannel());
        resetChannel("ANDROID_SPECIAL", getSpecialChannel());
        store.setString("LANGUAGE", getLanguage());
        store.setString("MASTER_URI", getMasterUri());
        store.setString("USERNAME", getHost());
        store.setString("PASSWORD", getPassword());
    }

    @Override
    public void resetAll() {
        // Reseeding follows the parent reset so these defaults are the last values written; here
        // the flag goes through store rather than a direct SharedPreferences commit.
        super.resetAll();
        saveChannelDefaults();
        saveGlobalDefaults();
        store.setBoolean("dont_need_defaults", true);
    }

    @Override
    public String getLocaleDependentValue() {
        // Returns the same locale tag as getLocaleTag().
        return stringResources.getLocaleTag();
    }

    @Override
    public String getDeviceSerial() {
        // Reports the static AlertApplication.appVersion as the device serial.
        return AlertApplication.appVersion;
    }

    /**
     * Package-private static accessor; the anonymous channel views use it to log volume parse
     * failures.
     */
    static Logger2 getLogger() {
        return logger;
    }
}
