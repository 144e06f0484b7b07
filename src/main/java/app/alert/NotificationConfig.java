/*
 * Read-only view of a language setting and five notification channels, each channel exposing
 * ringtone, sound, vibration, display and call-handling flags plus two volume levels.
 */
package app.alert;

public interface NotificationConfig {
    String getLanguage();
    ChannelConfig getQuietChannel();
    ChannelConfig getShortChannel();
    ChannelConfig getSpecialChannel();
    ChannelConfig getNormalChannel();
    ChannelConfig getAlarmChannel();

    interface ChannelConfig {
        String getRingtone();
        boolean isSound();
        boolean isVibrate();
        boolean isClearable();
        boolean isOnTop();
        boolean isWakeup();
        boolean isPopup();
        boolean isOnLockScreen();
        boolean isMuteSoundOnCall();
        String getOnCallAudio();
        String getAudioVolumeSetting();
        boolean isIntense();

        /**
         * Both volumes are ints; NotificationSettings derives them from the two halves of
         * getAudioVolumeSetting().
         */
        int getPrimaryVolume();
        int getSecondaryVolume();
    }
}
