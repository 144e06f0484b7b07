/*
 * Holds one alert entry for a list, filled by the constructors and setters or read back from a
 * DataInputStream in unpersist, and exposes it through the AlertListItem getters. unpersist reads
 * a fixed run of fields, then optional trailing sections (location, chat flag, attachments,
 * in-house location), each wrapped so a failed read leaves a default instead of throwing. copyFrom
 * overwrites content fields from another instance but keeps this one's processID, location, chat
 * flag, priority, attachments and stable id. getStableId lazily draws an id from a counter shared
 * by all instances.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.diagnostics.Timing2;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import connection.EntityListReader;
import connection.Persistence;
import connection.Unpersistable;

public class Alarm implements Unpersistable, AlertListItem {

    /**
     * Shared by every instance; getAndIncrement gives each caller a distinct value starting at 1,
     * so assigned ids are always above zero.
     */
    private static final AtomicLong nextStableId = new AtomicLong(1);

    /**
     * Hands out blank instances, in the same way as the AlarmSettings factory that unpersist
     * passes to EntityListReader.readList.
     */
    public static final EntityListReader.ObjectFactory EMPTPY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {

        @Override
        public Alarm create() {
            return new Alarm();
        }
    };

    private int alarmId;

    private String alarmColor;

    private String triggeredBy;

    private String processID;

    private AlarmAction alarmAction;

    private AlarmBehaviour alarmBehaviour;

    private Date lastUpdated;

    private String subject;

    private String formattedDetail;

    private Map<String, String> additionalInfo;

    private int priority;

    private List<AlarmSettings> possibleActions;

    private String detail;

    private int imageID;

    private List<ch.welvemex.mobile.domain.Attachment> attachments;

    private double latitude;

    private double longitude;

    /**
     * Set to true only by setLocation, and read from the stream in unpersist; latitude and
     * longitude carry meaning only while this is true.
     */
    private boolean hasLocation;

    private boolean isAlarmChatEnabled;

    /**
     * Zero means no id yet; getStableId fills it on first use.
     */
    @Persistence.Persisted
    private long stableId = 0;

    /**
     * Gives strings, lists, the map and both enums non-null defaults; attachments and triggeredBy
     * stay null until set.
     */
    public Alarm() {
        this.processID = "";
        this.possibleActions = new ArrayList<>();
        this.lastUpdated = Timing2.currentDate();
        this.subject = "";
        this.detail = "";
        this.imageID = -4234534;
        this.alarmAction = AlarmAction.ALERT;
        this.alarmBehaviour = AlarmBehaviour.NORMAL;
        this.alarmColor = "";
        this.alarmId = -4234534;
        this.additionalInfo = new HashMap<>();
        this.formattedDetail = "";
    }

    /**
     * Stores every argument as given, list reference included; unlike the no-arg constructor it
     * leaves additionalInfo and formattedDetail null.
     */
    public Alarm(String processID, List possibleActions, Date lastUpdated, String subject, String detail, int imgID, AlarmAction alarmAction, AlarmBehaviour alarmBehavior, String alarmColor, int alarmId) {
        this.processID = processID;
        this.possibleActions = possibleActions;
        this.lastUpdated = lastUpdated;
        this.subject = subject;
        this.detail = detail;
        this.imageID = imgID;
        this.alarmAction = alarmAction;
        this.alarmBehaviour = alarmBehavior;
        this.alarmColor = alarmColor;
        this.alarmId = alarmId;
    }

    public void setAlarmBehaviour(AlarmBehaviour alarmBehaviour) {
        this.alarmBehaviour = alarmBehaviour;
    }

    public void setAlarmChatEnabled(boolean isAlarmChatEnabled) {
        this.isAlarmChatEnabled = isAlarmChatEnabled;
    }

    public void setAlarmColor(String alarmColor) {
        this.alarmColor = alarmColor;
    }

    public void setImageID(int imgID) {
        this.imageID = imgID;
    }

    public void setAttachments(List attachments) {
        this.attachments = attachments;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFormattedDetail(String formattedDetail) {
        this.formattedDetail = formattedDetail;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Apart from unpersist, nothing sets hasLocation back to false once a location is given here.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasLocation = true;
    }

    public void setPossibleActions(List possibleActions) {
        this.possibleActions = possibleActions;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    @Override
    public String getText() {
        return detail;
    }

    /**
     * An alarm counts as editable exactly when it has a location.
     */
    @Override
    public boolean isEditable() {
        return hasLocation;
    }

    /**
     * Returns triggeredBy, while getId and getProcessID return processID.
     */
    @Override
    public String getProcessId() {
        return triggeredBy;
    }

    /**
     * The first call draws from the shared counter and later calls return the same value, for
     * example: the first alarm asked gets 1, the second gets 2, and asking the first again still
     * gives 1.
     */
    @Override
    public long getStableId() {
        if (stableId <= 0) {
            stableId = nextStableId.getAndIncrement();
        }
        return stableId;
    }

    @Override
    public String getId() {
        return processID;
    }

    @Override
    public String getTitle() {
        return subject;
    }

    @Override
    public int getImageId() {
        return imageID;
    }

    /**
     * Returns false while attachments is unset. Both constructors leave it null until
     * setAttachments or unpersist runs.
     */
    @Override
    public boolean hasSubItems() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public String getColor2() {
        return alarmColor;
    }

    @Override
    public Date getDate() {
        return lastUpdated;
    }

    public Map getAdditionalInfo() {
        return additionalInfo;
    }

    public AlarmAction getAlarmAction() {
        return alarmAction;
    }

    public AlarmBehaviour getAlarmBehaviour() {
        return alarmBehaviour;
    }

    public List getAttachments() {
        return attachments;
    }

    public String getFormattedDetail() {
        return formattedDetail;
    }

    public Date getLastUpdatedAt() {
        return lastUpdated;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List getPossibleActions() {
        return possibleActions;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Fields must come in exactly this order: processID, action list, timestamp in milliseconds,
     * subject, detail, image id, action name, behaviour name, color, alarm id. An action or
     * behaviour name unknown to its enum makes valueOf throw.
     */
    @Override
    public void unpersist(DataInputStream stream) throws IOException {
        this.processID = stream.readUTF();
        this.possibleActions = EntityListReader.readList(stream, AlarmSettings.EMPTPY_ELEMENT_CREATOR);
        this.lastUpdated = new Date(stream.readLong());
        this.subject = stream.readUTF();
        this.detail = stream.readUTF();
        this.imageID = stream.readInt();
        this.alarmAction = AlarmAction.valueOf(stream.readUTF());
        this.alarmBehaviour = AlarmBehaviour.valueOf(stream.readUTF());
        this.alarmColor = stream.readUTF();
        this.alarmId = stream.readInt();
        // If the stream ends or a coordinate does not parse, hasLocation falls back to false; a
        // latitude parsed before a failing longitude keeps its new value.
        try {
            this.hasLocation = stream.readBoolean();
            this.latitude = Double.parseDouble(stream.readUTF());
            this.longitude = Double.parseDouble(stream.readUTF());
        } catch (final Exception ex) {
            this.hasLocation = false;
        }
        try {
            this.isAlarmChatEnabled = stream.readBoolean();
        } catch (final Exception ex) {
            this.isAlarmChatEnabled = false;
        }
        // attachments is replaced by a fresh list before reading, and any failure mid-loop
        // discards the partly filled list for an empty one, so after unpersist it is never null.
        try {
            attachments = new ArrayList<>();
            final int count = stream.readInt();
            for (int i = 0; i < count; i++) {
                final ch.welvemex.mobile.domain.Attachment attachment = ch.welvemex.mobile.domain.Attachment.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
                attachment.unpersist(stream);
                attachments.add(attachment);
            }
        } catch (final Exception ex) {
            attachments = new ArrayList<>();
        }
        // Any failure while reading the in-house location data is swallowed, so a stream that ends
        // early still yields a usable alarm.
        try {
            ch.welvemex.mobile.domain.Attachment.unPersistInHouseLocation(attachments, stream);
        } catch (final Exception ex) {
            // ignore
        }
    }

    public String getProcessID() {
        return processID;
    }

    public boolean isAlarmChatEnabled() {
        return isAlarmChatEnabled;
    }

    public void copyFrom(Alarm alarm) {
        possibleActions = alarm.possibleActions;
        lastUpdated = alarm.lastUpdated;
        subject = alarm.subject;
        detail = alarm.detail;
        imageID = alarm.imageID;
        alarmAction = alarm.alarmAction;
        alarmBehaviour = alarm.alarmBehaviour;
        alarmColor = alarm.alarmColor;
        alarmId = alarm.alarmId;
        additionalInfo = alarm.additionalInfo;
        formattedDetail = alarm.getFormattedDetail();
        // getProcessId returns the other alarm's triggeredBy, so this copies triggeredBy, not
        // processID.
        triggeredBy = alarm.getProcessId();
    }

    public void setAdditionalInfo(Map additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAlarmAction(AlarmAction alarmAction) {
        this.alarmAction = alarmAction;
    }
}
