/*
 * Encodes and decodes the pipe-delimited strings used to move alert data. It joins and splits
 * pairs, parses reaction messages, adds or removes a fixed topic prefix, and builds a key from an
 * alert's server GUID and a timeout in milliseconds. The inner AlertSnapshot copies fields from an
 * Alert and a channel config when it is built. Its toString writes them as one record: three
 * header flags, then a semicolon, then the alert fields separated by "|". Only string fields pass
 * through escape; booleans, numbers and the pin mode name are written as they are.
 */
package app.alert2;

import android.util.Pair;

import app.alert.NotificationConfig;
import app.alert3.Alert;
import app.alert3.AlertReaction2;

import static ch.welvemex.novaalert.WatchCommunication.escape;

public class AlertCodec {
    /**
     * Nothing is escaped, so a "|" inside left or right makes split return more than two parts.
     */
    public static String join(String left, String right) {
        String separator = "|";
        return left + separator + right;
    }

    /**
     * Pattern.quote makes "|" a literal instead of regex alternation. Part 1 must exactly match an
     * AlertReaction2 constant name, or valueOf throws IllegalArgumentException. Input without a
     * "|" throws ArrayIndexOutOfBoundsException, and so does input ending in "|", because split
     * drops trailing empty strings.
     */
    public static Pair parseReaction(String value) {
        String[] raw_data = value.split(java.util.regex.Pattern.quote("|"));
        return new Pair(raw_data[0], AlertReaction2.valueOf(raw_data[1]));
    }

    /**
     * Inverse of buildPath. It drops as many leading characters as the prefix has without checking
     * that they match, and input shorter than the prefix throws StringIndexOutOfBoundsException.
     */
    public static String stripPrefix(String topic) {
        return topic.substring("/novaalert/".length());
    }

    /**
     * String.split drops trailing empty fields, so "a|b||" gives two elements, not four.
     */
    public static String[] split(String input) {
        return input.split(java.util.regex.Pattern.quote("|"));
    }

    public static String buildPath(String topic) {
        return "/novaalert/" + topic;
    }

    /**
     * A non-intense channel always gives a suffix of 0. An intense channel gives the timeout in
     * milliseconds, computed in int arithmetic: timeout 30 gives "guid|30000".
     */
    public static String buildKey(Alert alert, NotificationConfig.ChannelConfig channel) {
        return alert.getServerGUID() + "|" + (channel.isIntense() ? alert.getTimeout() * 1000 : 0);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing AlertCodec instance.
     */
    public class AlertSnapshot {
        private boolean intense;
        private boolean vibrate;
        private boolean fromBackground;
        private String serverGuid;
        private String title;
        private String message;
        private boolean urgent;
        private boolean responseRequired;
        private Alert.PinMode pinMode;
        private String pin;
        private String sound;
        private int priority;
        private String category;
        private int timeout;
        private boolean alsoRespondedBy;

        /**
         * Takes a one-time copy, so later changes to the Alert are not seen. Several fields come
         * from differently named getters: urgent from isTimedOut, sound from getColor2, priority
         * from getImageId, category from getProcessId.
         */
        public AlertSnapshot(Alert original, NotificationConfig.ChannelConfig config, boolean background) {
            this.fromBackground = background;
            this.intense = config.isIntense();
            this.vibrate = config.isVibrate();
            this.serverGuid = original.getServerGUID();
            this.title = original.getTitle();
            this.message = original.getText();
            this.urgent = original.isTimedOut();
            this.responseRequired = original.isResponseRequired();
            this.pinMode = original.getPinMode();
            this.pin = original.getPin();
            this.sound = original.getColor2();
            this.priority = original.getImageId();
            this.category = original.getProcessId();
            this.timeout = original.getTimeout();
            this.alsoRespondedBy = original.hasAlsoRespondedBy();
        }

        @Override
        public String toString() {
            // The order of fields here is the record layout: 3 config flags, ";", then 12 alert
            // fields. Moving any field shifts every position after it for whatever parses the
            // record. A null pin mode throws NullPointerException at name().
            return this.isIntense() + "|" + this.isVibrate() + "|" + this.fromBackground + ";" + escape(this.getServerGuid()) + "|" + escape(this.getTitle()) + "|" +
                    escape(this.getMessage()) + "|" + this.isUrgent() + "|" + this.isResponseRequired() + "|" + this.getPinMode().name() + "|" +
                    escape(this.getPin()) + "|" + escape(this.getSound()) + "|" + this.getPriority() + "|" + escape(this.getCategory()) + "|" + this.getTimeout() + "|" + this.hasAlsoRespondedBy();
        }

        public String getSound() {
            return this.sound;
        }

        public int getPriority() {
            return this.priority;
        }

        public String getMessage() {
            return this.message;
        }

        public String getPin() {
            return this.pin;
        }

        public Alert.PinMode getPinMode() {
            return this.pinMode;
        }

        public String getServerGuid() {
            return this.serverGuid;
        }

        public String getTitle() {
            return this.title;
        }

        public int getTimeout() {
            return this.timeout;
        }

        public String getCategory() {
            return this.category;
        }

        public boolean hasAlsoRespondedBy() {
            return this.alsoRespondedBy;
        }

        public boolean isIntense() {
            return this.intense;
        }

        public boolean isResponseRequired() {
            return this.responseRequired;
        }

        public boolean isUrgent() {
            return this.urgent;
        }

        public boolean isVibrate() {
            return this.vibrate;
        }
    }
}
