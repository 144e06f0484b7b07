/*
 * Holds one ongoing alert: subject and detail texts, the actions a user may take, alarm look and
 * behaviour, an optional location, attachments and extra key-value info. merge applies an update
 * to an existing instance but keeps its process id, location, attachments, chat flag and priority.
 * persist and unpersist handle the fields in one fixed order. unpersist reads the later groups
 * under try, so a stream that ends early still loads with defaults. getStableId hands out an id
 * from a process-wide counter that is never stored.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ContinuingAlert implements Persistable {

    /**
     * Marker for "no image". NO_ALERT_ID shares this value, and the default constructor uses the
     * same number as its alarm id.
     */
    public static final int NO_IMAGE_ID = -4234534;
    public static final int NO_ALERT_ID = NO_IMAGE_ID;

    /**
     * Shared by all instances. The atomic counter gives distinct values across threads and
     * restarts at 1 each time the process starts.
     */
    private static final AtomicLong nextStableId = new AtomicLong(1);
    /**
     * Supplies blank instances to helpers such as PersistanceUtilities.unpersistList, which then
     * call unpersist on them.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<ContinuingAlert> EMPTPY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<ContinuingAlert>() {
        @Override
        public ContinuingAlert createEmptyPersistable() {
            return new ContinuingAlert();
        }
    };

    private String processID;
    private List<ContinuingAlertAction> possibleActions;

    private Date lastUpdated;

    private String subject;
    private String detail;
    private int imageID;
    private ContinuingAlarmAction alarmAction;
    private AlarmBehaviour alarmBehaviour;
    private String alarmColor;
    private int alarmId;
    private int priority;

    private boolean hasLocation;
    private double latitude;
    private double longitude;

    private Map<String, String> additionalInfo;

    private String formattedDetail;
    private String triggeredBy;

    private List<Attachment> attachments;

    private boolean isAlarmChatEnabled;

    /**
     * Lazily assigned id, not persisted
     */
    @PersistanceManager.JsonIgnore
    private long stableId = 0;

    /**
     * Attachments and triggeredBy stay null. persist and hasAttachments therefore need
     * setAttachments or unpersist to run first.
     */
    public ContinuingAlert() {
        processID = "";
        possibleActions = new ArrayList<>();
        lastUpdated = Timing.getNow();
        subject = "";
        detail = "";
        imageID = NO_IMAGE_ID;
        alarmAction = ContinuingAlarmAction.ALERT;
        alarmBehaviour = AlarmBehaviour.NORMAL;
        alarmColor = "";
        alarmId = -4234534;
        additionalInfo = new HashMap<>();
        formattedDetail = "";
    }

    /**
     * Leaves additionalInfo, formattedDetail, attachments and triggeredBy null; attachments and
     * formattedDetail must be set before persist is called.
     */
    public ContinuingAlert(String processID, List<ContinuingAlertAction> possibleActions, Date lastUpdated,
                           String subject, String detail, int imageID, ContinuingAlarmAction alarmAction,
                           AlarmBehaviour alarmBehaviour, String alarmColor, int alarmId) {
        this.processID = processID;
        this.possibleActions = possibleActions;
        this.lastUpdated = lastUpdated;
        this.subject = subject;
        this.detail = detail;
        this.imageID = imageID;
        this.alarmAction = alarmAction;
        this.alarmBehaviour = alarmBehaviour;
        this.alarmColor = alarmColor;
        this.alarmId = alarmId;
    }

    /**
     * Takes over the update information of the given alert
     *
     * @param updateInfo
     */
    public void merge(ContinuingAlert updateInfo) {
        // Assigns the update's list and map references instead of copying them, so later changes
        // to updateInfo's collections show here too. Process id, location, attachments, chat flag,
        // priority and stable id keep their current values.
        this.possibleActions = updateInfo.possibleActions;
        this.lastUpdated = updateInfo.lastUpdated;
        this.subject = updateInfo.subject;
        this.detail = updateInfo.detail;
        this.imageID = updateInfo.imageID;
        this.alarmAction = updateInfo.alarmAction;
        this.alarmBehaviour = updateInfo.alarmBehaviour;
        this.alarmColor = updateInfo.alarmColor;
        this.alarmId = updateInfo.alarmId;
        this.additionalInfo = updateInfo.additionalInfo;
        this.formattedDetail = updateInfo.getFormattedDetail();
        this.triggeredBy = updateInfo.getTriggeredBy();
    }

    @Override
    public void persist(DataOutputStream dos) throws IOException {
        // The order must match unpersist, which reads every field written here. New fields have
        // to go after the formatted detail.
        dos.writeUTF(processID);
        PersistanceUtilities.persistList(dos, possibleActions);
        dos.writeLong(lastUpdated.getTime());
        dos.writeUTF(subject);
        dos.writeUTF(detail);
        dos.writeInt(imageID);
        dos.writeUTF(alarmAction.name());
        dos.writeUTF(alarmBehaviour.name());
        dos.writeUTF(alarmColor);
        dos.writeInt(alarmId);
        dos.writeBoolean(hasLocation);
        // Coordinates are written as strings; Double.toString output parses back to the same
        // double in unpersist.
        dos.writeUTF(Double.toString(latitude));
        dos.writeUTF(Double.toString(longitude));
        dos.writeBoolean(isAlarmChatEnabled);
        // The count goes first, so unpersist knows how many attachments to read.
        dos.writeInt(attachments.size());
        for (Attachment attachment : attachments) {
            attachment.persist(dos);
        }
        try {
            // A failure while writing in-house locations is swallowed, and the remaining fields
            // are still written.
            Attachment.persistInHouseLocation(attachments, dos);
        } catch (Exception e) {
        }
        dos.writeInt(priority);
        PersistanceUtilities.persistMap(dos, this.additionalInfo);
        dos.writeUTF(formattedDetail);
    }

    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        this.processID = dis.readUTF();
        this.possibleActions = PersistanceUtilities.unpersistList(dis, ContinuingAlertAction.EMPTPY_ELEMENT_CREATOR);
        this.lastUpdated = new Date(dis.readLong());
        this.subject = dis.readUTF();
        this.detail = dis.readUTF();
        this.imageID = dis.readInt();
        this.alarmAction = ContinuingAlarmAction.valueOf(dis.readUTF());
        this.alarmBehaviour = AlarmBehaviour.valueOf(dis.readUTF());
        this.alarmColor = dis.readUTF();
        this.alarmId = dis.readInt();
        // From here on each group is read under try, so a stream that ends early or holds bad data
        // gives that group a default instead of failing the whole load.
        try {
            this.hasLocation = dis.readBoolean();
            this.latitude = Double.parseDouble(dis.readUTF());
            this.longitude = Double.parseDouble(dis.readUTF());
        } catch (Exception e) {
            // A failure after hasLocation was read still resets it to false, so a half-read
            // location is never reported.
            this.hasLocation = false;
        }
        try {
            this.isAlarmChatEnabled = dis.readBoolean();
        } catch (Exception e) {
            this.isAlarmChatEnabled = false;
        }
        try {
            this.attachments = new ArrayList<>();
            int attachmentsSize = dis.readInt();
            for (int i = 0; i < attachmentsSize; i++) {
                Attachment attachment = Attachment.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
                attachment.unpersist(dis);
                attachments.add(attachment);
            }
        } catch (Exception e) {
            // If any attachment fails to read, the list is reset to empty instead of keeping the
            // ones already read.
            this.attachments = new ArrayList<>();
        }
        try {
            Attachment.unPersistInHouseLocation(attachments, dis);
        } catch (Exception e) {
        }
        // If this group fails, priority, additionalInfo and formattedDetail keep their earlier
        // values, which for a blank instance are the constructor defaults.
        try {
            this.priority = dis.readInt();
            this.additionalInfo = PersistanceUtilities.unpersistMap(dis, null, null);
            this.formattedDetail = dis.readUTF();
        } catch (Exception e) {
        }
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAlarmChatEnabled(boolean enabled) {
        this.isAlarmChatEnabled = enabled;
    }

    public boolean isAlarmChatEnabled() {
        return this.isAlarmChatEnabled;
    }

    public List<Attachment> getAttachments() {
        return this.attachments;
    }

    /**
     * Sets hasLocation to true. Apart from unpersist, no method here sets it back to false.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasLocation = true;
    }

    public boolean hasLocation() {
        return this.hasLocation;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public boolean hasAttachments() {
        return !this.attachments.isEmpty();
    }

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public List<ContinuingAlertAction> getPossibleActions() {
        return possibleActions;
    }

    public void setPossibleActions(List<ContinuingAlertAction> possibleActions) {
        this.possibleActions = possibleActions;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public ContinuingAlarmAction getAlarmAction() {
        return alarmAction;
    }

    public AlarmBehaviour getAlarmBehaviour() {
        return alarmBehaviour;
    }

    public void setAlarmAction(ContinuingAlarmAction alarmAction) {
        this.alarmAction = alarmAction;
    }

    public void setAlarmBehaviour(AlarmBehaviour alarmBehaviour) {
        this.alarmBehaviour = alarmBehaviour;
    }

    public String getAlarmColor() {
        return alarmColor;
    }

    public void setAlarmColor(String alarmColor) {
        this.alarmColor = alarmColor;
    }

    public void setAlarmID(int alarmID) {
        this.alarmId = alarmID;
    }

    public int getAlarmID() {
        return alarmId;
    }

    /**
     * Assigned from the shared counter on the first call and fixed after that; it is not
     * persisted, so a reloaded alert receives a new value.
     */
    public long getStableId() {
        if (stableId <= 0) {
            this.stableId = nextStableId.getAndIncrement();
        }
        return stableId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Map<String, String> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getFormattedDetail() {
        return formattedDetail;
    }

    public void setFormattedDetail(String formattedDetail) {
        this.formattedDetail = formattedDetail;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }
}
