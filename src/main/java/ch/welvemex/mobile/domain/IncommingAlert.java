/*
 * Holds one alert received by the app, with its text, timing, PIN rules, location, attachments,
 * responders and an optional continuing-alert extension. The constructor copies its arguments and,
 * when a message is present, pulls [tel:...]/[sip:...] markers out of the texts into a phone
 * number list. merge overwrites the content fields from a newer instance of the same alert.
 * persist and unpersist write and read a fixed field order; every unpersist read from the
 * continuing-alert flag onward sits in its own try block, so a shorter stored record still loads
 * with defaults. initElapsedAfter must run before isTimedOut means anything, since elapseAt starts
 * at 0.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IncommingAlert implements Persistable {
    /**
     * Builds a blank alert that unpersist then fills; because the message is null no phone number
     * scan runs, so phonenumbers stays null until unpersist sets it.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<IncommingAlert> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<IncommingAlert>() {

        @SuppressWarnings ("unchecked")
        @Override
        public IncommingAlert createEmptyPersistable() {
            // color and groupAlarmID are empty strings rather than null; alarm ID 0 is still
            // checked against the configured local alert IDs.
            return new IncommingAlert (null, 0, null, 0, null, null, null, 0, null, 0, false, null, "", "", null, false, false, null);
        }
    };
    private boolean muted = false;
    private boolean isLocalAlert = false;
    private String serverGUID;
    private int alarmID;
    private String message;
    private long timestamp;
    private String subject;
    private String pin;
    private PINMode pinMode;
    /**
     * Seconds until the alert elapses, as used by initElapsedAfter; -1 marks an alert that was
     * already timed out.
     */
    private int timeout;
    private NotificationType notificationType;
    private int imageID;
    /**
     * Set only by markAsTimedOut; isTimedOut ORs it with the clock check against elapseAt.
     */
    private boolean timedOut;
    /**
     * Absolute end time in epoch milliseconds, computed by initElapsedAfter; 0 until then, which
     * makes isTimedOut report true.
     */
    private long elapseAt;
    private double latitude;
    private double longitude;
    private boolean hasLocation;
    private boolean responseRequired;
    private String triggeredBy;
    private String color;
    private ContinuingAlert extContinuingAlert;
    private String groupAlarmID;
    /**
     * Responders received from outside; a non-empty list is what isAlreadyAnswered and
     * canMuteAlert treat as answered.
     */
    private List<String> alsoRespondedBy;
    private List<Attachment> attachments;
    private boolean isAlreadySent = false;
    private int priority;
    /**
     * Absolute end time in epoch milliseconds; when positive, initElapsedAfter uses it instead of
     * the relative timeout.
     */
    private long timeoutAfter;
    private List<Phonenumber> phonenumbers;
    private boolean isAlarmChatEnabled;
    private String formattedMessage;
    private boolean fromPushNotification;

    /**
     * NOT_REQUIRED is checked first, so an alert needing no response never reports TIMEOUT even
     * after its end time has passed.
     */
    public SimpleAlertState getItemState() {

        if (!responseRequired) {
            return SimpleAlertState.NOT_REQUIRED;
        }

        if (isTimedOut()) {
            return SimpleAlertState.TIMEOUT;
        }

        return SimpleAlertState.NONE;
    }

    public void setAlreadyTimedOut() {
        timeout = -1;
    }

    public void setFromPushNotification() {
        fromPushNotification = true;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean canMuteAlert() {
        // Muting is offered only while nobody has responded yet and the alert is still running.
        return !isAlreadyAnswered () && !isTimedOut ();
    }

    public IncommingAlert (String serverGUID,
            int alarmID,
            String message,
            long timestamp,
            String subject,
            String pin,
            PINMode pinMode,
            int timeout,
            NotificationType type,
            int imageID,
            boolean alarmBoxRequired,
            String triggeredBy,
            String color,
            String groupAlarmID,
            List<Attachment> attachments,
            boolean isSMSAlert,
            boolean isAlarmChatEnabled,
            String formattedMessage) {
        this.responseRequired = alarmBoxRequired;
        this.serverGUID = serverGUID;
        this.alarmID = alarmID;
        this.message = message;
        this.timestamp = timestamp;
        this.subject = subject;
        this.pin = pin;
        this.pinMode = pinMode;
        this.timeout = timeout;
        this.notificationType = type;
        this.imageID = imageID;
        this.elapseAt = 0;
        this.triggeredBy = triggeredBy;
        this.hasLocation = false;
        this.color = color;
        this.groupAlarmID = groupAlarmID;
        this.alsoRespondedBy = new ArrayList<String> ();
        this.attachments = attachments;
        this.formattedMessage = formattedMessage;
        if (message != null) {
            this.phonenumbers = extractPhonenumbersFromMessage (isSMSAlert);
        }
        this.isAlarmChatEnabled = isAlarmChatEnabled;
        // Looked up whenever the alarm ID is set; later changes to the configured IDs do not affect
        // this alert.
        this.isLocalAlert = Configuration.getLocalAlertIDs ().contains (alarmID);
    }

    public boolean isFromPushNotification() {
        return fromPushNotification;
    }

    /**
     * Keeps this instance's serverGUID, responders, muted flag, elapseAt, location, timedOut
     * state, priority and timeoutAfter; everything else comes from alert.
     */
    public void merge(IncommingAlert alert, boolean isSMSAlert) {
        this.responseRequired = alert.responseRequired;
        this.alarmID = alert.alarmID;
        this.isLocalAlert = alert.isLocalAlert;
        this.message = alert.message;
        this.formattedMessage = alert.formattedMessage;
        this.timestamp = alert.timestamp;
        this.subject = alert.subject;
        this.pin = alert.pin;
        this.pinMode = alert.pinMode;
        this.timeout = alert.timeout;
        this.notificationType = alert.notificationType;
        this.imageID = alert.imageID;
        this.triggeredBy = alert.triggeredBy;
        this.color = alert.color;
        this.groupAlarmID = alert.groupAlarmID;
        this.attachments = alert.attachments;
        if (alert.message != null) {
            // The new text was already scanned by alert's own constructor, which stripped the markers.
            this.phonenumbers = alert.phonenumbers;
        }
        this.isAlarmChatEnabled = alert.isAlarmChatEnabled;
        // A continuing part is merged only when both sides have one; if only the incoming alert
        // has one, it is not adopted here.
        if (this.isContinuingAlert () && alert.isContinuingAlert ()) {
            this.getExtContinuingAlert ().merge (alert.getExtContinuingAlert ());
        }
    }

    /**
     * Group 1 is the marker kind and group 2 the number, matched lazily up to the first closing
     * bracket, e.g. "[sip:100]" gives "sip" and "100".
     */
    private static final String TEL_SIP_REGEX = "\\[(tel|sip|tel_hidden|sip_hidden):(.+?)\\]";
    /**
     * Matches only the hidden kinds, whose markers are dropped from the displayed text entirely.
     */
    private static final String HIDDEN_TEL_SIP_REGEX = "\\[(tel_hidden|sip_hidden):(.+?)\\]";

    // Collects the [tel:...]/[sip:...] markers and strips them from the message texts
    private List<Phonenumber> extractPhonenumbersFromMessage(boolean isSMSAlert) {
        final List<Phonenumber> phonenumbers = new ArrayList<Phonenumber> ();
        boolean messageHasChanged = false;
        // Doubles as the condition for processing the formatted text at all: it is true whenever a
        // non-empty formatted message exists.
        boolean formattedMessageHasChanged = !StringUtilities.isNullOrEmpty (this.formattedMessage);

        if (isSMSAlert) {
            // Wraps each whitespace-delimited run of three or more digits as a tel marker, e.g.
            // "call 144 now" becomes "call [tel:144] now"; runs touching letters or punctuation
            // are left alone. The caller guarantees message is non-null.
            message = message.replaceAll ("(?<!\\S)(\\d\\d\\d+)(?!\\S)", "[tel:$1]");
            messageHasChanged = true;

            if (formattedMessageHasChanged)
                this.formattedMessage = this.formattedMessage.replaceAll ("(?<!\\S)(\\d\\d\\d+)(?!\\S)", "[tel:$1]");
        }

        final Matcher pnMatcher = Pattern.compile (TEL_SIP_REGEX).matcher (message);
        // Each marker, hidden or not, adds one entry, so a repeated number is listed twice.
        while (pnMatcher.find ()) {
            PhoneType type = PhoneType.TEL;
            String typeStr = pnMatcher.group (1);
            // Any kind other than sip or sip_hidden is treated as TEL.
            if (!StringUtilities.isNullOrEmpty (typeStr) && (typeStr.equalsIgnoreCase ("sip") || typeStr.equalsIgnoreCase ("sip_hidden"))) {
                type = PhoneType.SIP;
            }

            String pn = pnMatcher.group (2);
            phonenumbers.add (new Phonenumber (pn, type));
            messageHasChanged = true;
        }

        if (messageHasChanged) {
            // Hidden markers must go first, since TEL_SIP_REGEX also matches them and would
            // otherwise leave their number in the text; "a [tel_hidden:1] b [tel:2]" ends as "a  b
            // 2".
            message = message.replaceAll (HIDDEN_TEL_SIP_REGEX, "");
            message = message.replaceAll (TEL_SIP_REGEX, "$2");
        }

        if (formattedMessageHasChanged) {
            formattedMessage = formattedMessage.replaceAll (HIDDEN_TEL_SIP_REGEX, "");
            // Each remaining marker, sip kinds included, becomes a tel: link, e.g. "[tel:2]"
            // becomes <a href="tel:2">2</a>.
            formattedMessage = formattedMessage.replaceAll (TEL_SIP_REGEX, "<a href=\"tel:$2\">$2</a>");
        }

        return phonenumbers;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setAlreadySent(boolean alreadySent) {
        this.isAlreadySent = alreadySent;
    }

    public boolean isAlreadySent() {
        return isAlreadySent;
    }

    public boolean isAlarmChatEnabled() {
        return isAlarmChatEnabled;
    }

    public void markAsTimedOut() {
        timedOut = true;
    }

    public boolean isTimedOut() {
        // With elapseAt still 0, any current time is later, so an alert reports timed out until
        // initElapsedAfter has set an end time.
        return timedOut || Timing.currentMillisSinceJanuary1970 () > elapseAt;
    }

    public String getServerGUID() {
        return serverGUID;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public String getMessage() {
        return message;
    }

    public String getFormattedMessage() {
        return formattedMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSubject() {
        return subject;
    }

    public String getPIN() {
        return pin;
    }

    public PINMode getPinMode() {
        return pinMode;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isAlreadyTimedOut() {
        // Reads the -1 sentinel written by setAlreadyTimedOut, independent of the clock-based
        // isTimedOut.
        return timeout == -1;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    @Override
    public String toString() {
        return "Alert [message=" + message + ", subject=" + subject + "]";
    }

    public int getImageID() {
        return imageID;
    }

    public String getGroupAlarmID() {
        return groupAlarmID;
    }

    public boolean isLocalAlert() {
        return isLocalAlert;
    }

    public boolean isHiddenOrSilent() {
        // Without a continuing part this is always false; otherwise it is true for the HIDDEN,
        // HIDDEN_LOGGED_OUT and SILENT behaviours.
        return this.isContinuingAlert () &&
                (this.extContinuingAlert.getAlarmBehaviour () == AlarmBehaviour.HIDDEN || this.extContinuingAlert.getAlarmBehaviour () == AlarmBehaviour.HIDDEN_LOGGED_OUT || this.extContinuingAlert
                        .getAlarmBehaviour () == AlarmBehaviour.SILENT);
    }

    @Override
    public void persist(DataOutputStream dos) throws IOException {
        dos.writeUTF (serverGUID);
        dos.writeInt (alarmID);
        dos.writeUTF (message);
        dos.writeLong (timestamp);
        dos.writeUTF (subject);
        dos.writeUTF (pin);
        dos.writeUTF (pinMode.name ());
        dos.writeInt (timeout);
        dos.writeUTF (notificationType.name ());
        dos.writeInt (imageID);
        dos.writeBoolean (timedOut);
        dos.writeLong (elapseAt);
        // Coordinates are stored as decimal strings and parsed back with Double.parseDouble.
        dos.writeUTF (Double.toString (latitude));
        dos.writeUTF (Double.toString (longitude));
        dos.writeBoolean (hasLocation);
        dos.writeBoolean (responseRequired);
        dos.writeUTF (triggeredBy);
        dos.writeUTF (color);
        // The flag tells unpersist whether a continuing-alert block follows.
        dos.writeBoolean (isContinuingAlert ());
        if (isContinuingAlert ()) {
            extContinuingAlert.persist (dos);
        }
        dos.writeUTF (groupAlarmID);
        dos.writeInt (alsoRespondedBy.size ());

        for (String responder : alsoRespondedBy) {
            dos.writeUTF (responder);
        }

        dos.writeInt (attachments.size ());

        for (Attachment attachment : attachments) {
            attachment.persist (dos);
        }

        dos.writeBoolean (muted);
        // Fills a long slot that unpersist reads and discards.
        dos.writeLong (0);

        dos.writeInt (phonenumbers.size ());
        for (Phonenumber pn : phonenumbers) {
            pn.persist (dos);
        }

        dos.writeBoolean (isAlarmChatEnabled ());
        dos.writeBoolean (isAlreadySent);
        dos.writeLong (timeoutAfter);

        // Any failure here is ignored so the trailing fields are still written.
        try {
            Attachment.persistInHouseLocation (attachments, dos);
        } catch (Exception e) {
        }
        dos.writeBoolean (fromPushNotification);
        // A null formatted message is stored as "", so it reads back as an empty string rather
        // than null.
        dos.writeUTF (formattedMessage == null ? "" : formattedMessage);
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        serverGUID = dis.readUTF ();
        alarmID = dis.readInt ();
        isLocalAlert = Configuration.getLocalAlertIDs ().contains (alarmID);
        message = dis.readUTF ();
        timestamp = dis.readLong ();
        subject = dis.readUTF ();
        pin = dis.readUTF ();
        // valueOf fails on a name that no longer exists in the enum, aborting the whole read.
        pinMode = PINMode.valueOf (dis.readUTF ());
        timeout = dis.readInt ();
        notificationType = NotificationType.valueOf (dis.readUTF ());
        imageID = dis.readInt ();
        timedOut = dis.readBoolean ();
        elapseAt = dis.readLong ();
        latitude = Double.parseDouble (dis.readUTF ());
        longitude = Double.parseDouble (dis.readUTF ());
        hasLocation = dis.readBoolean ();
        responseRequired = dis.readBoolean ();
        triggeredBy = dis.readUTF ();
        color = dis.readUTF ();
        try {
            if (dis.readBoolean ()) {
                // On any failure the extension is discarded, but the stream position may already
                // be past part of its data.
                ContinuingAlert ca = ContinuingAlert.EMPTPY_ELEMENT_CREATOR.createEmptyPersistable ();
                ca.unpersist (dis);
                extContinuingAlert = ca;
            }
        } catch (Exception e) {
            extContinuingAlert = null;
        }
        groupAlarmID = dis.readUTF ();

        int numRespondedBy = dis.readInt ();
        alsoRespondedBy = new ArrayList<String> ();
        for (int i = 0; i < numRespondedBy; i++) {
            alsoRespondedBy.add (dis.readUTF ());
        }

        try {
            attachments = new ArrayList<Attachment> ();
            for (int i = 0, n = dis.readInt (); i < n; i++) {
                Attachment attachment = Attachment.EMPTY_ELEMENT_CREATOR.createEmptyPersistable ();
                attachment.unpersist (dis);
                attachments.add (attachment);
            }
        } catch (Exception e) {
            attachments = new ArrayList<Attachment> ();
        }

        try {
            // A record ending before this flag loads as muted.
            muted = dis.readBoolean ();
        } catch (Exception e) {
            // old persistence without muted flag
            muted = true;
        }

        try {
            dis.readLong ();
        } catch (Exception e) {
        }

        try {
            int numPhonenumbers = dis.readInt ();
            phonenumbers = new ArrayList<Phonenumber> ();
            for (int i = 0; i < numPhonenumbers; i++) {
                // Placeholder values that unpersist overwrites right away.
                Phonenumber pn = new Phonenumber ("", null);
                pn.unpersist (dis);
                phonenumbers.add (pn);
            }
        } catch (Exception e) {
            // old persistence without phonenumbers
            phonenumbers = new ArrayList<Phonenumber> ();
        }

        try {
            isAlarmChatEnabled = dis.readBoolean ();
        } catch (Exception e) {
        }

        try {
            isAlreadySent = dis.readBoolean ();
        } catch (Exception e) {
        }

        try {
            timeoutAfter = dis.readLong ();
        } catch (Exception e) {
        }

        try {
            // Reads the location data back into the attachments just loaded, so it must follow the
            // attachment list read.
            Attachment.unPersistInHouseLocation (attachments, dis);
        } catch (Exception e) {
            // old persistence without in-house location attachments
        }

        try {
            fromPushNotification = dis.readBoolean ();
        } catch (Exception e) {
        }

        try {
            formattedMessage = dis.readUTF ();
        } catch (Exception e) {
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + alarmID;
        result = prime * result + ((color == null) ? 0 : color.hashCode ());
        result = prime * result + (int) (elapseAt ^ (elapseAt >>> 32));
        result = prime * result + (hasLocation ? 1231 : 1237);
        result = prime * result + imageID;
        long temp;
        temp = Double.doubleToLongBits (latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits (longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((message == null) ? 0 : message.hashCode ());
        result = prime * result + ((notificationType == null) ? 0 : notificationType.hashCode ());
        result = prime * result + ((pin == null) ? 0 : pin.hashCode ());
        result = prime * result + ((pinMode == null) ? 0 : pinMode.hashCode ());
        result = prime * result + (responseRequired ? 1231 : 1237);
        result = prime * result + ((serverGUID == null) ? 0 : serverGUID.hashCode ());
        result = prime * result + ((subject == null) ? 0 : subject.hashCode ());
        result = prime * result + (timedOut ? 1231 : 1237);
        result = prime * result + timeout;
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        result = prime * result + ((triggeredBy == null) ? 0 : triggeredBy.hashCode ());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass () != obj.getClass ()) {
            return false;
        }

        IncommingAlert other = (IncommingAlert) obj;
        if (alarmID != other.alarmID) {
            return false;
        }

        if (color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!color.equals (other.color)) {
            return false;
        }

        if (elapseAt != other.elapseAt) {
            return false;
        }

        if (hasLocation != other.hasLocation) {
            return false;
        }

        if (imageID != other.imageID) {
            return false;
        }

        if (Double.doubleToLongBits (latitude) != Double.doubleToLongBits (other.latitude)) {
            return false;
        }

        if (Double.doubleToLongBits (longitude) != Double.doubleToLongBits (other.longitude)) {
            return false;
        }

        if (message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!message.equals (other.message)) {
            return false;
        }

        if (notificationType == null) {
            if (other.notificationType != null) {
                return false;
            }
        } else if (!notificationType.equals (other.notificationType)) {
            return false;
        }

        if (pin == null) {
            if (other.pin != null) {
                return false;
            }
        } else if (!pin.equals (other.pin)) {
            return false;
        }

        if (pinMode == null) {
            if (other.pinMode != null) {
                return false;
            }
        } else if (!pinMode.equals (other.pinMode)) {
            return false;
        }

        if (responseRequired != other.responseRequired) {
            return false;
        }

        if (serverGUID == null) {
            if (other.serverGUID != null) {
                return false;
            }
        } else if (!serverGUID.equals (other.serverGUID)) {
            return false;
        }

        if (subject == null) {
            if (other.subject != null) {
                return false;
            }
        } else if (!subject.equals (other.subject)) {
            return false;
        }

        if (timedOut != other.timedOut) {
            return false;
        }

        if (timeout != other.timeout) {
            return false;
        }

        if (timestamp != other.timestamp) {
            return false;
        }

        if (triggeredBy == null) {
            if (other.triggeredBy != null) {
                return false;
            }
        } else if (!triggeredBy.equals (other.triggeredBy)) {
            return false;
        }

        return true;
    }

    public List<Phonenumber> getPhonenumbers() {
        return phonenumbers;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    /**
     * timeoutAfter wins when positive; otherwise a positive timeout counts from now, e.g. timeout
     * 60 gives now + 60000 ms. With neither, or timeout -1, elapseAt becomes 0 and isTimedOut
     * reports true. Timeouts up to 2147483 seconds fit the int product.
     */
    public void initElapsedAfter() {

        long endTime = 0;
        int activationtime = this.getTimeout () * 1000;
        if (getTimeoutAfter () > 0) {
            endTime = getTimeoutAfter ();
        } else if (activationtime > 0) {
            endTime = Timing.currentMillisSinceJanuary1970 () + activationtime;
        }

        this.elapseAt = endTime;
    }

    public long getElapsedAtfer() {
        return elapseAt;
    }

    public int getUniqueID() {
        // Depends on serverGUID being non-null; different GUIDs can share a hash value.
        return serverGUID.hashCode ();
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasLocation = true;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public boolean isResponseRequired() {
        return responseRequired;
    }

    public String getColor() {
        return this.color;
    }

    public boolean isContinuingAlert() {
        return extContinuingAlert != null;
    }

    public void setExtContinuingAlert(ContinuingAlert extAlert) {
        this.extContinuingAlert = extAlert;
    }

    public ContinuingAlert getExtContinuingAlert() {
        return this.extContinuingAlert;
    }

    public void setTimeout(int to) {
        this.timeout = to;
    }

    public void setAlsoRespondedBy(String[] responders) {
        // Replaces rather than appends, so the list always equals the latest array given.
        this.alsoRespondedBy = new ArrayList<String> ();
        for (String s : responders) {
            alsoRespondedBy.add (s);
        }
    }

    public boolean isAlreadyAnswered() {
        return alsoRespondedBy != null && !alsoRespondedBy.isEmpty ();
    }

    public List<String> getRespondedBy() {
        return alsoRespondedBy;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public boolean hasAttachments() {
        // Requires the attachment list to be set; the constructor accepts null.
        return !attachments.isEmpty ();
    }

    public void setTimeoutAfter(long timeoutAfter) {
        this.timeoutAfter = timeoutAfter;
    }

    public long getTimeoutAfter() {
        return timeoutAfter;
    }

    public static enum PhoneType {
        TEL,
        SIP
    }

    /**
     * Stored by name in persist, so renaming a constant makes older records fail to load.
     */
    public static enum PINMode {
        ALWAYS_PIN,
        NEGATIVE_ONLY,
        POSITIVE_ONLY,
        NEVER;
    }

    /**
     * Stored by name in persist, so renaming a constant makes older records fail to load.
     */
    public static enum NotificationType {
        SHORT,
        QUIET,
        NORMAL,
        ALARM,
        SPECIAL;
    }

    /**
     * One number taken from a message marker; it writes its type name then the number, and reads
     * them back in that order, so type must be non-null before persist.
     */
    public static class Phonenumber implements Persistable {
        private PhoneType type;
        private String number;

        public Phonenumber (String number, PhoneType type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public PhoneType getType() {
            return type;
        }

        @Override
        public void persist(DataOutputStream dos) throws IOException {
            dos.writeUTF (type.name ());
            dos.writeUTF (number);
        }

        @Override
        public void unpersist(DataInputStream dis) throws IOException {
            type = PhoneType.valueOf (dis.readUTF ());
            number = dis.readUTF ();
        }
    }
}
