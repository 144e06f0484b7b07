/*
 * Holds one chat entry: a locally created pending message, a message taken over from the server,
 * or a date header. It also turns the entry's raw content into display text. Attachment details
 * for media and push-to-talk messages are not stored on their own; updateMediaMessageFields
 * re-parses them from content whenever createTempMessage, updateMessage or unpersist sets that
 * content. The alert fields are filled only as a side effect of getDisplayMessage. A message
 * created locally starts as PENDING. updateMessage overwrites it with the server copy, including
 * the real id, and marks it SENT, while setErrorState moves it to ERROR.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatMessageType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.ChatController;
import ch.welvemex.mobile.controller.ChatMessageState;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class ChatMessage implements Persistable {

    private static final Logger log = LoggerFactory.getLogger(ChatMessage.class);

    /**
     * Header ids expected in the first field of SYSTEM_MESSAGE content; any other id makes
     * getDisplayMessage fall back to the raw content.
     */
    private static final int SYS_ENTERED = 1;
    private static final int SYS_LEFT = 2;

    private int id;
    private ChatMessageType type;
    private String content;
    private int originator;
    private Date time;
    private ContinuingAlarmAction updateAction;
    private String groupAlertID; //field used for message type ALERT_UPDATE

    private Set<Integer> acknowledgedBy;
    private long correlationId; //field used for the correlation of messages sent to the server

    private ChatMessageState messageState = ChatMessageState.SENT; //field used to indicate the current state of the message

    /**
     * Stays -1 until setErrorState stores a code; getErrorMessage hands whatever is stored to the
     * message provider.
     */
    private int errorCode = -1;

    //media message member
    //"<GUID>&#166;<FileTypeID>&#166;<Fileextension>&#166;<FileSize>&#166;<Notes>&#166;<AdditionalInfo>"
    private String attachmentGuid;
    private String attachmentFileExtension;
    private int attachmentFileType;
    private long attachmentFileSize;
    private String attachmentAdditionalInfo;

    public ChatMessage() {

    }

    /**
     * Used only by createHeader: a header carries just a time and the MESSAGE_HEADER type, with
     * content, id and originator left at their defaults.
     */
    private ChatMessage(Date time) {
        super();
        this.time = time;
        this.type = ChatMessageType.MESSAGE_HEADER;
    }

    public static ChatMessage createHeader(Date time) {
        return new ChatMessage(time);
    }

    @Override
    public void persist(DataOutputStream dos) throws IOException {
        // The write order must match the read order in unpersist. writeUTF needs content to be
        // non-null. Attachment fields, acknowledgements and the alert fields are not written:
        // unpersist recovers the attachment fields from content, and the alert fields return only
        // when getDisplayMessage runs again.
        dos.writeInt(id);
        dos.writeUTF(content);
        dos.writeUTF(type.name());
        dos.writeInt(originator);
        dos.writeLong(time.getTime());
        dos.writeLong(correlationId);
        dos.writeUTF(messageState.name());
        dos.writeInt(errorCode);
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        id = dis.readInt();
        content = dis.readUTF();
        // valueOf throws IllegalArgumentException if a stored name matches no enum constant; the
        // same holds for the state read below.
        type = ChatMessageType.valueOf(dis.readUTF());
        originator = dis.readInt();
        time = new Date(dis.readLong());
        correlationId = dis.readLong();
        messageState = ChatMessageState.valueOf(dis.readUTF());
        errorCode = dis.readInt();
        // Re-derives the attachment fields, since persist does not store them.
        updateMediaMessageFields();
    }

    public ChatMessageState getMessageState() {
        return messageState;
    }

    public static ChatMessage createTempMessage(String content, ChatMessageType type) {
        ChatMessage message = new ChatMessage();

        // Current milliseconds serve as the correlation id, so two messages created in the same
        // millisecond share it.
        long correlationId = Timing.currentMilliseconds();

        message.content = content;
        message.type = type;
        message.originator = ChatController.OWN_USER_ID;
        // The cast keeps only the low 32 bits, so the id can be negative or repeat; for example
        // 4294967297 becomes 1. updateMessage later replaces it with the server id.
        message.id = (int) correlationId; //temporary id derived from the correlation id
        message.correlationId = correlationId;
        message.time = new Date();
        // Stays PENDING until updateMessage marks it SENT or setErrorState marks it ERROR.
        message.messageState = ChatMessageState.PENDING;

        // determines what mediamessage fields have to be parsed and parses them
        message.updateMediaMessageFields();
        return message;
    }

    public void updateMessage(app.chat2.ChatMessage msg) {
        content = msg.getContent();
        id = msg.getMessageId();
        // Maps the server enum to the local one by constant name; a name with no local counterpart
        // throws IllegalArgumentException.
        type = ChatMessageType.valueOf(msg.getMessageType().name());
        originator = msg.getChatUserId();
        time = new Date(msg.getTimestamp());
        correlationId = msg.getCorrelationId();
        messageState = ChatMessageState.SENT;

        // determines what mediamessage fields have to be parsed and parses them
        updateMediaMessageFields();
    }

    // determines what mediamessage fields have to be parsed and parses them
    private void updateMediaMessageFields() {
        // Push-to-talk fields are separated by "|", which is escaped because split takes a regex.
        // Only the first field, the GUID, is kept; content without any "|" becomes the GUID as a
        // whole.
        if (type == ChatMessageType.PTT_MESSAGE) {
            String[] params = content.split("\\|");
            attachmentGuid = params[0];
        } else if (type == ChatMessageType.MEDIA_MESSAGE) {
            // Missing fields leave earlier values in place rather than resetting them. Unparsable
            // numbers become -1. split drops trailing empty strings, so "g&#166;3&#166;&#166;"
            // gives only 2 fields.
            String[] params = content.split("&#166;");
            // Field 4, the notes, is not stored here; getDisplayMessage reads it straight from
            // content.
            attachmentGuid = params[0];
            if (params.length >= 2) {
                try {
                    attachmentFileType = Integer.parseInt(params[1]);
                } catch (Exception e) {
                    attachmentFileType = -1;
                }
            }
            if (params.length >= 3)
                attachmentFileExtension = params[2];
            if (params.length >= 4) {
                try {
                    attachmentFileSize = Long.parseLong(params[3]);
                } catch (Exception e) {
                    attachmentFileSize = -1;
                }
            }
            if (params.length >= 6)
                attachmentAdditionalInfo = params[5];
        }
    }

    /**
     * Builds the text shown to the user, by type. Headers, unhandled types, and system content
     * that does not have the expected layout all fall back to the raw content. Number fields are
     * parsed without a catch, so a malformed number throws NumberFormatException to the caller.
     */
    public String getDisplayMessage(MessageProvider messageProvider) {
        switch (type) {
            case MESSAGE_HEADER:
                break;
            case SYSTEM_MESSAGE:
                /*
                 * SystemToMobile-String coming from server for System-Messages (SM): "<Com.HeaderID>&#166;<UserID>&#166;<DisplayName>"
                 */
                String[] params = content.split("&#166;");
                // Exactly three fields are required; with fewer or more, the raw content is shown.
                if (params.length != 3)
                    break;
                int messageId = Integer.parseInt(params[0]);
                // Example: content "2&#166;7&#166;X" with an own user id other than 7 gives
                // getUserLeftTheGroup("X"); with own id 7 it gives getYouLeft().
                boolean forYou = Integer.parseInt(params[1]) == ChatController.OWN_USER_ID;
                switch (messageId) {
                    case SYS_ENTERED:
                        return forYou ? messageProvider.getYouJoined() : messageProvider.getUserWasAdded(params[2]);
                    case SYS_LEFT:
                        return forYou ? messageProvider.getYouLeft() : messageProvider.getUserLeftTheGroup(params[2]);
                }
                break;
            case ALERT_UPDATE:
                /*
                 * string coming from server for alert-Messages: <UserID>&#166;<AlertSubject>&#166;<AlertUpdateType>&#166;<GroupAlertID>[&#166;<SmsCount>]
                 */
                String[] newAlertParameters = content.split("&#166;");
                //if the GroupAlertID couldn't be transmitted there's nothing more we can do here
                if (newAlertParameters.length < 4)
                    break;
                int alarmBy = Integer.parseInt(newAlertParameters[0]);
                String alertSubject = newAlertParameters[1];
                // Side effect: updateAction and groupAlertID are set only here, so their getters
                // return null until this message has been displayed once. valueOf throws for an
                // unknown action name.
                updateAction = ContinuingAlarmAction.valueOf(newAlertParameters[2]);
                groupAlertID = newAlertParameters[3];

                //SmsCount
                String sms = "";
                // The SMS count is appended only with exactly five fields; six or more fields add
                // nothing.
                if (newAlertParameters.length == 5) {
                    sms = "\n" + messageProvider.getSmsMessage() + " " + newAlertParameters[4];
                }

                boolean own = alarmBy == ChatController.OWN_USER_ID;
                return messageProvider.getChatAlertUpdateMessage(updateAction, alertSubject, own) + sms;
            case MEDIA_MESSAGE:
                /*
                 * mediaMessage Format:  "<GUID>&#166;<FileTypeID>&#166;<Fileextension>&#166;<FileSize>&#166;<Notes>&#166;<AdditionalInfo>"
                 */
                String[] mediaParams = content.split("&#166;");
                // Shows the notes at index 4; with fewer than five fields the text is empty rather
                // than the raw content.
                if (mediaParams.length >= 5)
                    return mediaParams[4];
                return "";
            case PTT_MESSAGE:
                return messageProvider.getPushToTalkMessageName();
        }
        return content;
    }

    public String getGroupAlertID() {
        return groupAlertID;
    }

    public ContinuingAlarmAction getUpdateAction() {
        return updateAction;
    }

    public boolean isOwnMessage() {
        return ChatController.OWN_USER_ID == originator;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public ChatMessageType getType() {
        return type;
    }

    public int getOriginator() {
        return originator;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Compares year and day of year in the default time zone and calendar, so the result follows
     * device settings and flips at local midnight.
     */
    public boolean isMessageFromThisDay() {
        Calendar mTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        mTime.setTime(time);
        return mTime.get(Calendar.YEAR) == now.get(Calendar.YEAR) && mTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True only when the message lies on a later calendar day than date. A message on day 10 and a
     * date on day 9 of the same year gives true; the same day or any earlier day gives false. Time
     * of day is ignored.
     */
    public boolean isMessageBeforeDay(Date date) {
        Calendar msgTime = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        msgTime.setTime(time);
        other.setTime(date);
        if (msgTime.get(Calendar.YEAR) > other.get(Calendar.YEAR)) {
            return true;
        } else if (msgTime.get(Calendar.YEAR) == other.get(Calendar.YEAR)) {
            return msgTime.get(Calendar.DAY_OF_YEAR) > other.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * Created on first use and returned as the live set, so callers change it directly; persist
     * does not write it.
     */
    public Set<Integer> getAcknowledgedBy() {
        if (acknowledgedBy == null) {
            acknowledgedBy = new HashSet<>();
        }
        return acknowledgedBy;
    }

    public String getAttachmentFileExtension() {
        return attachmentFileExtension;
    }

    public long getAttachmentFileSize() {
        return attachmentFileSize;
    }

    public String getAttachmentGUID() {
        return attachmentGuid;
    }

    /**
     * Only file type 2 counts as voice. The type stays 0 for messages that are not media messages
     * and is -1 when its field did not parse.
     */
    public boolean isVoiceMediaMessage() {
        return attachmentFileType == 2;
    }

    public String getErrorMessage(MessageProvider msgProvider) {
        return msgProvider.getChatErrorMessage(errorCode);
    }

    public void setErrorState(int errorCode) {
        messageState = ChatMessageState.ERROR;
        this.errorCode = errorCode;
    }

    public long getCorrelationId() {
        return correlationId;
    }

    public int getAttachmentFileType() {
        return attachmentFileType;
    }

    public String getAttachmentAdditionalInfo() {
        return attachmentAdditionalInfo;
    }

    /**
     * Reads a sample rate from the attachment info, falling back to defaultSampleRate whenever
     * that info is missing, too short or not a number. Push-to-talk content needs at least three
     * "|" fields and uses the third ";" entry of the second field. Media messages use the second
     * ";" entry of attachmentAdditionalInfo, and every other type returns the default.
     */
    public int getSampleRate(int defaultSampleRate) {
        String atts = "";
        int rate = -1;
        int sampleRateIndex = -1;

        // ask for sampleRate
        if (type == ChatMessageType.PTT_MESSAGE) {
            // Example: "g|a;b;rate=16000|x" splits into three parts; the second part splits on ";"
            // into a, b and rate=16000, and index 2 yields 16000.
            String[] cont = getContent().split(Pattern.quote("|"));
            if (cont.length <= 2) {
                return defaultSampleRate;
            } else {
                atts = cont[1];
                sampleRateIndex = 2;
            }

        } else if (type == ChatMessageType.MEDIA_MESSAGE) {
            // split attachmentsAdditionalInfo
            atts = attachmentAdditionalInfo;
            // Example: additional info "x;rate=8000" gives 8000 at index 1. Content with fewer
            // than six media fields leaves the info null, so the default is returned.
            sampleRateIndex = 1;
        }

        // sort out invalid sampleRate info
        if (StringUtilities.isNullOrEmpty(atts)) {
            return defaultSampleRate;
        } else {
            String[] attsSplitArr = atts.split(";");
            if (attsSplitArr.length < sampleRateIndex + 1) {
                return defaultSampleRate;
            } else {
                atts = attsSplitArr[sampleRateIndex];
                if (StringUtilities.isNullOrEmpty(atts)) {
                    return defaultSampleRate;
                }
            }
        }

        // Removes the prefix wherever it occurs, so a bare number without the prefix parses as
        // well.
        atts = atts.replace("rate=", "");

        try {
            rate = Integer.parseInt(atts);
            log.debug("Audio: Using sample rate: " + rate);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultSampleRate;
        }
        return rate;
    }
}
