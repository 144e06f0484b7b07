/*
 * Holds one chat message or a date header, built by createMessage for outgoing messages,
 * createHeader for a day separator, updateFrom from an app.chat2 message, or unpersist from
 * storage. Every path that sets content calls parseAttachments, which pulls attachment fields out
 * of delimited content for media and PTT messages. getDisplayText and getSampleRate split content
 * or the parsed info again at read time, and getDisplayText also stores updateAction and
 * groupAlertID for alert updates. Send state starts as SENT, createMessage sets PENDING, and
 * setError switches to ERROR with a code.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import app.chat2.MessageType;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Logger2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.controller.ChatController;
import connection.SendStatus;
import connection.StringResources;
import connection.Unpersistable;

public class Message implements Unpersistable {

    private static final Logger2 log = LoggerFactory2.getLogger(Message.class);

    private MessageType type;

    private Date time;

    private String content;

    private int id;

    private int originator;

    private long correlationId;

    private SendStatus messageState = SendStatus.SENT;

    private String attachmentGuid;

    private String attachmentFileExtension;

    private long attachmentFileSize;

    private int attachmentFileType;

    private String attachmentAdditionalInfo;

    /**
     * Stays -1 until setError or unpersist sets it; getErrorText hands it to StringResources.
     */
    private int errorCode = -1;

    private String groupAlertID;

    private AlarmAction updateAction;

    public Message() {

    }

    public static Message createHeader(Date time) {
        return new Message(time);
    }

    /**
     * id is the low 32 bits of the current milliseconds after the int cast while correlationId
     * keeps all of them, for example 4294967297 gives id 1; time comes from new Date() rather than
     * Timing2.
     */
    public static Message createMessage(String content, MessageType type) {
        final Message ret = new Message();
        final long currentTimeMillis = Timing2.currentTimeMillis();
        ret.content = content;
        ret.type = type;
        ret.originator = ChatController.OWN_USER_ID;
        ret.id = (int) currentTimeMillis;
        ret.correlationId = currentTimeMillis;
        ret.time = new Date();
        ret.messageState = SendStatus.PENDING;
        ret.parseAttachments();
        return ret;
    }

    private Message(Date time) {
        this.time = time;
        type = MessageType.MESSAGE_HEADER;
    }

    /**
     * PTT content is split on '|' and only its first part is kept. Media content is split on
     * "&#166;": part 0 guid, 1 file type (-1 if not a number), 2 extension, 3 size (-1 if not a
     * number), 5 additional info; part 4 is the caption used by getDisplayText. Fields whose parts
     * are missing keep their earlier values, since nothing is reset first.
     */
    private void parseAttachments() {
        if (type == MessageType.PTT_MESSAGE) {
            String[] data = content.split("\\|");
            attachmentGuid = data[0];
            return;
        } else if (type != MessageType.MEDIA_MESSAGE) {
            return;
        }
        String[] data = content.split("&#166;");
        attachmentGuid = data[0];
        if (data.length >= 2) {
            try {
                attachmentFileType = Integer.parseInt(data[1]);
            } catch (Exception ex) {
                attachmentFileType = -1;
            }
        }
        if (data.length >= 3) {
            attachmentFileExtension = data[2];
        }
        if (data.length >= 4) {
            try {
                attachmentFileSize = Long.parseLong(data[3]);
            } catch (Exception ex) {
                attachmentFileSize = -1;
            }
        }
        if (data.length >= 6) {
            attachmentAdditionalInfo = data[5];
        }
    }

    /**
     * Overwrites content and identity, forces the state to SENT and re-parses attachment fields
     * from the new content.
     */
    public void updateFrom(app.chat2.ChatMessage msg) {
        content = msg.getContent();
        id = msg.getMessageId();
        type = msg.getMessageType();
        originator = msg.getChatUserId();
        time = new Date(msg.getTimestamp());
        correlationId = msg.getCorrelationId();
        messageState = SendStatus.SENT;
        parseAttachments();
    }

    public String getAttachmentFileExtension() {
        return attachmentFileExtension;
    }

    public long getAttachmentFileSize() {
        return attachmentFileSize;
    }

    public String getAttachmentGuid() {
        return attachmentGuid;
    }

    public String getContent() {
        return content;
    }

    public long getCorrelationId() {
        return correlationId;
    }

    public String getDisplayText(StringResources sr) {
        if (type == MessageType.MEDIA_MESSAGE) {
            final String[] data = content.split("&#166;");
            if (data.length >= 5) {
                return data[4];
            }
            return "";
        } else if (type == MessageType.ALERT_UPDATE) {
            final String[] update = content.split("&#166;");
            if (update.length >= 4) {
                final int userId = Integer.parseInt(update[0]);
                final String alarmName = update[1];
                this.updateAction = AlarmAction.valueOf(update[2]);
                this.groupAlertID = update[3];
                String flagString = "";
                if (update.length == 5) {
                    flagString = "\n" + sr.getFlagLabel() + " " + update[4];
                }
                final StringBuilder resultString = new StringBuilder();
                resultString.append(sr.getAlarmUpdateText(this.updateAction, alarmName, userId == ChatController.OWN_USER_ID));
                resultString.append(flagString);
                return resultString.toString();
            }
            return content;
        } else if (type == MessageType.SYSTEM_MESSAGE) {
            final String[] data = content.split("&#166;");
            if (data.length != 3) {
                return content;
            }
            final int systemAction = Integer.parseInt(data[0]);
            final int userId = Integer.parseInt(data[1]);
            final boolean isOwn = userId == ChatController.OWN_USER_ID;
            switch (systemAction) {
                case 1:
                    return isOwn ? sr.getOwnActionOneText() : sr.getActionOneText(data[2]);
                case 2:
                    return isOwn ? sr.getOwnActionTwoText() : sr.getActionTwoText(data[2]);
                default:
                    return content;
            }
        } else if (type == MessageType.PTT_MESSAGE) {
            return sr.getPttMessageText();
        }
        return content;
    }

    public String getErrorText(StringResources sr) {
        return sr.getErrorText(errorCode);
    }

    public String getGroupAlertID() {
        return groupAlertID;
    }

    public int getId() {
        return id;
    }

    public SendStatus getMessageState() {
        return messageState;
    }

    public int getOriginator() {
        return originator;
    }

    /**
     * The info string and position come from the type: PTT content needs at least three '|' parts,
     * takes part 1 and reads position 2 of its ';' list; media uses the parsed additional info at
     * position 1. Other types take the empty-info path. The "rate=" prefix is stripped before
     * parsing, so media info "mono;rate=16000" gives 16000; a failed parse prints the trace and
     * returns defaultRate.
     */
    public int getSampleRate(int defaultRate) {
        final int index;
        String additionalInfo;
        if (type == MessageType.PTT_MESSAGE) {
            final String[] split = getContent().split(Pattern.quote("|"));
            if (split.length <= 2) {
                return defaultRate;
            }
            additionalInfo = split[1];
            index = 2;
        } else if (type == MessageType.MEDIA_MESSAGE) {
            additionalInfo = attachmentAdditionalInfo;
            index = 1;
        } else {
            additionalInfo = "";
            index = -1;
        }

        if (StringUtils.isEmpty(additionalInfo)) {
            return defaultRate;
        }
        final String[] infos = additionalInfo.split(";");
        if (infos.length < index + 1) {
            return defaultRate;
        }
        final String rateString = infos[index];
        if (StringUtils.isEmpty(rateString)) {
            return defaultRate;
        }
        final String cleanRateString = rateString.replace("rate=", "");
        int sampleRate = defaultRate;
        try {
            sampleRate = Integer.parseInt(cleanRateString);
            log.debug("Audio: Using sample rate: " + sampleRate);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return sampleRate;
    }

    public Date getTime() {
        return time;
    }

    public MessageType getType() {
        return type;
    }

    public AlarmAction getUpdateAction() {
        return updateAction;
    }

    /**
     * Returns true when this message falls on a later calendar day than day, comparing year first
     * and then day of year; a message on Mar 2 against Mar 1 gives true.
     */
    public boolean isBeforeDay(Date day) {
        final Calendar myCal = Calendar.getInstance();
        final Calendar theirCal = Calendar.getInstance();
        myCal.setTime(time);
        theirCal.setTime(day);
        if (myCal.get(Calendar.YEAR) > theirCal.get(Calendar.YEAR)) {
            return true;
        } else if (myCal.get(Calendar.YEAR) == theirCal.get(Calendar.YEAR)) {
            return myCal.get(Calendar.DAY_OF_YEAR) > theirCal.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    public boolean isFileTypeTwo() {
        return attachmentFileType == 2;
    }

    public boolean isOwn() {
        return ChatController.OWN_USER_ID == originator;
    }

    /**
     * Compares against the current date in the default calendar and time zone.
     */
    public boolean isToday() {
        final Calendar myCal = Calendar.getInstance();
        final Calendar theirCal = Calendar.getInstance();
        myCal.setTime(time);
        return myCal.get(Calendar.YEAR) == theirCal.get(Calendar.YEAR)
                && myCal.get(Calendar.DAY_OF_YEAR) == theirCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads id, content, type name, originator, time in milliseconds, correlationId, state name
     * and error code in that order; attachment fields are not stored but rebuilt from content.
     */
    @Override
    public void unpersist(DataInputStream stream) throws IOException {
        this.id = stream.readInt();
        this.content = stream.readUTF();
        this.type = MessageType.valueOf(stream.readUTF());
        this.originator = stream.readInt();
        this.time = new Date(stream.readLong());
        this.correlationId = stream.readLong();
        this.messageState = SendStatus.valueOf(stream.readUTF());
        this.errorCode = stream.readInt();
        parseAttachments();
    }

    public void setError(int errorCode) {
        messageState = SendStatus.ERROR;
        this.errorCode = errorCode;
    }
}
