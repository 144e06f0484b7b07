/*
 * Holds an alert the device raised itself and tracks it until the server reports back: the alert,
 * its timestamps, message texts, attachments and a progress state. setTriggerState moves the alert
 * through TriggerState values, stamps each state in a history map, counts entries into TRIGGERING,
 * derives the success flag, and tells an optional listener only when the state actually changes.
 * merge overwrites timing and text from an IncommingAlert. persist and unpersist write and read
 * the same fields in the same fixed order; trigger state, try count, listener and every history
 * entry except STARTED are not stored and start fresh after unpersist.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A triggered alert, that has not yet ben processes by the server.
 */
public class SelfTriggeredAlert implements Persistable {

    /**
     * Supplies blank instances for reading from a stream: no guid, alert or time, timestamp 0,
     * success false, empty message texts and an empty attachment list; unpersist then fills the
     * fields.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<SelfTriggeredAlert> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<SelfTriggeredAlert>() {

        @Override
        public SelfTriggeredAlert createEmptyPersistable() {
            return new SelfTriggeredAlert(null, null, 0L, null, false);
        }
    };
    /**
     * Server identifier; it may stay null, which getGuid reports as an empty string.
     */
    private String guid;
    private TriggerableAlert alert;
    private long timestamp;
    /**
     * Millis at which each TriggerState was last entered; every state is present, with 0 for a
     * state not reached or reset.
     */
    private final Map<TriggerState, Long> triggerStateHistory;
    private Date time;
    /**
     * The title of the alert.
     */
    private String message;
    /**
     * The title of the alert with the substituted fields.
     */
    private String formattedMessage = "";
    private Date createdAt;
    private boolean successful;
    private List<Attachment> attachments;
    /**
     * Optional callback for state changes; it is not among the fields written by persist.
     */
    @PersistanceManager.JsonIgnore
    private ITriggerStateListener triggerStateListener;
    private TriggerState triggerState;
    /**
     * Counts switches into TRIGGERING; setting TRIGGERING again without another state in between
     * does not count.
     */
    private int triggerTries;


    /**
     * @param guid       - null, if not present.
     * @param successful - whether this alert was successfully processed by the server.
     */
    public SelfTriggeredAlert(final String guid, final TriggerableAlert alert, final long timestamp, final Date time, final String message, final boolean successful, final List<Attachment> attachments, String formattedMessage) {
        super();
        this.guid = guid;
        this.alert = alert;
        this.timestamp = timestamp;

        // Seeds every state with 0 so lookups in the history never yield null; STARTED then takes
        // the alert timestamp.
        triggerStateHistory = new HashMap<>();
        for (final TriggerState state : TriggerState.values()) {
            triggerStateHistory.put(state, 0L);
        }
        triggerStateHistory.put(TriggerState.STARTED, timestamp);

        this.time = time;
        this.message = message;
        // The creation moment is taken from the clock here rather than passed in; unpersist later
        // replaces it with the stored value.
        createdAt = Timing.getNow();
        this.successful = successful;
        this.attachments = attachments;
        this.formattedMessage = formattedMessage;
    }

    /**
     * @param guid       - null, if not present.
     * @param successful - whether this alert was successfully processed by the server.
     */
    public SelfTriggeredAlert(final String guid, final TriggerableAlert alert, final long timestamp, final Date time, final boolean successful) {
        // Shorthand with empty message texts and a new, empty, mutable attachment list.
        this(guid, alert, timestamp, time, "", successful, new ArrayList<Attachment>(), "");
    }

    /**
     * Update the content (message, timestamps, ...) of this alert with that from the {@link IncommingAlert}.
     */
    public void merge(final IncommingAlert alert) {

        // Replaces timing and text from the incoming alert and keeps STARTED in the history in
        // step with the new timestamp; guid, createdAt, attachments and the success flag are left
        // as they are.
        timestamp = alert.getTimestamp();
        triggerStateHistory.put(TriggerState.STARTED, timestamp);
        message = alert.getMessage();
        // time is built from the same incoming timestamp, so time and timestamp agree after a
        // merge.
        time = new Date(alert.getTimestamp());
        // Requires this.alert to be non-null; the wrapped alert applies the incoming data itself.
        this.alert.update(alert);
        formattedMessage = alert.getFormattedMessage();
    }

    @Override
    public String toString() {
        // The message is cut by TextUtilities.getShortenedMessage to its first line, at most 20
        // characters, with "..." when anything was dropped; e.g. "Fire in hall\nroom 3" becomes
        // "Fire in hall...". Alert and message must be non-null.
        return alert.getDescription() + "\n" + TextUtilities.getShortenedMessage(getMessage());
    }

    public TriggerableAlert getAlert() {
        return alert;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Date getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getFormattedMessage() {
        return formattedMessage;
    }

    /**
     * @return time in format hh:mm
     */
    public String getAtTimeString() {
        // Uses the default time zone and 24-hour clock with zero padding, e.g. 9:05 gives "09:05"
        // and 14:30 gives "14:30"; time must be non-null.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int min = cal.get(Calendar.MINUTE);
        return ((hour < 10 ? "0" : "") + hour) + ":" + ((min < 10 ? "0" : "") + min);
    }

    public String getGuid() {
        // Never returns null; a missing guid comes back as an empty string.
        return guid == null ? "" : guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public void persist(final DataOutputStream out) throws IOException {
        // The field order here must match unpersist exactly; attachments go out as a count
        // followed by each entry. guid, message and formattedMessage must be non-null, because
        // writeUTF cannot write null.
        out.writeUTF(guid);
        alert.persist(out);
        out.writeLong(timestamp);
        out.writeLong(time.getTime());
        out.writeUTF(message);
        out.writeLong(createdAt.getTime());
        out.writeBoolean(successful);
        out.writeInt(attachments.size());
        for (final Attachment a : attachments) {
            a.persist(out);
        }
        out.writeUTF(formattedMessage);
    }

    @Override
    public void unpersist(final DataInputStream in) throws IOException {
        guid = in.readUTF();
        // A fresh alert from TriggerableAlert's empty creator reads its own fields from the stream
        // at the point where persist wrote them.
        alert = (TriggerableAlert) TriggerableAlert.EMPTY_ELEMENT_CREATOR.create();
        alert.unpersist(in);
        timestamp = in.readLong();
        // Only STARTED is restored in the history, from the timestamp just read; the other states
        // keep what the constructor seeded.
        triggerStateHistory.put(TriggerState.STARTED, timestamp);
        time = new Date(in.readLong());
        message = in.readUTF();
        createdAt = new Date(in.readLong());
        successful = in.readBoolean();
        // Reads the count-prefixed attachment list that persist wrote.
        attachments = PersistanceUtilities.unpersistList(in, Attachment.EMPTY_ELEMENT_CREATOR);
        formattedMessage = in.readUTF();
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals (alert, createdAt, guid, message, successful, time,
        // timestamp), so trigger state, history, tries, attachments and formattedMessage affect
        // neither hashing nor equality. The boolean uses 1231/1237 and the long is folded
        // high-into-low as Long.hashCode does.
        final int prime = 31;
        int result = 1;
        result = prime * result + (alert == null ? 0 : alert.hashCode());
        result = prime * result + (createdAt == null ? 0 : createdAt.hashCode());
        result = prime * result + (guid == null ? 0 : guid.hashCode());
        result = prime * result + (message == null ? 0 : message.hashCode());
        result = prime * result + (successful ? 1231 : 1237);
        result = prime * result + (time == null ? 0 : time.hashCode());
        result = prime * result + (int) (timestamp ^ timestamp >>> 32);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SelfTriggeredAlert other = (SelfTriggeredAlert) obj;
        if (alert == null) {
            if (other.alert != null) {
                return false;
            }
        } else if (!alert.equals(other.alert)) {
            return false;
        }
        if (createdAt == null) {
            if (other.createdAt != null) {
                return false;
            }
        } else if (!createdAt.equals(other.createdAt)) {
            return false;
        }
        if (guid == null) {
            if (other.guid != null) {
                return false;
            }
        } else if (!guid.equals(other.guid)) {
            return false;
        }
        if (message == null) {
            if (other.message != null) {
                return false;
            }
        } else if (!message.equals(other.message)) {
            return false;
        }
        if (successful != other.successful) {
            return false;
        }
        if (time == null) {
            if (other.time != null) {
                return false;
            }
        } else if (!time.equals(other.time)) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        return true;
    }

    public boolean wasSuccessful() {
        return this.successful;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setTriggerState(final TriggerState triggerState, final String guid) {
        // A change is judged against the previous state; only a change into TRIGGERING raises the
        // try count.
        final boolean triggerStateChanged = this.triggerState != triggerState;
        if (triggerStateChanged) {
            if (triggerState == TriggerState.TRIGGERING) {
                this.triggerTries++;
            }
        }
        this.triggerState = triggerState;
        // The history is stamped with the current time on every call, even when the state is
        // unchanged.
        triggerStateHistory.put(triggerState, Timing.currentMillisSinceJanuary1970());
        if (triggerState == TriggerState.LOCALIZATION) {
            // Entering LOCALIZATION sets the TRIGGERING timestamp back to 0, the value used for a
            // state not reached.
            triggerStateHistory.put(TriggerState.TRIGGERING, 0L);
        }
        // Success follows the state on every call: only TRIGGERED sets it, so TRIGGERED_BY_SERVER
        // or any other state clears it.
        this.successful = triggerState == TriggerState.TRIGGERED;
        // A null or empty guid leaves the stored one unchanged.
        if (!StringUtilities.isNullOrEmpty(guid)) {
            this.guid = guid;
        }
        // The listener runs last, after all fields reflect the new state, and only on an actual
        // change.
        if (triggerStateChanged && triggerStateListener != null) {
            triggerStateListener.onTriggerStateChanged(triggerState);
        }
    }

    public TriggerState getTriggerState() {
        return triggerState;
    }

    public void setTriggerStateListener(final ITriggerStateListener triggerStateListener) {
        this.triggerStateListener = triggerStateListener;
    }

    /**
     * Returns the live map, so changes by callers alter this alert's history.
     */
    public Map<TriggerState, Long> getTriggerStateHistory() {
        return triggerStateHistory;
    }

    public int getTriggerTries() {
        return triggerTries;
    }
}
