/*
 * Login request whose body holds user, device and client details as flat child elements. writeTo
 * emits them in a fixed order and readFrom reads the same names back. SupportedMessages and
 * IsFromSso may be absent on read.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqAuthentification extends BaseXmlMessage {

	private boolean firstConnect;
	private String userName;
	private String password;
	private String phoneNumber;
	/**
	 * Serialized by its constant name, so writeTo needs it non-null and readFrom needs text that
	 * matches a constant exactly.
	 */
	private DeviceType deviceType;
	private String deviceId;
	private String version;
	private String language;
	private String supportedMessages;
	private boolean isFromSso;

	public ReqAuthentification(boolean firstConnect, String userName, String password, String phoneNumber, DeviceType deviceType, String deviceId, String version,
		String language, String supportedMessages, boolean isFromSso) {
		this.firstConnect = firstConnect;
		this.userName = userName;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.version = version;
		this.language = language;
		this.supportedMessages = supportedMessages;
		this.isFromSso = isFromSso;
	}

	/**
	 * Unlike the public constructor, this one sets invokeId and leaves isFromSso at its default of
	 * false.
	 */
	protected ReqAuthentification(int invokeId, boolean firstConnect, String userName, String password, String phoneNumber, DeviceType deviceType,
		String deviceId, String version, String language, String supportedMessages) {
		super();
		this.firstConnect = firstConnect;
		this.invokeId = invokeId;
		this.userName = userName;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.version = version;
		this.language = language;
		this.supportedMessages = supportedMessages;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("UserName", userName);
		writer.putString("Password", password);
		writer.putString("PhoneNumber", phoneNumber);
		writer.putString("DeviceType", deviceType.name());
		writer.putString("DeviceID", deviceId);
		writer.putBoolean("FirstConnect", firstConnect);
		writer.putString("Version", version);
		writer.putString("Language", language);
		writer.putString("SupportedMessages", supportedMessages);
		writer.putBoolean("IsFromSso", isFromSso);
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		userName = element.getChildText("UserName");
		password = element.getChildText("Password");
		phoneNumber = element.getChildText("PhoneNumber");
		// Enum.valueOf throws IllegalArgumentException for any text that is not a constant name,
		// which aborts the rest of readFrom.
		deviceType = DeviceType.valueOf(element.getChildText("DeviceType"));
		deviceId = element.getChildText("DeviceID");
		firstConnect = element.getChildBoolean("FirstConnect");
		version = element.getChildText("Version");
		language = element.getChildText("Language");

		// A missing SupportedMessages element becomes an empty string rather than null.
		try {
			supportedMessages = element.getChildText("SupportedMessages");
		}
		catch (XmlException xmle) {
			supportedMessages = "";
		}

		// A missing or unreadable IsFromSso falls back to false, matching the default left by the
		// protected constructor.
		try {
			isFromSso = element.getChildBoolean("IsFromSso");
		}
		catch (XmlException xmle) {
			isFromSso = false;
		}
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_AUTHENTICATION;
	}

	public ReqAuthentification() {}

}
