/*
 * Describes one alert that can be started: numeric id, description, optional PIN, whether it
 * starts from a list, and an optional extra trigger kind with its value. It is built either
 * directly or as an empty placeholder that unpersist then fills from a stream.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;

import connection.EntityListReader;
import connection.Unpersistable;
import app.diagnostics.StringUtils;

public class AlertItem implements Unpersistable {

	public static final EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
		@Override
		public AlertItem create() {
			return new AlertItem(0, "");
		}
	};

	private String description;

	private int id;
	private String pin;
	private boolean startFromList;
	private TriggerKind additionalStartType;
	private String additionalStartValue;

	public AlertItem(int id, String description) {
		this.id = id;
		this.description = description;
		// Defaults: an empty PIN, so hasPin is false, and no additional trigger, with an empty
		// value.
		pin = "";
		startFromList = false;
		additionalStartType = null;
		additionalStartValue = "";
	}

	public TriggerKind getAdditionalStartType() {
		return additionalStartType;
	}

	public String getAdditionalStartValue() {
		return additionalStartValue;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getPin() {
		return pin;
	}

	public boolean isStartFromList() {
		return startFromList;
	}

	public boolean hasPin() {
		return !StringUtils.isEmpty(pin);
	}

	/**
	 * The field order must match the writer. The trigger kind and value follow only when the
	 * preceding flag is true; otherwise both keep their current values, which are null and empty
	 * on the placeholder. An unknown trigger name throws IllegalArgumentException.
	 */
	@Override
	public void unpersist(DataInputStream dis) throws IOException {
		id = dis.readInt();
		description = dis.readUTF();
		startFromList = dis.readBoolean();
		pin = dis.readUTF();
		if (dis.readBoolean()) {
			additionalStartType = TriggerKind.valueOf(dis.readUTF());
			additionalStartValue = dis.readUTF();
		}
	}

	public AlertItem(int id, String description, boolean startFromList, String pin, TriggerKind additionalStartType, String additionalStartValue) {
		super();
		this.id = id;
		this.pin = pin;
		this.startFromList = startFromList;
		this.description = description;
		this.additionalStartType = additionalStartType;
		// Only the trigger value is normalised to empty; a null pin is stored unchanged.
		this.additionalStartValue = additionalStartValue==null?"":additionalStartValue;
	}
}
