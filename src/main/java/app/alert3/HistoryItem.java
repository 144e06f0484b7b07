/*
 * History entry that wraps either a self-triggered TriggerEvent or an AnsweredAlert, with the
 * isSelfTriggered flag choosing which one is present. Most accessors branch on that flag and
 * delegate to the wrapped object, so each of them reads only the side that is set. unpersist reads
 * the flag first and then lets the matching wrapped type read its own data from the same stream.
 * Stable list ids come lazily from a counter shared by all instances, and sub-items plus a parent
 * link let entries nest.
 */
package app.alert3;

import ch.welvemex.mobile.domain.TriggerableAlert;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import connection.EntityListReader;
import connection.Persistence;
import connection.Unpersistable;

public class HistoryItem implements Unpersistable, AlertListItem {

    /**
     * Shared by all instances; AtomicLong.getAndIncrement gives each call a distinct value,
     * starting from 1.
     */
    private static AtomicLong lastStableId = new AtomicLong(1);
    private boolean isSelfTriggered;
    private AnsweredAlert answered;
    private TriggerEvent selfTriggered;
    /**
     * Zero or below means no id has been assigned yet; getStableId fills it on first use.
     */
    @Persistence.Persisted
    private long stableId = 0;

    public boolean isContinuing() {

        if (isSelfTriggered)
            return selfTriggered.getAlert().isContinuingAlert();
        else
            return answered.getAlert().hasExtContinuingAlert();
    }


    /**
     * True only for answered items whose alert is local; && stops at the flag for self-triggered
     * items, so the null answered field is not read.
     */
    public boolean isAnswerRequired() {
        return !isSelfTriggered && answered.getAlert().isLocalAlert();
    }


    public boolean isSelfTriggered() {
        return isSelfTriggered;
    }

    public void setParentHistoryItem(HistoryItem historyItem) {
        this.parentHistoryItem = historyItem;
    }

    public void setSubItems(List subItems) {
        this.subItems = subItems;
    }

    public long getTimestamp() {
        if (isSelfTriggered)
            return selfTriggered.getTimestamp();
        else
            return answered.getAlert().getTimestamp();
    }

    @Override
    public String getText() {
        if (isSelfTriggered)
            return selfTriggered.getMessage();
        else
            return answered.getAlert().getText();
    }

    @Override
    public boolean isEditable() {
        if (isSelfTriggered)
            return false;
        else
            return answered.getAlert().isEditable();
    }

    @Override
    public String getProcessId() {
        if (isSelfTriggered)
            return null;
        else
            return answered.getAlert().getProcessId();
    }

    @Persistence.Persisted
    private List<AlertListItem> subItems = null;
    @Persistence.Persisted
    private HistoryItem parentHistoryItem = null;


    /**
     * Assigns an id on the first call and returns the same one afterwards. Example: if no id has
     * been handed out yet, the first item asked gets 1 and the counter moves to 2; the next new
     * item gets 2, and asking the first again still returns 1.
     */
    @Override
    public long getStableId() {
        if (stableId <= 0)
            stableId = lastStableId.getAndIncrement();
        return stableId;
    }

    @Override
    public String getId() {
        return getItemId();
    }


    /**
     * The cast picks the TriggerEvent constructor, so the blank item starts flagged as
     * self-triggered with a null event until unpersist replaces the flag and the wrapped object.
     */
    public final static EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
        @Override
        public HistoryItem create() {
            return new HistoryItem((TriggerEvent) null);
        }
    };

    /**
     * Each constructor sets the flag and nulls the other side, so the flag always names the side
     * that was passed in.
     */
    public HistoryItem(AnsweredAlert answered) {
        this.isSelfTriggered = false;
        this.answered = answered;
        this.selfTriggered = null;
    }

    public HistoryItem(TriggerEvent selfTriggered) {
        this.isSelfTriggered = true;
        this.selfTriggered = selfTriggered;
        this.answered = null;
    }


    @Override
    public String getTitle() {
        if (isSelfTriggered)
            return selfTriggered.getAlert().getDescription();
        else
            return answered.getAlert().getTitle();
    }

    @Override
    public int getImageId() {
        if (isSelfTriggered)
            return selfTriggered.getAlert().getImageID();
        else
            return answered.getAlert().getImageId();
    }

    @Override
    public boolean hasSubItems() {
        if (isSelfTriggered)
            return !selfTriggered.getAttachments().isEmpty();
        else
            return answered.getAlert().hasSubItems();
    }

    @Override
    public String getColor2() {
        if (isSelfTriggered)
            return selfTriggered.getAlert().getColor();
        else
            return answered.getAlert().getColor2();
    }

    @Override
    public Date getDate() {
        return new Date(getTimestamp());
    }

    /**
     * Creates the list on the first add, so getSubItems returns null until something has been
     * added or setSubItems was called.
     */
    public void addSubItem(AlertListItem item) {
        if (subItems == null)
            subItems = new ArrayList<AlertListItem>();
        subItems.add(item);
    }

    public AlertReaction2 getAnswerDetails() {
        if (isSelfTriggered)
            return null;//TODO darauf muss gecheckt werden
        else
            return answered.getReaction();
    }

    public AnsweredAlert getAnswered() {
        return answered;
    }

    /**
     * For a continuing alert returns the continuing process's id, otherwise the item's own id; for
     * example a self-triggered event whose alert is not continuing returns its guid.
     */
    public String getContinuingId() {
        if (isSelfTriggered)
            return selfTriggered.getAlert().isContinuingAlert() ? selfTriggered.getAlert().getContinuingProcessID() : selfTriggered.getGuid();
        else
            return answered.getAlert().hasExtContinuingAlert() ? answered.getAlert().getExtContinuingAlert().getId() : answered.getAlert().getServerGUID();
    }

    public String getAnswerCode() {
        if (isSelfTriggered)
            return null;
        else
            return answered.getExtendedResponse();
    }

    public String getSource() {
        if (isSelfTriggered)
            return selfTriggered.getFormattedMessage();
        else
            return answered.getAlert().getFormattedMessage();
    }

    public String getKey() {
        if (isSelfTriggered)
            return selfTriggered.getGuid();
        else
            return answered.getAlert().getGroupAlarmID();
    }

    public Alert getAnswerInfo() {
        return answered.getAlert();
    }

    /**
     * The null check comes before the switch because switching on a null enum throws
     * NullPointerException. Reactions that need no answer, such as AUTO or STATION, map to
     * NOT_REQUIRED; self-triggered items and any unlisted reaction give NONE.
     */
    public StatusCode getAnswerState() {
        if (isSelfTriggered)
            return StatusCode.NONE;
        if (answered.getReaction() == null)
            return StatusCode.NONE;
        switch (answered.getReaction()) {

            case ACCEPTED:
                return StatusCode.ACCEPTED;
            case REJECTED:
                return StatusCode.REJECTED;
            case USER_TIMEOUT:
                return StatusCode.TIMEOUT;
            case AUTO:
            case ABORTED:
            case STATION:
            case USER_NOTICED:
            case USER_LOGGED_OUT:
                return StatusCode.NOT_REQUIRED;
            default:
                return StatusCode.NONE;
        }
    }

    public HistoryItem getParentHistoryItem() {
        return parentHistoryItem;
    }

    /**
     * The flag is read first because it decides which wrapped type reads the bytes that follow;
     * the factory creates that object blank and its own unpersist fills it.
     */
    @Override
    public void unpersist(DataInputStream dataInputStream) throws IOException {

        this.isSelfTriggered = dataInputStream.readBoolean();

        if (isSelfTriggered) {
            selfTriggered = (TriggerEvent) TriggerEvent.EMPTY_ELEMENT_CREATOR.create();
            selfTriggered.unpersist(dataInputStream);
        } else {
            answered = (AnsweredAlert) AnsweredAlert.EMPTY_ELEMENT_CREATOR.create();
            answered.unpersist(dataInputStream);
        }

    }

    public TriggerEvent getSelfTriggered() {
        return selfTriggered;
    }

    /**
     * Same value getId returns.
     */
    public String getItemId() {
        if (isSelfTriggered)
            return selfTriggered.getGuid();
        else
            return answered.getAlert().getServerGUID();
    }

    /**
     * Builds the Date from the same timestamp as getTimestamp, so it matches getDate.
     */
    public Date getDateTime() {
        if (isSelfTriggered)
            return new Date(selfTriggered.getTimestamp());
        else
            return new Date(answered.getAlert().getTimestamp());
    }

    public List getSubItems() {
        return subItems;
    }

    public TriggerableAlert getTriggerableAlert() {
        return selfTriggered.getAlert();
    }
}
