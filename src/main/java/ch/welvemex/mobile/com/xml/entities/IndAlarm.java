/*
 * Holds one alarm indication and converts it to and from the message XML. writeTo and readFrom
 * wrap the framework writer and navigator in the XMLWriter and XMLReader interfaces, hand off to
 * toXML and fromXML, and turn their checked exceptions into the framework's own. fromXML reads the
 * leading fields, through NotificationType, with no fallback, so a missing one aborts the parse,
 * while most later fields fall back to a default when reading fails. Timestamp, and TimeoutAfter
 * when not zero, pass through normalizeTimestamp on read, while toXML writes the stored values as
 * they are.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import ch.welvemex.mobile.com.xml.NavigatorXMLReader;
import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;
import ch.welvemex.mobile.com.xml.XmlWriterXMLWriter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use for incoming Alarm messages from the server
 */

public class IndAlarm extends BaseXmlMessage implements XMLSerializable {

	private static final Logger log = LoggerFactory.getLogger(IndAlarm.class);

	/**
	 * server generated ID for the current message
	 */
	private String serverGUID;

	/**
	 * Unique id of the specific alert
	 */
	private int alarmID;

	/**
	 * Content of the alert/alarm, so the important information
	 */
	private String message;

	/**
	 * Timestamp of sending the alert
	 */
	private long timestamp;

	/**
	 * Subject of the alert
	 */
	private String subject;

	/**
	 * Optional pin, may be empty or null if not relevant
	 */
	private String pin;

	/**
	 * How pin check must be done by the app
	 */
	private PINMode pinMode;

	/**
	 * Type of the notification
	 */
	private NotificationType notificationType;

	/**
	 * String from the caller, to find out if the device itself is the caller
	 */
	private String triggeredBy;

	/**
	 * Whether the alert is handled as a triggering alarm
	 */
	private boolean handleAsAlarmTriggering;

	/**
	 * Image which will be shown for the alarm
	 */
	private int imageID;

	/**
	 * Location where the alarm was triggered
	 */
	private double latitude;

	/**
	 * Paired with latitude; both are meaningful only when hasLocation is true.
	 */
	private double longitude;

	/**
	 * True only when both coordinates are present: fromXML sets it after reading both, and toXML
	 * writes Latitude and Longitude only when it is set.
	 */
	private boolean hasLocation;

	/**
	 * Timeout of the alarm indication
	 */
	private int timeout;

	/**
	 * Whether Chat is available for this alarm
	 */
	private boolean isAlarmChatEnabled;

	/**
	 * Timestamp after which the alarm is no longer valid, 0 if not set
	 */
	private long timeoutAfter;

	/**
	 * Priority of the alarm.
	 */
	private int priority;

	/**
	 * Formatted alert message from server
	 */
	private String formattedMessage;


	/**
	 * Color name for the alarm
	 */
	private String color;

	/**
	 * Extended information for a continuing alarm
	 */
	private ExtContinuingAlarm extContinuingAlarm;

	/**
	 * The GroupID for the alarm
	 */
	private String groupAlarmID;

	/**
	 * Attachments which are appended to the original Alarm
	 */

	private List<Map<String, String>> attachments;

	/**
	 * There is no setter; only fromXML assigns this flag, and it keeps its previous value when
	 * IsAlarmChatEnabled cannot be read.
	 */
	public boolean isAlarmChatEnabled() {
		return isAlarmChatEnabled;
	}

	public List<Map<String, String>> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Map<String, String>> attachments) {
		this.attachments = attachments;
	}

	public String getTriggeredBy() {
		return triggeredBy;
	}

	public void setTriggeredBy(String triggeredBy) {
		this.triggeredBy = triggeredBy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	public void setHasLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getAlarmID() {
		return alarmID;
	}
	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getPIN() {
		return pin;
	}
	public void setPIN(String pin) {
		this.pin = pin;
	}
	public PINMode getPINMode() {
		return pinMode;
	}
	public void setPINMode(PINMode pinMode) {
		this.pinMode = pinMode;
	}
	public NotificationType getNotificationType() {
		return notificationType;
	}

	/**
	 * Assigned only by fromXML, which stores 0 when Priority is missing.
	 */
	public int getPriority() {
		return priority;
	}

	public void setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
	}
	@Override
	public NamedMessageType getMessageType() {
		return MessageType.IND_ALARM;
	}

	/**
	 * The body is written by toXML through an XMLWriter view of the writer.
	 */
	@Override
	public void writeTo(XmlWriter writer) throws MessageTooLargeException {
		try {
			toXML(new XmlWriterXMLWriter(writer));
		} catch (XMLException e) {
			// Every XMLException from toXML becomes a MessageTooLargeException whatever its cause,
			// and only the message text is carried over.
			throw new MessageTooLargeException(e.getMessage());
		}
	}

	/**
	 * The body is read by fromXML through an XMLReader view of the navigator.
	 */
	@Override
	public void readFrom(XmlNavigator navigator) throws XmlException {
		try {
			fromXML(new NavigatorXMLReader(navigator));
		} catch (ParseException e) {
			// Only ParseException is converted; runtime exceptions from fromXML, such as an
			// unknown enum name, pass through unchanged.
			throw new XmlException(e.getMessage());
		}
	}

	@Override
	public void toXML(XMLWriter writer) throws XMLException {
		writer.writeString("ServerGUID", serverGUID);
		writer.writeInt("AlarmID", alarmID);
		writer.writeString("Message", message);
		writer.writeLong("Timestamp", timestamp);
		writer.writeString("Subject", subject);
		writer.writeString("PIN", pin);
		// pinMode and notificationType must be non-null here because name() is called on them;
		// these names are what fromXML passes back to valueOf.
		writer.writeString("PINMode", pinMode.name());
		writer.writeInt("Timeout", timeout);
		writer.writeString("NotificationType", notificationType.name());
		writer.writeInt("ImageID", imageID);
		writer.writeString("TriggeredBy", triggeredBy);
		writer.writeBoolean("HandleAsAlarmTriggering", handleAsAlarmTriggering);
		if (hasLocation) {
			writer.writeDouble("Latitude", latitude);
			writer.writeDouble("Longitude", longitude);
		}
		writer.writeString("TABAlarmColor", color);
		// The continuing-alarm extension is written only when it is present and reports itself as
		// continuing, the same filter fromXML applies.
		if (extContinuingAlarm != null && extContinuingAlarm.isContinuingAlarm()) {
			writer.startElement("ExtContinuingAlarm");
			extContinuingAlarm.toXML(writer);
			writer.endElement("ExtContinuingAlarm");
		}
		writer.writeString("GroupAlarmID", groupAlarmID);

		// Attachments are left out entirely when null or empty, so fromXML yields an empty list in
		// both cases; each map becomes one Attachment with a Param per entry and the entry's key
		// in the key attribute.
		if(attachments != null && !attachments.isEmpty()) {
			writer.startElement("Attachments");
			for (Map<String, String> attachment: attachments) {
				XMLMessage.writeKeyValueList(writer, attachment, "Attachment", "Param", "key");
			}
			writer.endElement("Attachments");
		}

		writer.writeBoolean("IsAlarmChatEnabled", isAlarmChatEnabled);
		writer.writeLong("TimeoutAfter", timeoutAfter);
		writer.writeInt("Priority", priority);
		writer.writeString("FormattedMessage", formattedMessage);
	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException {
		// Fields up to NotificationType have no fallback: a missing element raises ParseException
		// and stops the parse, with the fields read so far already overwritten.
		serverGUID = reader.readString("ServerGUID");
		alarmID = reader.readInt("AlarmID");
		message = reader.readString("Message");
		timestamp = normalizeTimestamp(reader.readLong("Timestamp"));
		subject = reader.readString("Subject");
		pin = reader.readString("PIN");
		// valueOf needs an exact constant name and throws IllegalArgumentException for anything
		// else.
		pinMode = PINMode.valueOf(reader.readString("PINMode"));
		timeout = reader.readInt("Timeout");

		triggeredBy = reader.readString("TriggeredBy");

		notificationType = NotificationType.valueOf(reader.readString("NotificationType"));

		try {
			// Any failure, not only a parse error, yields false and is logged at info level.
			handleAsAlarmTriggering = reader.readBoolean("HandleAsAlarmTriggering");
		} catch (Exception e) {
			log.info("Exception while reading HandleAsAlarmTriggering", e);
			handleAsAlarmTriggering = false;
		}

		try {
			// Only ParseException falls back to 0 here; other exceptions from the reader
			// propagate.
			imageID = reader.readInt("ImageID");
		} catch (ParseException e) {
			imageID = 0;
		}
		try {
			// If Latitude parses but Longitude does not, latitude keeps the parsed value while
			// hasLocation becomes false.
			latitude = reader.readDouble("Latitude");
			longitude = reader.readDouble("Longitude");
			hasLocation = true;
		} catch (Exception e) {
			log.debug("Exception while Reading Location!", e);
			hasLocation = false;
		}

		try {
			// A missing color becomes an empty string, matching what getColor returns for null.
			color = reader.readString("TABAlarmColor");
		} catch (Exception e) {
			log.debug("There was no color given...");
			color = "";
		}
		// Only an extension that reports a continuing alarm is kept, and if several qualify the
		// last one stays; with none, the field keeps its earlier value.
		reader.forEveryChild("ExtContinuingAlarm", new XMLReader.ChildListener() {
			public void child(XMLReader reader) throws ParseException {
				ExtContinuingAlarm extContAlarm = new ExtContinuingAlarm();
				extContAlarm.fromXML(reader);
				if (extContAlarm.isContinuingAlarm()) {
					extContinuingAlarm = extContAlarm;
				}
			}
		});
		try {
			groupAlarmID = reader.readString("GroupAlarmID");
		} catch (Exception e) {
			log.debug("There was no GroupAlarmID provided...");
			groupAlarmID = "";
		}
		// Replaced before reading, so attachments is never null after fromXML.
		attachments = new ArrayList<Map<String, String>>();
		reader.forEveryChild("Attachments", new XMLReader.ChildListener() {
			public void child(XMLReader reader) throws ParseException {
				reader.forEveryChild("Attachment", new XMLReader.ChildListener(){
					public void child(XMLReader reader) throws ParseException {
						final Map<String, String> attachment = new HashMap<String, String>();
						reader.forEveryChild("Param", new XMLReader.ChildListener() {
							public void child(XMLReader reader) throws ParseException {
								// Each Param maps its key attribute to its text; a repeated key
								// overwrites the earlier value in the same attachment map.
								String key = reader.getStringAttribute("key");
								String value = reader.getTextValue();
								attachment.put(key, value);
							}
						});
						attachments.add(attachment);
					}
				});
			}
		});
		try {
			// On failure the flag is not reset, unlike the other optional fields.
			isAlarmChatEnabled = reader.readBoolean("IsAlarmChatEnabled");
		} catch (Exception e) {
			log.debug("Exception while Reading Chat information!", e);
		}

		try {
			timeoutAfter = reader.readLong("TimeoutAfter");
			// Zero means no expiry and is kept as zero rather than normalized; a missing element
			// also gives zero.
			if (timeoutAfter != 0) {
				timeoutAfter = normalizeTimestamp(timeoutAfter);
			}
		} catch (Exception e) {
			log.debug("There was no 'TimeoutAfter' provided...");
			timeoutAfter = 0;
		}

		try {
			priority = reader.readInt("Priority");
		} catch (Exception e) {
			log.debug("There was no 'Priority' provided...");
			priority = 0;
		}

		try {
			// A missing FormattedMessage becomes an empty string.
			formattedMessage = reader.readString("FormattedMessage");
		} catch (Exception e) {
			log.debug("There was no 'FormattedMessage' provided...");
			formattedMessage = "";
		}

	}

	public String getGroupAlarmID() {
		return groupAlarmID;
	}

	public void setGroupAlarmID(String groupAlarmID) {
		this.groupAlarmID = groupAlarmID;
	}

	public String getServerGUID() {
		return serverGUID;
	}

	public void setServerGUID(String serverGUID) {
		this.serverGUID = serverGUID;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public boolean isHandleAsAlarmTriggering() {
		return handleAsAlarmTriggering;
	}

	public void setHandleAsAlarmTriggering(boolean handleAsAlarmTriggering) {
		this.handleAsAlarmTriggering = handleAsAlarmTriggering;
	}

	public void setColor(String color) {
		// Null is stored as an empty string, and getColor maps a null field the same way, so
		// callers never see null; toXML reads the field directly.
		this.color = color == null ? "" : color;
	}

	public String getColor() {
		return this.color == null ? "" : this.color;
	}

	public void setExtContinuingAlarm(ExtContinuingAlarm extContinuingAlarm) {
		this.extContinuingAlarm = extContinuingAlarm;
	}

	public ExtContinuingAlarm getExtContinuingAlarm() {
		return extContinuingAlarm;
	}

	public long getTimeoutAfter() {
		return timeoutAfter;
	}

	public void setTimeoutAfter(long timeoutAfter) {
		this.timeoutAfter = timeoutAfter;
	}

	public String getFormattedMessage() {
		return formattedMessage;
	}

}
