/*
 * Helpers and constants for messages between phone and watch. Each message kind has a key, carried
 * as a path under /novaalert/, and a text payload that matching static pairs build and parse. The
 * nested IncommingAlertNotification holds a snapshot of an incoming alert plus the user's
 * notification settings. Its toString and string constructor form a round trip that carries it as
 * one string.
 */
package ch.welvemex.androidbase.providers;

import android.util.Pair;

import ch.welvemex.androidbase.UserSettings;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.regex.Pattern;

import static ch.welvemex.novaalert.WatchCommunication.escape;
import static ch.welvemex.novaalert.WatchCommunication.splitEscaped;

/**
 * Message keys and payload formats for phone–watch messages. Fields are joined with "|" without
 * escaping, so a value containing "|" shifts the fields after it; only the incoming alert
 * notification escapes its text fields (see the watch's WatchCommunication.escape).
 */
public class WatchCommunication {
    public static final String KEY_TRIGGER_RESPONSE = "triggerResponse";
    public static final String KEY_TRIGGERING_ALERT = "triggeringAlert";
    public static final String KEY_TRIGGER_SUCCESSFUL = "triggeringSuccessful";
    public static final String KEY_TRIGGER_ERROR = "triggeringError";
    public static final String KEY_ANSWER_ALERT = "answerAlert";
    public static final String KEY_ANSWERING_ALERT = "answeringAlert";
    public static final String KEY_ANSWERING_FAILED = "error";
    public static final String KEY_ALERT_ANSWERED = "alertAnswered";
    public static final String KEY_INCOMING_ALERT_NOTIFICATION = "incomingAlertNotification";
    public static final String KEY_SHOULD_VIBRATE = "should_vibrate";
    public static final String KEY_CHECK_APPLICATION_STATE = "checkApplicationState";
    public static final String KEY_APPLICATION_STATE = "applicationState";
    public static final String KEY_CONNECTION_STATE = "connectionState";
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_PIN_OK = "pinOk";
    public static final String KEY_NO_EMERGENCY_CONFIG = "noEmergencyConfig";
    public static final String KEY_LAUNCH_EMERGENCY_ALERT = "emergencyAlert";
    public static final String MSG_APPLICATION_STATE_OK = "ok";
    public static final String MSG_APPLICATION_STATE_NOK = "nok";
    public static final String MSG_CONNECTION_STATE_CONNECTED = "connected";
    public static final String MSG_CONNECTION_STATE_NOT_CONNECTED = "no connection";

    /**
     * Prefix shared by getPathFromKey and getKeyFromPath; the latter strips its 11 characters.
     */
    public static final String NOVAALERT_PATH_SUFFIX = "/novaalert/";
    public static final String NOVAALERT_SOS_WATCH_BUTTON_CAPABILITY_WATCH = "novaalert_wear_sos_watch";
    public static final String NOVAALERT_SOS_WATCH_BUTTON_CAPABILITY_PHONE = "novaalert_wear_sos_phone";



    /**
     * The payload is guid|duration: intense notifications send the alert timeout times 1000, and
     * others send 0. With timeout 30 this gives "abc|30000", and a non-intense notification gives
     * "abc|0".
     */
    public static String getVibrationMessage(IncommingAlert alert, UserSettings.Notification notification) {
        return alert.getServerGUID() + "|" + (notification.isIntense() ? alert.getTimeout() * 1000 : 0);
    }

    public static String createAlertAnsweredMsg(String serverGuid, String reaction) {
        return serverGuid + "|" + reaction;
    }

    /**
     * Uses the reaction's toString, which getAnswerAlertFromMsg reads back with
     * AlertReaction.valueOf, so the two must agree for the round trip to work.
     */
    public static String createAnswerAlertMsg(String serverGuid, AlertReaction reaction) {
        return serverGuid + "|" + reaction;
    }

    /**
     * Needs at least two fields: a message without "|" throws ArrayIndexOutOfBoundsException, and
     * an unknown reaction name makes valueOf fail. Any fields after the second are ignored.
     */
    public static Pair<String, AlertReaction> getAnswerAlertFromMsg(String s) {
        String[] split = s.split(Pattern.quote("|"));
        return new Pair<>(split[0], AlertReaction.valueOf(split[1]));
    }

    public static Pair<String, String> getAlertAnsweredFromMsg(String s) {
        // Limit 2 keeps any "|" inside the reaction text, so "g|a|b" gives ("g", "a|b"). A message
        // without "|" throws.
        String[] split = s.split(Pattern.quote("|"), 2);
        return new Pair<>(split[0], split[1]);
    }

    public static String createPinRequiredMsg(String guid, String alertingPerson, String message) {
        return guid + "|" + alertingPerson + "|" + message;
    }

    /**
     * No limit, so a "|" in the person or the message gives more than three parts. String.split
     * also drops trailing empty strings, so "g|p|" from an empty message gives only two parts.
     */
    public static String[] getPartsFromPinRequiredMsg(String s) {
        return s.split(Pattern.quote("|"));
    }

    public static String getPathFromKey(String key) {
        return NOVAALERT_PATH_SUFFIX + key;
    }

    /**
     * Drops the first 11 characters without checking the prefix; "/novaalert/pinOk" gives "pinOk",
     * and a path shorter than that throws.
     */
    public static String getKeyFromPath(String path) {
        return path.substring(NOVAALERT_PATH_SUFFIX.length());
    }


    /**
     * Inner, not static, so constructing one needs an enclosing WatchCommunication instance.
     */
    public class IncommingAlertNotification {
        private int imageID;
        private String color;
        private String message;
        private String serverGUID;
        private String subject;
        private String triggeredBy;
        private int timeout;
        private boolean isTimedOut;
        private boolean isIntense;
        private boolean isResponseRequired;
        private boolean shouldVibrate;
        private IncommingAlert.PINMode pinMode;
        private String pin;
        private boolean alreadyAnswered;
        private boolean isQuiet;

        /**
         * Copies every value once, so later changes to the alert or settings are not seen; quiet
         * is passed in, not derived.
         */
        public IncommingAlertNotification(IncommingAlert incommingAlert, UserSettings.Notification currentNotification, boolean quiet) {
            isQuiet = quiet;
            isIntense = currentNotification.isIntense();
            shouldVibrate = currentNotification.shouldVibrate();
            serverGUID = incommingAlert.getServerGUID();
            subject = incommingAlert.getSubject();
            message = incommingAlert.getMessage();
            isTimedOut = incommingAlert.isTimedOut();
            isResponseRequired = incommingAlert.isResponseRequired();
            pinMode = incommingAlert.getPinMode();
            pin = incommingAlert.getPIN();
            color = incommingAlert.getColor();
            imageID = incommingAlert.getImageID();
            triggeredBy = incommingAlert.getTriggeredBy();
            timeout = incommingAlert.getTimeout();
            alreadyAnswered = incommingAlert.isAlreadyAnswered();
        }

        public int getTimeout() {
            return timeout;
        }

        public boolean isIntense() {
            return isIntense;
        }

        public boolean shouldVibrate() {
            return shouldVibrate;
        }

        public boolean isQuiet() {
            return isQuiet;
        }

        public String getServerGUID() {
            return serverGUID;
        }

        public String getMessage() {
            return message;
        }


        public String getSubject() {
            return subject;
        }

        public boolean isTimedOut() {
            return isTimedOut;
        }

        public boolean isResponseRequired() {
            return isResponseRequired;
        }

        public IncommingAlert.PINMode getPinMode() {
            return pinMode;
        }

        public String getPIN() {
            return pin;
        }

        public String getColor() {
            return color;
        }

        public int getImageID() {
            return imageID;
        }

        public String getTriggeredBy() {
            return triggeredBy;
        }

        /**
         * Derived from the GUID's hashCode, so the same GUID always gives the same ID, while
         * different GUIDs can collide; a null GUID throws.
         */
        public int getUniqueID() {
            return serverGUID.hashCode();
        }

        public boolean isAlreadyAnswered() {
            return alreadyAnswered;
        }

        /**
         * Parses the toString() format "intense|vibrate|quiet;guid|subject|…". The text fields are
         * escaped (see the watch's WatchCommunication.escape) and split at the first ";". A null text field comes back as the
         * string "null".
         */
        public IncommingAlertNotification(String raw) {
            String[] split = raw.split(";", 2);
            String[] split0 = split[0].split(Pattern.quote("|"));
            // parseBoolean returns false for anything but "true" in any case, so a damaged header
            // reads as false rather than failing.
            isIntense = Boolean.parseBoolean(split0[0]);
            shouldVibrate = Boolean.parseBoolean(split0[1]);
            isQuiet = Boolean.parseBoolean(split0[2]);

            // Fields must come in the order toString writes them; twelve are read, and a shorter
            // array throws ArrayIndexOutOfBoundsException.
            String[] split1 = splitEscaped(split[1]);
            int i = 0;
            serverGUID = split1[i++];
            subject = split1[i++];
            message = split1[i++];
            isTimedOut = Boolean.parseBoolean(split1[i++]);
            isResponseRequired = Boolean.parseBoolean(split1[i++]);
            // valueOf throws IllegalArgumentException for an unknown name, and the parseInt calls
            // below throw NumberFormatException for non-numeric text.
            pinMode = IncommingAlert.PINMode.valueOf(split1[i++]);
            pin = split1[i++];
            color = split1[i++];
            imageID = Integer.parseInt(split1[i++]);
            triggeredBy = split1[i++];
            timeout = Integer.parseInt(split1[i++]);
            alreadyAnswered = Boolean.parseBoolean(split1[i++]);
        }

        @Override
        public String toString() {
            // The header booleans are not escaped, while the text fields go through escape. The
            // PIN mode is written with name() so that valueOf can read it back; a null PIN mode
            // throws here.
            return isIntense() + "|" + shouldVibrate() + "|" + isQuiet + ";" + escape(getServerGUID()) + "|" + escape(getSubject()) + "|" + escape(getMessage()) + "|" + isTimedOut() + "|" + isResponseRequired() + "|" + getPinMode().name() + "|" + escape(getPIN()) + "|" + escape(getColor()) + "|" + getImageID() + "|" + escape(getTriggeredBy()) + "|" + getTimeout() + "|" + isAlreadyAnswered();
        }
    }
}
