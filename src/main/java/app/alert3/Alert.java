/*
 * Holds one alert, received or raised locally: its server identity, text, PIN policy, timeout,
 * location, responders, attachments and phone numbers, and presents it through the list-item
 * interface. Phone numbers are pulled out of the message text when an alert is built or copied,
 * while unpersist reads them back from the stream instead. Timeout state lives in timeout,
 * timeoutAfter and elapseAt. isTimedOut, isPending and getResponseState compare the clock against
 * elapseAt, which stays 0 until computeElapseAt or unpersist sets it. equals and hashCode cover a
 * fixed subset of fields, including some that change as the alert times out.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.AppConfig;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ConfirmationResponse;
import connection.EntityListReader;
import connection.Persistence;
import connection.Unpersistable;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class Alert implements Unpersistable, AlertListItem {

	public enum PinMode {
		ALWAYS_PIN, NEGATIVE_ONLY, POSITIVE_ONLY, NEVER
	}

	public static final EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
		@Override
		public Alert create() {
			// Placeholder for unpersist to fill. A null message skips phone number extraction, so
			// phonenumbers stays null until unpersist sets it. alarmID 0 is looked up in the
			// configured error codes here, and unpersist looks up the alarmID it reads.
			return new Alert(null, 0, null, 0L, null, null, null, 0, null, 0, false, null, "", "", null, false, false,
					null, null);
		}
	};

	public enum PhoneType {
		TEL, SIP
	}
	
	public enum NotificationType {
		SHORT, QUIET, NORMAL, ALARM, SPECIAL
	}

	public static class PhoneNumber implements Unpersistable {

		private String number;
		private PhoneType type;

		public PhoneNumber(String number, PhoneType type) {
			super();
			this.number = number;
			this.type = type;
		}

		public String getNumber() {
			return number;
		}

		public PhoneType getType() {
			return type;
		}

		/**
		 * Overwrites both fields, reading the type name before the number; an unknown type name
		 * makes valueOf throw IllegalArgumentException.
		 */
		@Override
		public void unpersist(DataInputStream dis) throws IOException {
			type = PhoneType.valueOf(dis.readUTF());
			number = dis.readUTF();
		}

	}
	/**
	 * auto-incremented (when this alert is created locally), unique within the process.
	 */
	private static final AtomicLong nextStableId = new AtomicLong(1L);
	private int alarmID;
	private Alarm extContinuingAlert;
	private List<String> alsoRespondedBy;
	private List<ch.welvemex.mobile.domain.Attachment> attachments;
	// alarmchat
	private boolean isAlarmChatEnabled;
	private String color;
	private String formattedMessage;
	private String groupAlarmID;
	private boolean hasLocation;

	/**
	 * Deadline that isTimedOut compares against Timing2.nanoTime().
	 */
	private long elapseAt;
	private boolean fromPushNotification;
	/**
	 * Absolute deadline that computeElapseAt copies into elapseAt unchanged when it is positive,
	 * taking precedence over timeout.
	 */
	private long timeoutAfter;
	/**
	 * True when alarmID is one of the configured error codes; the constructor and unpersist
	 * recompute it, copyFrom does not.
	 */
	private boolean isLocalAlert = false;
	private boolean isAlreadySent = false;
	private double latitude;
	private double longitude;
	private boolean muted = false;
	private String message;
	private NotificationType notificationType;
	private String pin;
	private PinMode pinMode;
	/**
	 * Stays null when the message is null at construction; otherwise set by extractPhoneNumbers or
	 * read by unpersist.
	 */
	private List<PhoneNumber> phonenumbers;
	private int priority;
	private boolean responseRequired;
	private String serverGUID;
	@Persistence.Persisted
	private long stableId = 0L;
	private String subject;
	private boolean timedOut;
	// in seconds, -1 for no timeout
	private int timeout;
	private long timestamp;
	private String triggeredBy;
	private List<ConfirmationResponse> extendedResponses;
	private int imageID;

	/**
	 * Stores the arguments as given, with iconId becoming imageID, then extracts phone numbers
	 * from the message. elapseAt starts at 0 until computeElapseAt runs.
	 */
	public Alert(String serverGUID,
                 int alarmID,
                 String message,
                 long timestamp,
                 String subject,
                 String pin,
                 PinMode pinMode,
                 int timeout,
                 NotificationType type,
                 int iconId,
                 boolean responseRequired,
                 String triggeredBy,
                 String color,
                 String groupAlarmID,
                 List attachments,
                 boolean extractNumbers,
                 boolean isAlarmChatEnabled,
                 String formattedMessage,
                 List extendedResponses) {
		this.responseRequired = responseRequired;

		this.serverGUID = serverGUID;
		this.alarmID = alarmID;

		this.message = message;
		this.timestamp = timestamp;
		this.subject = subject;
		this.pin = pin;
		this.pinMode = pinMode;
		this.timeout = timeout;
		this.notificationType = type;
		this.imageID = iconId;
		elapseAt = 0;
		this.triggeredBy = triggeredBy;
		hasLocation = false;

		this.color = color;
		this.groupAlarmID = groupAlarmID;
		this.alsoRespondedBy = new ArrayList<String>();
		this.attachments = attachments;
		// Must be assigned before the extraction below, which reads and rewrites formattedMessage
		// as well as message.
		this.formattedMessage = formattedMessage;
		if (this.message != null) {
			this.phonenumbers = extractPhoneNumbers(extractNumbers);
		}
		this.isAlarmChatEnabled = isAlarmChatEnabled;
		this.isLocalAlert = AppConfig.getErrorCodes().contains(alarmID);
		this.extendedResponses = extendedResponses;
	}

	/**
	 * Rewrites message, and formattedMessage when it is not empty, and returns one PhoneNumber per
	 * bracket tag found in message. When extractNumbers is set, bare runs of three or more digits,
	 * optionally with a leading plus, that stand between whitespace or string ends are first
	 * wrapped as tel tags. Hidden tags are then deleted from the text. Visible tags leave just the
	 * number in message and become a link in formattedMessage. Example: "dial 123" becomes "dial
	 * [tel:123] ", yields TEL 123, and ends as "dial 123 ".
	 */
	private List extractPhoneNumbers(boolean extractNumbers){
		List phoneNumbers = new ArrayList();
		boolean fmIsEmpty = StringUtils.isEmpty(formattedMessage);
		if(extractNumbers) { //extract phone numbers in not linked version and add tel tags
			// The match consumes the surrounding whitespace and puts back one space on each side,
			// so a number at the end of the text leaves a trailing space.
			message = message.replaceAll("(\\s|\\A)(\\+\\d\\d\\d+|\\d\\d\\d+)(\\s|\\z)", " [tel:$2] ");
			if(!fmIsEmpty){
				formattedMessage = formattedMessage.replaceAll("(\\s|\\A)(\\+\\d\\d\\d+|\\d\\d\\d+)(\\s|\\z)", " [tel:$2] ");
			}
		}
		// The lazy .+? stops at the first closing bracket, so each tag's number ends at its own ].
		Pattern phonenumberPattern = Pattern.compile("\\[(tel|sip|tel_hidden|sip_hidden):(.+?)\\]");
		Matcher matchPattern = phonenumberPattern.matcher(message);
		while (matchPattern.find()) {
			// Tags other than sip and sip_hidden default to TEL.
			PhoneType phoneType = PhoneType.TEL;
			String phoneTag = matchPattern.group(1);
			if(!StringUtils.isEmpty(phoneTag)){ //detect phone type for tel tag
				if(phoneTag.equalsIgnoreCase("sip") || phoneTag.equalsIgnoreCase("sip_hidden")){
					phoneType = PhoneType.SIP;
				}
			}
			String number = matchPattern.group(2);
			phoneNumbers.add(new PhoneNumber(number, phoneType));
		}
		message = message.replaceAll("\\[(tel_hidden|sip_hidden):(.+?)\\]", ""); //remove tag-blocks for hidden numbers
		message = message.replaceAll("\\[(tel|sip|tel_hidden|sip_hidden):(.+?)\\]", "$2"); //remove tel,sip so that $2 only contains number
		if(!fmIsEmpty){
			formattedMessage = formattedMessage.replaceAll("\\[(tel_hidden|sip_hidden):(.+?)\\]", "");
			// Visible tags of either type become a link with the tel: scheme; hidden ones were
			// already removed on the line above.
			formattedMessage = formattedMessage.replaceAll("\\[(tel|sip|tel_hidden|sip_hidden):(.+?)\\]", "<a href=\"tel:$2\">$2</a>");
		}
		return phoneNumbers;
	}

	public PinMode getPinMode() {
		return pinMode;
	}

	public List getAlsoRespondedBy() {
		return alsoRespondedBy;
	}

	public String getServerGUID() {
		return serverGUID;
	}

	public int getTimeout() {
		return timeout;
	}

	public long getTimeoutAfter() {
		return timeoutAfter;
	}

	/**
	 * Throws NullPointerException when serverGUID is null, as it is on the placeholder alert.
	 */
	public int hash() {
		return serverGUID.hashCode();
	}

	/**
	 * A positive timeoutAfter is used as the deadline unchanged. Otherwise a positive timeout is
	 * converted to milliseconds and added to Timing2.nanoTime(). Otherwise elapseAt becomes 0.
	 * Example: timeoutAfter 0 and timeout 30 give 30000 plus the current Timing2.nanoTime()
	 * reading, while timeout -1 falls through to 0.
	 */
	public void computeElapseAt() {

		// timeout specified by setTimeout
		int timeoutMs = this.getTimeout() * 1000;

		// absolute timeout, takes precedence when set
		long timeoutAfter = this.getTimeoutAfter();
		long elapse = 0L;

		if (timeoutAfter > 0) {
			elapse = this.getTimeoutAfter();
		} else if (timeoutMs > 0) {
			elapse = timeoutMs + Timing2.nanoTime();
		}
		this.elapseAt = elapse;
	}

	public boolean isAlarmChatEnabled() {
		return isAlarmChatEnabled;
	}

	public boolean hasAlsoRespondedBy() {
		return alsoRespondedBy != null && !alsoRespondedBy.isEmpty();
	}

	public boolean isAlreadySent() {
		return isAlreadySent;
	}

	public boolean isNoTimeout() {
		return timeout == -1;
	}

	public boolean hasExtContinuingAlert() {
		return extContinuingAlert != null;
	}

	public boolean isFromPushNotification() {
		return fromPushNotification;
	}

	public boolean isHiddenOrSilent() {
		return hasExtContinuingAlert() && 
			(extContinuingAlert.getAlarmBehaviour() == AlarmBehaviour.HIDDEN ||
			extContinuingAlert.getAlarmBehaviour() == AlarmBehaviour.HIDDEN_LOGGED_OUT || 
			extContinuingAlert.getAlarmBehaviour() == AlarmBehaviour.SILENT);
	}
	
	public boolean isLocalAlert() {
		return isLocalAlert;
	}

	public boolean isMuted() {
		return muted;
	}

	public boolean isResponseRequired() {
		return responseRequired;
	}

	/**
	 * A markTimedOut flag wins regardless of the clock; otherwise the alert counts as timed out
	 * once Timing2.nanoTime() passes elapseAt.
	 */
	public boolean isTimedOut() {
		return timedOut || Timing2.nanoTime() > elapseAt;
	}

	public void markTimedOut() {
		this.timedOut = true;
	}

	/**
	 * Overwrites content fields from alert but keeps this alert's serverGUID, stableId, location,
	 * responders, elapseAt, timeoutAfter and flags such as muted, timedOut and isLocalAlert.
	 * Attachments and extended responses are shared by reference, not copied. Phone numbers are
	 * re-extracted from the copied message when it is not null; otherwise the old list stays. The
	 * continuing alarm is merged only when both alerts have one, so a source alarm is not taken
	 * over by an alert that has none.
	 */
	public void copyFrom(Alert alert, boolean extractNumbers) {
		this.responseRequired = alert.responseRequired;
		this.alarmID = alert.alarmID;

		this.message = alert.message;
		this.formattedMessage = alert.formattedMessage;
		this.timestamp = alert.timestamp;
		this.subject = alert.subject;
		this.pin = alert.pin;
		this.pinMode = alert.pinMode;
		this.timeout = alert.timeout;
		this.notificationType = alert.notificationType;
		this.imageID = alert.imageID;
		this.triggeredBy = alert.triggeredBy;

		this.color = alert.color;
		this.groupAlarmID = alert.groupAlarmID;
		this.attachments = alert.attachments;
		if (message != null) {
			this.phonenumbers = extractPhoneNumbers(extractNumbers);
		}
		this.isAlarmChatEnabled = alert.isAlarmChatEnabled;

		if(hasExtContinuingAlert() && alert.hasExtContinuingAlert()){
			this.getExtContinuingAlert().copyFrom(alert.getExtContinuingAlert());
		}
		
		this.extendedResponses = alert.getExtendedResponses();
	}

	public void setAlreadySent(boolean isAlreadySent) {
		this.isAlreadySent = isAlreadySent;
	}

	public void clearTimeout() {
		this.timeout = -1;
	}

	/**
	 * Replaces the list with the array's elements, so later changes to the array don't reach it; a
	 * null array throws NullPointerException.
	 */
	public void setAlsoRespondedBy(String[] respondedBy) {
		this.alsoRespondedBy = new ArrayList<String>();
		for (String s : respondedBy) {
			alsoRespondedBy.add(s);
		}
	}

	public void setExtContinuingAlert(Alarm extContinuingAlert) {
		this.extContinuingAlert = extContinuingAlert;
	}

	public void markFromPushNotification() {
		this.fromPushNotification = true;
	}

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		hasLocation = true;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	@Override
	public String getText() {
		return message;
	}

	public void setPriority(int prio) {
		priority = prio;
	}

	/**
	 * True once setLocation or unpersist has marked the alert as having a location.
	 */
	@Override
	public boolean isEditable() {
		return hasLocation;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * computeElapseAt ignores values of 0 or below and falls back to timeout.
	 */
	public void setTimeoutAfter(long min) {
		timeoutAfter = min;
	}

	/**
	 * Compares alarmID, color, elapseAt, hasLocation, imageID, latitude, longitude, message,
	 * notificationType, pin, pinMode, responseRequired, serverGUID, subject, timedOut, timeout,
	 * timestamp and triggeredBy. Attachments, responders, phone numbers, formattedMessage,
	 * stableId and muted are ignored. Doubles are compared by bit pattern, so NaN equals NaN and
	 * 0.0 differs from -0.0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Alert other = (Alert) obj;
		if (alarmID != other.alarmID) {
			return false;
		}
		if (color == null) {
			if (other.color != null) {
				return false;
			}
		} else if (!color.equals(other.color)) {
			return false;
		}
		if (elapseAt != other.elapseAt) {
			return false;
		}
		if (hasLocation != other.hasLocation) {
			return false;
		}
		if (imageID != other.imageID) {
			return false;
		}
		if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) {
			return false;
		}
		if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) {
			return false;
		}
		if (message == null) {
			if (other.message != null) {
				return false;
			}
		} else if (!message.equals(other.message)) {
			return false;
		}
		if (notificationType == null) {
			if (other.notificationType != null) {
				return false;
			}
		} else if (!notificationType.equals(other.notificationType)) {
			return false;
		}
		if (pin == null) {
			if (other.pin != null) {
				return false;
			}
		} else if (!pin.equals(other.pin)) {
			return false;
		}
		if (pinMode == null) {
			if (other.pinMode != null) {
				return false;
			}
		} else if (!pinMode.equals(other.pinMode)) {
			return false;
		}
		if (responseRequired != other.responseRequired) {
			return false;
		}
		if (serverGUID == null) {
			if (other.serverGUID != null) {
				return false;
			}
		} else if (!serverGUID.equals(other.serverGUID)) {
			return false;
		}
		if (subject == null) {
			if (other.subject != null) {
				return false;
			}
		} else if (!subject.equals(other.subject)) {
			return false;
		}
		if (timedOut != other.timedOut) {
			return false;
		}
		if (timeout != other.timeout) {
			return false;
		}
		if (timestamp != other.timestamp) {
			return false;
		}
		if (triggeredBy == null) {
			if (other.triggeredBy != null) {
				return false;
			}
		} else if (!triggeredBy.equals(other.triggeredBy)) {
			return false;
		}

		return true;
	}

	@Override
	public String getProcessId() {
		return triggeredBy;
	}

	/**
	 * This id is stable for this object: assigned lazily from a process-wide counter when not yet set.
	 */
	@Override
	public long getStableId() {
		if (stableId <= 0L) {
			stableId = nextStableId.getAndIncrement();
		}
		return stableId;
	}

	@Override
	public String getId() {
		return serverGUID;
	}

	@Override
	public String getTitle() {
		return subject; //subject
	}

	@Override
	public int getImageId() {
		return imageID;
	}

	/**
	 * Mixes exactly the fields equals compares, so the two stay consistent; computeElapseAt and
	 * markTimedOut change the result for the same object.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + alarmID;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + (int) (elapseAt ^ (elapseAt >>> 32));
		result = prime * result + (hasLocation ? 1231 : 1237);
		result = prime * result + imageID;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((notificationType == null) ? 0 : notificationType.hashCode());
		result = prime * result + ((pin == null) ? 0 : pin.hashCode());
		result = prime * result + ((pinMode == null) ? 0 : pinMode.hashCode());
		result = prime * result + (responseRequired ? 1231 : 1237);
		result = prime * result + ((serverGUID == null) ? 0 : serverGUID.hashCode());
		result = prime * result + ((subject == null) ? 0 : subject.hashCode());
		result = prime * result + (timedOut ? 1231 : 1237);
		result = prime * result + timeout;
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((triggeredBy == null) ? 0 : triggeredBy.hashCode());
		return result;
	}

	@Override
	public boolean hasSubItems() {
		// attachments must be non-null here: unpersist always leaves a list, but the constructor
		// stores whatever it is given, including the placeholder's null.
		return !attachments.isEmpty();
	}

	@Override
	public String getColor2() {
		return color;
	}

	@Override
	public Date getDate() {
		// timestamp is taken as milliseconds since the epoch, as Date expects.
		return new Date(timestamp);
	}

	/**
	 * Return true if no operator acted (replied) to the alert and the alert has not timed out.
	 */
	public boolean isPending() {
		return !hasAlsoRespondedBy() && !isTimedOut();
	}

	public int getAlarmID() {
		return alarmID;
	}

	public List getAttachments() {
		return attachments;
	}

	public long getElapseAt() {
		return elapseAt;
	}

	public Alarm getExtContinuingAlert() {
		return extContinuingAlert;
	}
	
	public List getExtendedResponses() {
		return extendedResponses;
	}

	public String getFormattedMessage() {
		return formattedMessage;
	}

	public String getGroupAlarmID() {
		return groupAlarmID;
	}

	@Override
	public String toString() {
		return "Alert [message=" + message + ", subject=" + subject + "]";
	}

	/**
	 * Checks in order: an alert needing no response reports NOT_REQUIRED even after its deadline;
	 * otherwise it reports TIMEOUT once timed out, else NONE.
	 */
	public StatusCode getResponseState() {
		if (!responseRequired) {
			return StatusCode.NOT_REQUIRED;
		} else if (isTimedOut()) {
			return StatusCode.TIMEOUT;
		} else {
			return StatusCode.NONE;
		}
	}

	/**
	 * Reads fields in a fixed order that must match the writer exactly. Everything up to the
	 * responder list is required, so a short stream throws IOException there. Each later field has
	 * its own try block, so a shorter record still loads and that field keeps its current value.
	 * The exceptions are muted, which falls back to true, and attachments and phone numbers, which
	 * fall back to empty lists.
	 */
	@Override
	public void unpersist(DataInputStream dis) throws IOException {
		serverGUID = dis.readUTF();
		alarmID = dis.readInt();
		// Recomputed here because the placeholder was built with alarmID 0.
		isLocalAlert = AppConfig.getErrorCodes().contains(alarmID);
		message = dis.readUTF();
		timestamp = dis.readLong();
		subject = dis.readUTF();
		pin = dis.readUTF();
		// An unknown enum name throws IllegalArgumentException, which is not caught and ends the
		// load.
		pinMode = PinMode.valueOf(dis.readUTF());
		timeout = dis.readInt();
		notificationType = NotificationType.valueOf(dis.readUTF());
		imageID = dis.readInt();
		timedOut = dis.readBoolean();
		elapseAt = dis.readLong();
		// Coordinates are stored as text and parsed back with Double.parseDouble.
		latitude = Double.parseDouble(dis.readUTF());
		longitude = Double.parseDouble(dis.readUTF());
		hasLocation = dis.readBoolean();
		responseRequired = dis.readBoolean();
		triggeredBy = dis.readUTF();

		color = dis.readUTF();
		// Any failure loading the continuing alarm, checked or not, clears it and is rethrown
		// wrapped in an IOException, ending the load.
		try {
			if (dis.readBoolean()) {
				Alarm alarm = (Alarm) Alarm.EMPTPY_ELEMENT_CREATOR.create();
				alarm.unpersist(dis);
				extContinuingAlert = alarm;
			}
		} catch (Exception e) {
			extContinuingAlert = null;
			throw new IOException(e);
		}
		// Group
		groupAlarmID = dis.readUTF(); // id of the grouped alarm
		// A count prefix followed by that many UTF strings.
		int size = dis.readInt(); // number of responders
		alsoRespondedBy = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			alsoRespondedBy.add(dis.readUTF());
		}

		// attachments
		try {
			attachments = new ArrayList<ch.welvemex.mobile.domain.Attachment>();
			int noAttachments = dis.readInt();
			for (int i = 0; i < noAttachments; i++) {
				ch.welvemex.mobile.domain.Attachment aa = ch.welvemex.mobile.domain.Attachment.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
				aa.unpersist(dis);
				attachments.add(aa);
			}
		} catch (Exception e) {
			// A failure part way through discards the attachments already read.
			attachments = new ArrayList<ch.welvemex.mobile.domain.Attachment>();
		}

		try {
			muted = dis.readBoolean();
		} catch (Exception e) {
			muted = true;
		}
		
		try {
			// value is read and skipped
			dis.readLong();
		} catch (Exception e) {  }

		// phone numbers
		try {
			// Numbers come from the stream, not from the message text; on failure the list is
			// emptied, dropping any partly read entries.
			int count = dis.readInt();
			phonenumbers = new ArrayList();
			for (int i = 0; i < count; i++) {
				// A throwaway instance whose fields unpersist overwrites.
				PhoneNumber dummy = new PhoneNumber("", null);
				dummy.unpersist(dis);
				phonenumbers.add(dummy);
			}
		} catch (Exception e) {
			phonenumbers = new ArrayList();
		}

		// operator chat
		try {
			isAlarmChatEnabled = dis.readBoolean();
		} catch (Exception e) {
		}

		try {
			isAlreadySent = dis.readBoolean();
		} catch (Exception e) {
		}

		try {
			timeoutAfter = dis.readLong();
		} catch (Exception e) {
		}

		try {
			// Receives the attachment list loaded above, so this read must stay after the
			// attachment block.
			ch.welvemex.mobile.domain.Attachment.unPersistInHouseLocation(attachments, dis);
		} catch (Exception e) {
		}
		
		try {
			fromPushNotification = dis.readBoolean();
		} catch (Exception e) {
		}

		try {
			formattedMessage = dis.readUTF();
		} catch (Exception e) {
		}

		// Extended responses are not persisted: a loaded alert offers none.
		extendedResponses = new ArrayList<ConfirmationResponse>();
	}

	// Getter
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public String getPin() {
		return pin;
	}

	public List getPhoneNumbers() {
		return phonenumbers;
	}

}
