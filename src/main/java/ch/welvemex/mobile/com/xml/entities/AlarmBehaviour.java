package ch.welvemex.mobile.com.xml.entities;

/**
 * ContinuingAlarm writes and parses these by constant name. A rename changes the XML and makes
 * older values fail in valueOf.
 */
public enum AlarmBehaviour {
    /**
     * This behaviour requires the application to show the alarm in the private alertlist and play the finish
     * alarm-audio.
     */
    NORMAL,
    /**
     * The alarm will be entered into the database but appear neither in the private nor in the public alertlist.
     * The finish alarm-audio must not be played
     */
    SILENT,
    /**
     * Behaves as if the user is logged out - this means no logging but staying logged in, so all messages are
     * delivered --> this could be used to do a background request specifying an appropriate timeout
     */
    HIDDEN,

    HIDDEN_LOGGED_OUT
}
