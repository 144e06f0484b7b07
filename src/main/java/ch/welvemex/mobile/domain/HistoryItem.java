/*
 * Wraps one alert history entry, either an answered alert or a self-triggered one, and the
 * isSelfTriggered flag decides which of the two wrapped objects each accessor reads. The binary
 * format writes that flag first and then delegates to the chosen alert's own persist, and
 * unpersist reads the flag to decide which empty alert to create and fill. A stable id is handed
 * out lazily from a static counter when first requested. It is not written to the stream, so
 * reloaded items get fresh ids.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class HistoryItem implements Persistable {

    /**
     * Shared by all instances. It starts at 1, so 0 in stableId can mean "not yet assigned".
     */
    private static AtomicLong           lastStableId            = new AtomicLong(1);
    /**
     * The creator returns an item flagged as self-triggered with a null alert. Such an item is
     * only usable as the target of unpersist, which overwrites the flag and fills the matching
     * alert.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<HistoryItem> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<HistoryItem>()
    {
        @Override
        public HistoryItem createEmptyPersistable()
        {
            return new HistoryItem((SelfTriggeredAlert)null);
        }
    };


    private AnsweredAlert answered;
    private SelfTriggeredAlert selfTriggered;
    /**
     * Set by the constructors and by unpersist, and tested by every accessor. Of the two alert
     * fields, only the one it selects is read.
     */
    private boolean isSelfTriggered;

    /**
     * Excluded from JSON and also not written by persist, so every reload draws a new id.
     */
    @PersistanceManager.JsonIgnore
    private long stableId              = 0;

    public HistoryItem(AnsweredAlert answered) {
        isSelfTriggered = false;
        this.answered = answered;
        this.selfTriggered = null;
    }

    public HistoryItem(SelfTriggeredAlert selfTriggered) {
        isSelfTriggered = true;
        this.selfTriggered = selfTriggered;
        this.answered = null;
    }

    public int getIcon() {
        if (isSelfTriggered) {
            return this.selfTriggered.getAlert().getImageID();
        } else {
            return this.answered.getAlert().getImageID();
        }
    }

    public AnsweredAlert getAnsweredAlert() {
        return this.answered;
    }

    /**
     * Valid only for answered items. On a self-triggered item, answered is null and this call
     * throws NullPointerException.
     */
    public IncommingAlert getIncommingAlert() {
        return this.answered.getAlert();
    }

    public SelfTriggeredAlert getSelfTriggeredAlert() {
        return this.selfTriggered;
    }

    /**
     * Valid only for self-triggered items. On an answered item, selfTriggered is null and this
     * call throws.
     */
    public TriggerableAlert getTriggerableAlert() {
        return this.selfTriggered.getAlert();
    }

    public AlertReaction getAlertReaction() {
        if (isSelfTriggered) {
            return null;
        } else {
            return this.answered.getReaction();
        }
    }

    public boolean isLocalAlert() {
        // The && short-circuits, so answered is never dereferenced when the item is
        // self-triggered.
        return !isSelfTriggered && this.answered.getAlert().isLocalAlert();
    }

    public boolean isSelfTriggered() {
        return isSelfTriggered;
    }

    public String getTitle() {
        if (isSelfTriggered) {
            return this.selfTriggered.getAlert().getDescription();
        } else {
            return this.answered.getAlert().getSubject();
        }
    }

    public String getMessage() {
        if (isSelfTriggered) {
            return this.selfTriggered.getMessage();
        } else {
            return this.answered.getAlert().getMessage();
        }
    }

    public String getFormattedMessage() {
        if (isSelfTriggered) {
            return this.selfTriggered.getFormattedMessage();
        } else {
            return this.answered.getAlert().getFormattedMessage();
        }
    }

    public String getTriggeredBy() {
        if (isSelfTriggered) {
            return null;
        } else {
            return this.answered.getAlert().getTriggeredBy();
        }
    }

    public long getTimestamp() {
        if (isSelfTriggered) {
            return this.selfTriggered.getTimestamp();
        } else {
            return this.answered.getAlert().getTimestamp();
        }
    }

    public String getColor() {
        if (isSelfTriggered) {
            return this.selfTriggered.getAlert().getColor();
        } else {
            return this.answered.getAlert().getColor();
        }
    }

    /**
     * Self-triggered items report their guid, while answered items report the group alarm ID,
     * which getServerGUID does not use.
     */
    public String getIDForReport() {
        if (isSelfTriggered) {
            return this.selfTriggered.getGuid();
        } else {
            return this.answered.getAlert().getGroupAlarmID();
        }
    }

    public String getServerGUID() {
        if (isSelfTriggered) {
            return this.selfTriggered.getGuid();
        } else {
            return this.answered.getAlert().getServerGUID();
        }
    }

    /**
     * Maps the reaction onto the simple state. For example, USER_NOTICED gives NOT_REQUIRED,
     * USER_TIMEOUT gives TIMEOUT, and a null reaction or a self-triggered item gives NONE.
     */
    public SimpleAlertState getItemState() {
        if (isSelfTriggered) {
            return SimpleAlertState.NONE;
        } else {
            if (this.answered.getReaction() == null) {

                return SimpleAlertState.NONE;
            }

            switch (this.answered.getReaction()) {
            case ACCEPTED:
                return SimpleAlertState.ACCEPTED;
            case REJECTED:
                return SimpleAlertState.REJECTED;
            case USER_LOGGED_OUT:
            case USER_NOTICED:
            case STATION:
            case ABORTED:
            case AUTO:
                return SimpleAlertState.NOT_REQUIRED;
            case USER_TIMEOUT:
                return SimpleAlertState.TIMEOUT;
            }
        }

        // Reached when the reaction is one that the switch does not list, which yields NONE.
        return SimpleAlertState.NONE;
    }

    /**
     * For a continuing alert this returns the process ID; otherwise it returns the guid or server
     * GUID, so every alert in one continuing chain shares one value.
     */
    public String getCurrentAlertProcessID() {
        if (isSelfTriggered) {
            return this.selfTriggered.getAlert().isContinuingAlert() ? this.selfTriggered.getAlert().getContinuingProcessID() : this.selfTriggered.getGuid();
        } else {
            return this.answered.getAlert().isContinuingAlert() ? this.answered.getAlert().getExtContinuingAlert().getProcessID() : this.answered.getAlert().getServerGUID();
        }
    }

    public boolean isContinuing() {
        if (isSelfTriggered) {
            return this.selfTriggered.getAlert().isContinuingAlert();
        } else {
            return this.answered.getAlert().isContinuingAlert();
        }
    }

    /**
     * get the date to sort messages from
     */
    public Date getSortDate() {
        if (isSelfTriggered) {
            return new Date(this.selfTriggered.getTimestamp());
        } else {
            return new Date(this.answered.getAlert().getTimestamp());
        }
    }

    @Override
    public void persist(DataOutputStream stream) throws IOException
    {
        // The flag must come first, because unpersist reads it before anything else to choose the
        // branch.
        stream.writeBoolean(isSelfTriggered);
        if (isSelfTriggered) 
        {
            selfTriggered.persist(stream);
        }
        else
        {
            answered.persist(stream);
        }
    }

    @Override
    public void unpersist(DataInputStream stream) throws IOException
    {
        isSelfTriggered = stream.readBoolean();
        if (isSelfTriggered)
        {
            // Only the selected field is replaced, and the other alert field keeps whatever it
            // held before.
            selfTriggered = SelfTriggeredAlert.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
            selfTriggered.unpersist(stream);
        }
        else
        {
            answered = AnsweredAlert.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
            answered.unpersist(stream);
        }
    }
    
    /**
     * On the first call, takes the next counter value, so the first item asked gets 1 and the next
     * gets 2. Later calls return the same value.
     */
    public long getStableId()
    {
        if (stableId <=0)
        {
            stableId = lastStableId.getAndIncrement();
        }
        
        return stableId;
    }
}
