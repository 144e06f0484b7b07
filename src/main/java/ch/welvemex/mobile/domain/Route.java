/*
 * Route holds a route's id, description, optional PIN, start-from-list flag and an optional extra
 * start type and value. persist and unpersist write and read these fields in one fixed binary
 * order. EMPTY_ELEMENT_CREATOR makes a blank instance that unpersist then fills in.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Route implements Persistable {
	public static final PersistanceUtilities.EmptyPersistableCreator<Route> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<Route>() {
		@Override
		public Route createEmptyPersistable() {
			// The blank route has id 0, no PIN and no additional start type.
			return new Route(0, "");
		}
	};

	private int id;
	private String description;
	private String pin;
	private boolean startFromList;
	private RouteCheckpointType additionalStartType;
	private String additionalStartValue;

	public Route(int id, String description) {
		this.id = id;
		this.description = description;
		pin = "";
		startFromList = false;
		additionalStartType = null;
		additionalStartValue = "";
	}

	public Route(int id, String description, boolean startFromList, String pin, RouteCheckpointType additionalStartType,
			String additionalStartValue) {
		this.id = id;
		this.pin = pin;
		this.startFromList = startFromList;
		this.description = description;
		this.additionalStartType = additionalStartType;
		// A null start value is stored as "", so the getter never returns null from this
		// constructor.
		this.additionalStartValue = additionalStartValue != null ? additionalStartValue : "";
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void persist(DataOutputStream stream) throws IOException {
		stream.writeInt(id);
		stream.writeUTF(description);
		stream.writeBoolean(startFromList);
		stream.writeUTF(pin);
		// The flag goes before the optional pair so that unpersist knows whether to read it; the
		// field order here must match unpersist exactly.
		stream.writeBoolean(hasAdditionalStartType());
		if(hasAdditionalStartType()) {
			// The enum is stored by name and read back with valueOf, so renaming a
			// RouteCheckpointType constant makes older stored data throw IllegalArgumentException.
			stream.writeUTF(additionalStartType.name());
			stream.writeUTF(additionalStartValue != null ? additionalStartValue : "");
		}
	}
	
	private boolean hasAdditionalStartType() {
		return additionalStartType != null;
	}

	@Override
	public void unpersist(DataInputStream stream) throws IOException {
		id = stream.readInt();
		description = stream.readUTF();
		startFromList = stream.readBoolean();
		pin = stream.readUTF();
		// When the flag is false, the two fields keep their current values, which are null and ""
		// on a blank route.
		if(stream.readBoolean()) {
			additionalStartType = RouteCheckpointType.valueOf(stream.readUTF());
			additionalStartValue = stream.readUTF();
		}
	}

	public boolean isStartFromList() {
		return startFromList;
	}

	public boolean needsPIN() {
		return !StringUtilities.isNullOrEmpty(pin);
	}

	public boolean validPIN(String controlPin) {
		// With no PIN set this always returns false, even when controlPin is also empty.
		return needsPIN() && controlPin != null && controlPin.equals(pin);
	}

	public int getId() {
		return id;
	}

	public String getPin() {
		return pin;
	}

	public RouteCheckpointType getAdditionalStartType() {
		return additionalStartType;
	}

	public String getAdditionalStartValue() {
		return additionalStartValue;
	}
}
