/*
 * Holds one alert triggering event: its identity, message, timing and a map from each TriggerPhase
 * to the time it was last entered. Instances are either built directly or made empty by
 * EMPTY_ELEMENT_CREATOR and then filled by unpersist, which reads fields in a fixed order. update
 * refreshes the content from an Alert. changeState moves the event through phases, counts entries
 * into TRIGGERING and notifies an optional listener. Equality and hashing cover only the identity
 * and content fields, never the phase data.
 */
package app.alert3;

import ch.welvemex.mobile.domain.TriggerableAlert;
import connection.EntityListReader;
import connection.Persistence;
import connection.Unpersistable;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerEvent implements Unpersistable {
	public static final EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
		// Returns an instance with null, zero and false fields, which unpersist then overwrites.
		@Override public TriggerEvent create() {
			return new TriggerEvent(null, null, 0L, null, false);
		}
	};

	/**
	 * The message tied to this trigger.
	 */
	private String formattedMessage = "";
	public String getFormattedMessage() {
		return formattedMessage;
	}

	private String guid;
	public String getGuid() {
		// A null guid is reported as the empty string.
		return guid != null ? guid : "";
	}

	private String message;
	public String getMessage() {
		return message;
	}

	private TriggerableAlert alert;
	public TriggerableAlert getAlert() {
		return alert;
	}

	private long timestamp;
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The constructor puts every phase in this map. A value of 0 means the phase was not reached
	 * yet, or was reset. STARTED holds the event timestamp, and other phases get
	 * Timing2.nanoTime() when entered.
	 */
	private final Map<TriggerPhase, Long> triggerStateHistory;
	public Map getTriggerStateHistory() {
		return triggerStateHistory;
	}
	private TriggerPhase triggerState;
	public TriggerPhase getTriggerState() {
		return triggerState;
	}

	private int triggerTries;
	public int getTriggerTries() {
		return triggerTries;
	}

	private Date time;
	private Date createdAt;
	private boolean successful;
	private List attachments;

	@Persistence.Persisted private EventListener triggerStateListener;

	public TriggerEvent(
		String guid,
		TriggerableAlert alert,
		long timestamp,
		Date time,
		boolean successful
	) {
		// Uses an empty message, an empty formatted message and a new empty attachment list.
		this(guid, alert, timestamp, time, "", successful, new ArrayList(), "");
	}

	public TriggerEvent(
		String guid,
		TriggerableAlert alert,
		long timestamp,
		Date time,
		String message,
		boolean successful,
		List attachments,
		String formattedMessage
	) {
		this.guid = guid;
		this.alert = alert;
		this.timestamp = timestamp;
		this.triggerStateHistory = new HashMap<TriggerPhase, Long>();
		// Seeding every phase with 0 makes a lookup for any phase return a value rather than null.
		for (TriggerPhase triggerPhase : TriggerPhase.values()) {
			triggerStateHistory.put(triggerPhase, 0L);
		}
		triggerStateHistory.put(TriggerPhase.STARTED, timestamp);
		this.time = time;
		this.message = message;
		// createdAt is the construction moment and takes part in equals and hashCode.
		this.createdAt = Timing2.currentDate();
		this.successful = successful;
		this.attachments = attachments;
		this.formattedMessage = formattedMessage;
	}

	public void changeState(TriggerPhase triggerState, String guid) {
		// The change is computed before the field is overwritten. Re-entering the current phase
		// therefore neither counts a try nor fires the listener, but it still refreshes that
		// phase's time and the guid. Example: TRIGGERING, TRIGGERING, LOCALIZATION, TRIGGERING
		// gives triggerTries 2.
		boolean stateChanged = this.triggerState != triggerState;
		if (!StringUtils.isNullOrEmpty(guid)) {
			//after the valid guid has arrived it may not be overdate with "" or null
			this.guid = guid;
		}
		if (stateChanged && triggerState == TriggerPhase.TRIGGERING) {
			++triggerTries;
		}
		this.triggerState = triggerState;
		this.triggerStateHistory.put(triggerState, Timing2.nanoTime());
		//restart the triggering state
		if (triggerState == TriggerPhase.LOCALIZATION) {
			// Clearing the TRIGGERING time lets a later retry record a fresh start.
			this.triggerStateHistory.put(TriggerPhase.TRIGGERING, 0L);
		}
		// successful follows the latest phase: it is true only while in TRIGGERED and turns false
		// on any later phase.
		successful = (triggerState == TriggerPhase.TRIGGERED);
		if (stateChanged && triggerStateListener != null) {
			// The listener runs after all fields are updated, so it observes the new state.
			triggerStateListener.onEvent(triggerState);
		}
	}

	public void setTriggerStateListener(EventListener triggerStateListener) {
		this.triggerStateListener = triggerStateListener;
	}

	/**
	 * Uses the same fields as equals. changeState therefore never alters the hash, while update
	 * and unpersist can.
	 */
	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alert == null) ? 0 : alert.hashCode());
		result = prime * result + ((createdAt == null) ? 0 : createdAt.hashCode());
		result = prime * result + ((guid == null) ? 0 : guid.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + (successful ? 1231 : 1237);
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TriggerEvent other = (TriggerEvent) obj;
		if (alert == null) {
			if (other.alert != null)
				return false;
		} else if (!alert.equals(other.alert))
			return false;
		if (createdAt == null) {
			if (other.createdAt != null)
				return false;
		} else if (!createdAt.equals(other.createdAt))
			return false;
		if (guid == null) {
			if (other.guid != null)
				return false;
		} else if (!guid.equals(other.guid))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (successful != other.successful)
			return false;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		if (timestamp != other.timestamp)
			return false;
		return true;
	}

	public boolean isSuccessful() {
		return successful;
	}

	@Override public void unpersist(DataInputStream is) throws IOException {
		// The stream must hold guid, alert in its own format, timestamp, time, message, createdAt
		// and successful, in that order. Fields not read here keep their current values.
		guid = is.readUTF();
		alert = (TriggerableAlert) TriggerableAlert.EMPTY_ELEMENT_CREATOR.create();
		alert.unpersist(is);
		timestamp = is.readLong();
		time = new Date(is.readLong());
		message = is.readUTF();
		createdAt = new Date(is.readLong());
		successful = is.readBoolean();
	}

	public List getAttachments() {
		return attachments;
	}

	public void update(final Alert onAlert) {
		// STARTED is reset to the new timestamp, so the phase history follows the latest alert
		// data.
		this.timestamp = onAlert.getTimestamp();
		this.triggerStateHistory.put(TriggerPhase.STARTED, timestamp);
		this.message = onAlert.getText();
		this.time = new Date(onAlert.getTimestamp());
		this.alert.update(onAlert);
		this.formattedMessage = onAlert.getFormattedMessage();
	}

	@Override public String toString() {
		return alert.getDescription() + "\n" + TextTruncator.truncate(getMessage());
	}
}
