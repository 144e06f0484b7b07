/*
 * Defines the message path prefix, the capability names and the message keys, and builds and
 * parses the payloads exchanged between watch and phone. Each create method has a matching parse
 * method. getPathFromKey and getKeyFromPath map a key to its Wearable message path and back.
 * IncommingAlertNotification parses and rebuilds the incoming alert notification string.
 */
package ch.welvemex.novaalert;

import android.util.Pair;

import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keys and string formats of the messages exchanged between watch and phone. The fields are joined
 * with '|' and ';' without escaping, but for the text fields of the incoming alert notification
 * (see escape).
 */
public class WatchCommunication {

    /**
     * Payload of a connectionState message; PinActivity treats any other payload as no connection.
     */
    public static final String MSG_CONNECTION_STATE_CONNECTED = "connected";
    public static final String MSG_CONNECTION_STATE_NOT_CONNECTED = "no connection";
    public static final String MSG_APPLICATION_STATE_OK = "ok";
    public static final String MSG_APPLICATION_STATE_NOK = "nok";

    /**
     * Prefix of every message path; getKeyFromPath relies on paths starting with it.
     */
    public static final String NOVAALERT_PATH_SUFFIX = "/novaalert/";


    /**
     * Capability that WearCommunication looks up to find reachable phone nodes.
     */
    public static final String NOVAALERT_SOS_WATCH_BUTTON_CAPABILITY_PHONE = "novaalert_wear_sos_phone";
    public static final String NOVAALERT_SOS_WATCH_BUTTON_CAPABILITY_WATCH = "novaalert_wear_sos_watch";

    public static final String KEY_CHECK_APPLICATION_STATE = "checkApplicationState";
    public static final String KEY_TRIGGER_RESPONSE = "triggerResponse";
    public static final String KEY_CONNECTION_STATE = "connectionState";
    public static final String KEY_APPLICATION_STATE = "applicationState";
    public static final String KEY_TRIGGER_ERROR = "triggeringError";
    public static final String KEY_TRIGGER_SUCCESSFUL = "triggeringSuccessful";
    public static final String KEY_NO_EMERGENCY_CONFIG = "noEmergencyConfig";
    public static final String KEY_INCOMING_ALERT_NOTIFICATION = "incomingAlertNotification";
    public static final String KEY_ANSWER_ALERT = "answerAlert";
    public static final String KEY_TRIGGERING_ALERT = "triggeringAlert";
    public static final String KEY_LAUNCH_EMERGENCY_ALERT = "emergencyAlert";
    public static final String KEY_PIN_OK = "pinOk";
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_ALERT_ANSWERED = "alertAnswered";

    public static final String KEY_ANSWERING_FAILED = "error";

    public static final String KEY_ANSWERING_ALERT = "answeringAlert";

    public static final String KEY_SHOULD_VIBRATE = "should_vibrate";


    /**
     * As a non-static inner class, it can only be instantiated through an enclosing
     * WatchCommunication object.
     */
    public class IncommingAlertNotification {

        private boolean isIntense;

        private boolean shouldVibrate;

        private boolean isQuiet;

        public int getTimeout() {
            return timeout;
        }

        private int timeout;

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

        public int getUniqueID() {
            // Derived from the GUID's String.hashCode, for example "ab" gives 97*31+98 = 3105;
            // different GUIDs can share a value, and a null GUID throws.
            return serverGUID.hashCode();
        }

        public boolean isAlreadyAnswered() {
            return alreadyAnswered;
        }

        private String serverGUID;

        private String subject;

        private String message;

        private boolean isTimedOut;

        private boolean isResponseRequired;

        private IncommingAlert.PINMode pinMode;

        private String pin;

        private String color;

        private int imageID;

        private String triggeredBy;

        private boolean alreadyAnswered;

        public IncommingAlertNotification(String incommingAlert) {
            // Format:
            // "intense|vibrate|quiet;guid|subject|message|timedOut|responseRequired|pinMode|pin|color|imageID|triggeredBy|timeout|alreadyAnswered".
            // The text fields carry their '|' escaped (see escape), and only the first ';' splits,
            // so a ';' or '|' inside a text field keeps the later fields in place. A short array
            // throws on indexing.
            String[] ia = incommingAlert.split(";", 2);

            // Any flag text other than "true", ignoring case, parses as false.
            String [] states = ia[0].split(Pattern.quote("|"));
            this.isIntense = Boolean.parseBoolean(states[0]);
            this.shouldVibrate = Boolean.parseBoolean(states[1]);
            this.isQuiet = Boolean.parseBoolean(states[2]);

            // Fewer than twelve fields makes the indexing below throw
            // ArrayIndexOutOfBoundsException.
            String[] fields = splitEscaped(ia[1]);
            this.serverGUID = fields[0];
            this.subject = fields[1];
            this.message = fields[2];
            this.isTimedOut = Boolean.parseBoolean(fields[3]);
            this.isResponseRequired = Boolean.parseBoolean(fields[4]);
            // valueOf and parseInt throw on text that is not an exact constant name or a decimal
            // integer.
            this.pinMode = IncommingAlert.PINMode.valueOf(fields[5]);
            this.pin = fields[6];
            this.color = fields[7];
            this.imageID = Integer.parseInt(fields[8]);
            this.triggeredBy = fields[9];
            this.timeout = Integer.parseInt(fields[10]);
            this.alreadyAnswered = Boolean.parseBoolean(fields[11]);
        }

        @Override
        public String toString(){
            // Writes the same layout the constructor reads, passing GUID, subject, message, PIN,
            // color and triggeredBy through escape so splitEscaped restores them; for example
            // subject "a|b" is sent as "a\|b", and a null text field is written as "null".
            String res = isIntense() + "|" + shouldVibrate() + "|" + isQuiet + ";" +
                    escape(getServerGUID()) + "|" + escape(getSubject()) + "|" + escape(getMessage()) + "|" + isTimedOut() + "|" + isResponseRequired() + "|" + getPinMode().name() +
                     "|" + escape(getPIN()) + "|" + escape(getColor()) + "|" + getImageID() + "|" +
                    escape(getTriggeredBy()) + "|" + getTimeout() + "|" + isAlreadyAnswered();

            return res;
        }
    }

    /**
     * getAlertAnsweredFromMsg splits at the first '|' only, so a '|' in the subject stays in it.
     */
    public static String createAlertAnsweredMsg(String serverGUID, String subject){
        return serverGUID + "|" + subject;
    }

    public static String createAnswerAlertMsg(String serverGUID, AlertReaction reaction){
        // The reaction is written in its string form, and getAnswerAlertFromMsg reads it back with
        // valueOf.
        return serverGUID + "|" + reaction;
    }

    public static Pair<String, AlertReaction> getAnswerAlertFromMsg(String msg){
        // Unlimited split, so "g|R" gives ["g","R"]; a message without '|' makes con[1] throw.
        String[] con = msg.split(Pattern.quote("|"));

        return new Pair<String, AlertReaction>(con[0], AlertReaction.valueOf(con[1]));
    }

    public static Pair<String, String> getAlertAnsweredFromMsg(String msg){
        // Limit 2 keeps everything after the first '|' as the subject, so "g|a|b" gives ("g",
        // "a|b").
        String[] con = msg.split(Pattern.quote("|"), 2);

        return new Pair<String, String>(con[0], con[1]);
    }

    public static String createPinRequiredMsg(String serverGUID, String pin, String reaction){
        // Read back by getPartsFromPinRequiredMsg, whose parts PinActivity uses as 0 GUID, 1 PIN
        // and 2 reaction.
        return serverGUID + "|" + pin + "|" + reaction;
    }

    public static String[] getPartsFromPinRequiredMsg(String msg){
        // String.split drops trailing empty strings, so "g||R" keeps an empty PIN at index 1, but
        // "g|1234|" yields only two parts.
        return msg.split(Pattern.quote("|"));
    }

    /**
     * Puts a '\' before each '\' and '|', so a text field keeps its place; other text stays as it is.
     */
    public static String escape(String text){
        // For example "a\b|c" becomes "a\\b\|c".
        return String.valueOf(text).replace("\\", "\\\\").replace("|", "\\|");
    }

    /**
     * Splits at each '|' that escape did not escape and unescapes the fields.
     */
    public static String[] splitEscaped(String msg){
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < msg.length(); i++) {
            char c = msg.charAt(i);
            // A backslash takes the next character literally, so "\|" stays inside the field; a
            // backslash at the very end is kept as is.
            if (c == '\\' && i + 1 < msg.length()) {
                field.append(msg.charAt(++i));
            } else if (c == '|') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is added after the loop, so "" gives one empty field and "a|" gives "a"
        // and "".
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    public static String getPathFromKey(String topic){
        // For example "timeout" becomes "/novaalert/timeout".
        return NOVAALERT_PATH_SUFFIX + topic;
    }

    public static String getKeyFromPath(String path){
        // Cuts off the first 11 characters, the length of the prefix, without checking them;
        // "/novaalert/timeout" gives "timeout", and a shorter path throws.
        return path.substring(NOVAALERT_PATH_SUFFIX.length());
    }

}
