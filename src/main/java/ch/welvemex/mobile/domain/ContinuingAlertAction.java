/*
 * Holds the settings of one continuing alert action (texts, flags, a pin, alarm identifiers, an
 * alarm action and behaviour, a colour and an image) and writes them to, and reads them back from,
 * a binary data stream through the Persistable methods. persist writes thirteen values in a fixed
 * order, and unpersist reads them back in that same order into an existing instance, such as one
 * from the empty-instance creator. Because of this, the two methods must always be changed
 * together. Value equality and hashing cover the same thirteen fields, so an instance that has
 * been written and read back compares equal to the original.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Every field starts with a non-null default, so an instance made with the no-argument constructor
 * can be persisted at once without a NullPointerException.
 */
public class ContinuingAlertAction implements Persistable {

	/**
	 * Default for alarmID when no alert is chosen. It is written like any other int, so a reader
	 * gets this exact value back after a round trip.
	 */
	public static final int NO_ALERT_ID = -4234534;
	/**
	 * Default for alarmImage when no image is chosen. Compare against this constant rather than
	 * against its literal value.
	 */
	public static final int NO_IMAGE_ID = -4234534;

	// creates empty instances to be filled by unpersist
	public static final PersistanceUtilities.EmptyPersistableCreator<ContinuingAlertAction> EMPTPY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<ContinuingAlertAction>() {

		// Returns an instance holding only the field defaults, and unpersist then overwrites every
		// one of them.
		@Override
		public ContinuingAlertAction createEmptyPersistable() {
			return new ContinuingAlertAction();
		}

	};
	/**
	 * The String fields default to empty rather than null because persist passes each of them to
	 * writeUTF, which throws NullPointerException on null.
	 */
	private String title = "";
	private String predefinedMessage = "";
	private boolean prependPredefinedMessage = false;
	private boolean mayEditMessage = true;
	private String messageTemplates = "";
	private String pin = "";
	private int alarmID = NO_ALERT_ID;
	private String alarmName = "";
	/**
	 * alarmAction and alarmBehaviour are stored by their constant names. Renaming a constant in
	 * either enum therefore makes data written earlier unreadable.
	 */
	private ContinuingAlarmAction alarmAction = ContinuingAlarmAction.ALERT;
	private AlarmBehaviour alarmBehaviour = AlarmBehaviour.NORMAL;
	private String alarmColor = "";
	private int alarmImage = NO_IMAGE_ID;
	private boolean removeFromContinuingList = false;

	/**
	 * Keeps every field at its declared default. The empty-instance creator uses this constructor
	 * before unpersist fills in the values.
	 */
	public ContinuingAlertAction() {

	}

	public ContinuingAlertAction(final String title, final String predefinedMessage, final boolean prependPredefinedMessage, final boolean mayEditMessage,
			final String messageTemplates, final String pin, final int alarmID, final String alarmName, final ContinuingAlarmAction alarmAction,
			final AlarmBehaviour alarmBehaviour, final String alarmColor, final int alarmImage, final boolean removeFromContinuingList) {
		// Each argument is stored as given, without checks. Null for any String or either enum is
		// accepted here, but a later persist call will then throw NullPointerException.
		this.title = title;
		this.predefinedMessage = predefinedMessage;
		this.prependPredefinedMessage = prependPredefinedMessage;
		this.mayEditMessage = mayEditMessage;
		this.messageTemplates = messageTemplates;
		this.pin = pin;
		this.alarmID = alarmID;
		this.alarmName = alarmName;
		this.alarmAction = alarmAction;
		this.alarmBehaviour = alarmBehaviour;
		this.alarmColor = alarmColor;
		this.alarmImage = alarmImage;
		this.removeFromContinuingList = removeFromContinuingList;
	}

	@Override
	public void persist(final DataOutputStream dataOutputStream) throws IOException {
		// Each string goes out as a two-byte length followed by modified UTF-8, and writeUTF fails
		// with UTFDataFormatException above 65535 encoded bytes. Booleans take one byte and ints
		// four big-endian bytes. If an exception occurs partway, the values before it are already
		// in the stream.
		dataOutputStream.writeUTF(this.title);
		dataOutputStream.writeUTF(this.predefinedMessage);
		dataOutputStream.writeBoolean(this.prependPredefinedMessage);
		dataOutputStream.writeBoolean(this.mayEditMessage);
		dataOutputStream.writeUTF(this.messageTemplates);
		dataOutputStream.writeUTF(this.pin);
		dataOutputStream.writeInt(this.alarmID);
		dataOutputStream.writeUTF(this.alarmName);
		// Writes the enum constant's name rather than its ordinal, so reordering the enum's
		// constants keeps old data readable.
		dataOutputStream.writeUTF(this.alarmAction.name());
		dataOutputStream.writeUTF(this.alarmBehaviour.name());
		dataOutputStream.writeUTF(this.alarmColor);
		dataOutputStream.writeInt(this.alarmImage);
		dataOutputStream.writeBoolean(this.removeFromContinuingList);
	}

	@Override
	public void unpersist(final DataInputStream dataInputStream) throws IOException {
		// Values must be read in exactly the order and with the same types that persist uses, or
		// every later field is misread. Fields are assigned one at a time, so an EOFException or
		// any other failure leaves this instance partly overwritten.
		this.title = dataInputStream.readUTF();
		this.predefinedMessage = dataInputStream.readUTF();
		this.prependPredefinedMessage = dataInputStream.readBoolean();
		this.mayEditMessage = dataInputStream.readBoolean();
		this.messageTemplates = dataInputStream.readUTF();
		this.pin = dataInputStream.readUTF();
		this.alarmID = dataInputStream.readInt();
		this.alarmName = dataInputStream.readUTF();
		// valueOf throws IllegalArgumentException if the stored name matches no constant of the
		// enum. The same applies to the behaviour on the next line.
		this.alarmAction = ContinuingAlarmAction.valueOf(dataInputStream.readUTF());
		this.alarmBehaviour = AlarmBehaviour.valueOf(dataInputStream.readUTF());
		this.alarmColor = dataInputStream.readUTF();
		this.alarmImage = dataInputStream.readInt();
		this.removeFromContinuingList = dataInputStream.readBoolean();
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * @return the predefinedMessage
	 */
	public String getPredefinedMessage() {
		return this.predefinedMessage;
	}

	/**
	 * @param predefinedMessage
	 *            the predefinedMessage to set
	 */
	public void setPredefinedMessage(final String predefinedMessage) {
		this.predefinedMessage = predefinedMessage;
	}

	/**
	 * @return the prependPredefinedMessage
	 */
	public boolean isPrependPredefinedMessage() {
		return this.prependPredefinedMessage;
	}

	/**
	 * @param prependPredefinedMessage
	 *            the prependPredefinedMessage to set
	 */
	public void setPrependPredefinedMessage(final boolean prependPredefinedMessage) {
		this.prependPredefinedMessage = prependPredefinedMessage;
	}

	/**
	 * @return the mayEditMessage
	 */
	public boolean isMayEditMessage() {
		return this.mayEditMessage;
	}

	/**
	 * @param mayEditMessage
	 *            the mayEditMessage to set
	 */
	public void setMayEditMessage(final boolean mayEditMessage) {
		this.mayEditMessage = mayEditMessage;
	}

	/**
	 * @return the messageTemplates
	 */
	public String getMessageTemplates() {
		return this.messageTemplates;
	}

	/**
	 * @param messageTemplates
	 *            the messageTemplates to set
	 */
	public void setMessageTemplates(final String messageTemplates) {
		this.messageTemplates = messageTemplates;
	}

	/**
	 * @return the pin
	 */
	public String getPin() {
		return this.pin;
	}

	/**
	 * @param pin
	 *            the pin to set
	 */
	public void setPin(final String pin) {
		this.pin = pin;
	}

	/**
	 * @return the alarmID
	 */
	public int getAlarmID() {
		return this.alarmID;
	}

	/**
	 * @param alarmID
	 *            the alarmID to set
	 */
	public void setAlarmID(final int alarmID) {
		this.alarmID = alarmID;
	}

	/**
	 * @return the alarmName
	 */
	public String getAlarmName() {
		return this.alarmName;
	}

	/**
	 * @param alarmName
	 *            the alarmName to set
	 */
	public void setAlarmName(final String alarmName) {
		this.alarmName = alarmName;
	}

	/**
	 * @return the alarmAction
	 */
	public ContinuingAlarmAction getAlarmAction() {
		return this.alarmAction;
	}

	/**
	 * @param alarmAction
	 *            the alarmAction to set
	 */
	public void setAlarmAction(final ContinuingAlarmAction alarmAction) {
		// Null is accepted here, but persist then throws NullPointerException when it calls name()
		// on this field.
		this.alarmAction = alarmAction;
	}

	/**
	 * @return the alarmBehaviour
	 */
	public AlarmBehaviour getAlarmBehaviour() {
		return this.alarmBehaviour;
	}

	/**
	 * @param alarmBehaviour
	 *            the alarmBehaviour to set
	 */
	public void setAlarmBehaviour(final AlarmBehaviour alarmBehaviour) {
		// Null is accepted here too, with the same effect on persist as a null alarmAction.
		this.alarmBehaviour = alarmBehaviour;
	}

	/**
	 * @return the alarmColor
	 */
	public String getAlarmColor() {
		return this.alarmColor;
	}

	/**
	 * @param alarmColor
	 *            the alarmColor to set
	 */
	public void setAlarmColor(final String alarmColor) {
		this.alarmColor = alarmColor;
	}

	/**
	 * @return the alarmImage
	 */
	public int getAlarmImage() {
		return this.alarmImage;
	}

	/**
	 * @param alarmImage
	 *            the alarmImage to set
	 */
	public void setAlarmImage(final int alarmImage) {
		this.alarmImage = alarmImage;
	}

	/**
	 * @return the removeFromContinuingList
	 */
	public boolean isRemoveFromContinuingList() {
		return this.removeFromContinuingList;
	}

	/**
	 * @param removeFromContinuingList
	 *            the removeFromContinuingList to set
	 */
	public void setRemoveFromContinuingList(final boolean removeFromContinuingList) {
		this.removeFromContinuingList = removeFromContinuingList;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds in the same thirteen fields that equals compares, so equal instances always hash
		// equally. Null fields add 0 because the setters accept null.
		final int prime = 31;
		int result = 1;
		// Each step multiplies the running result by 31 and adds the next field's hash. Starting
		// from 1 with a first hash h, this step yields 31 + h, and int overflow simply wraps
		// around.
		result = prime * result + (this.alarmAction == null ? 0 : this.alarmAction.hashCode());
		result = prime * result + (this.alarmBehaviour == null ? 0 : this.alarmBehaviour.hashCode());
		result = prime * result + (this.alarmColor == null ? 0 : this.alarmColor.hashCode());
		result = prime * result + this.alarmID;
		result = prime * result + this.alarmImage;
		result = prime * result + (this.alarmName == null ? 0 : this.alarmName.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and for false.
		result = prime * result + (this.mayEditMessage ? 1231 : 1237);
		result = prime * result + (this.messageTemplates == null ? 0 : this.messageTemplates.hashCode());
		result = prime * result + (this.pin == null ? 0 : this.pin.hashCode());
		result = prime * result + (this.predefinedMessage == null ? 0 : this.predefinedMessage.hashCode());
		result = prime * result + (this.prependPredefinedMessage ? 1231 : 1237);
		result = prime * result + (this.removeFromContinuingList ? 1231 : 1237);
		result = prime * result + (this.title == null ? 0 : this.title.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		// Identity shortcut. Null and exact-class checks follow, so an instance never equals a
		// subclass instance, even one with identical fields.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final ContinuingAlertAction other = (ContinuingAlertAction) obj;
		// Each reference field matches when both sides are null or when equals holds, while
		// primitive fields are compared with !=. The first difference found returns false.
		if (this.alarmAction == null) {
			if (other.alarmAction != null) {
				return false;
			}
		} else if (!this.alarmAction.equals(other.alarmAction)) {
			return false;
		}
		if (this.alarmBehaviour == null) {
			if (other.alarmBehaviour != null) {
				return false;
			}
		} else if (!this.alarmBehaviour.equals(other.alarmBehaviour)) {
			return false;
		}
		if (this.alarmColor == null) {
			if (other.alarmColor != null) {
				return false;
			}
		} else if (!this.alarmColor.equals(other.alarmColor)) {
			return false;
		}
		if (this.alarmID != other.alarmID) {
			return false;
		}
		if (this.alarmImage != other.alarmImage) {
			return false;
		}
		if (this.alarmName == null) {
			if (other.alarmName != null) {
				return false;
			}
		} else if (!this.alarmName.equals(other.alarmName)) {
			return false;
		}
		if (this.mayEditMessage != other.mayEditMessage) {
			return false;
		}
		if (this.messageTemplates == null) {
			if (other.messageTemplates != null) {
				return false;
			}
		} else if (!this.messageTemplates.equals(other.messageTemplates)) {
			return false;
		}
		if (this.pin == null) {
			if (other.pin != null) {
				return false;
			}
		} else if (!this.pin.equals(other.pin)) {
			return false;
		}
		if (this.predefinedMessage == null) {
			if (other.predefinedMessage != null) {
				return false;
			}
		} else if (!this.predefinedMessage.equals(other.predefinedMessage)) {
			return false;
		}
		if (this.prependPredefinedMessage != other.prependPredefinedMessage) {
			return false;
		}
		if (this.removeFromContinuingList != other.removeFromContinuingList) {
			return false;
		}
		if (this.title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!this.title.equals(other.title)) {
			return false;
		}
		// Reached only when all thirteen fields match, which is the same field set hashCode uses.
		return true;
	}

}
