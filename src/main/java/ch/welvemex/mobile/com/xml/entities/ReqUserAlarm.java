/*
 * User-raised alarm with id, message, phone number and location. It can also carry
 * continuing-alarm data, attachment maps, alert list extension strings and a formatted message.
 * writeTo emits these in that order, and readFrom reads them back while tolerating missing
 * attachments and a missing formatted message.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlNavigator.NodeAction;
import app.xml.XmlWriter;

public class ReqUserAlarm extends WithLocation {

	private int alarmId;
	private String message;
	private String phoneNumber;
	/**
	 * When null, no ExtContinuingAlarm element is written; readFrom only replaces it when an
	 * element reports isContinuingAlarm.
	 */
	private ContinuingAlarm continuingAlarm;
	/**
	 * List of String-to-String maps; each map becomes one Attachment element.
	 */
	private List attachments;
	/**
	 * Strings, each written as its own AlertListExtensions element.
	 */
	private List alertListExtensions;
	private String formattedMessage;

	public ReqUserAlarm(int alarmId, String message, long timestamp, String phoneNumber, List<Map<String, String>> attachments, List<String> alertListExtensions, String formattedMessage) {
		// "Timestamp" is passed to WithLocation, and the inherited timestamp field is set right
		// after.
		super("Timestamp");
		this.alarmId = alarmId;
		this.message = message;
		super.timestamp = timestamp;
		this.phoneNumber = phoneNumber;
		this.attachments = attachments;
		this.alertListExtensions = alertListExtensions;
		this.formattedMessage = formattedMessage;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException {
		writer.putInt("AlarmID", alarmId);
		writer.putString("Message", message);
		writer.putString("PhoneNumber", phoneNumber);

		// Without a location, the placeholder with -1 values and source UNAVAILABLE is stored in
		// the field, so it stays set after this call.
		if (gpsLocation == null) {
			gpsLocation = new GpsLocation(-1d, -1d, -1, -1L, LocationSource.UNAVAILABLE);

		}
		writeLocations(writer);

		if (continuingAlarm != null) {
			writer.startElement("ExtContinuingAlarm");
			continuingAlarm.writeTo(writer);
			writer.endElement("ExtContinuingAlarm");
		}

		// Anhänge schreiben
		if (attachments != null && !attachments.isEmpty()) {
			writer.startElement("Attachments");
			for (Iterator it = attachments.iterator(); it.hasNext();) {
				Map map = (Map) it.next();
				// Each attachment map becomes an Attachment element with one Param child per
				// entry, named by the key attribute.
				writeMap(writer, map, "Attachment", "Param", "key");
			}
			writer.endElement("Attachments");
		}

		// AlertListExtensions schreiben
		if (alertListExtensions != null && !alertListExtensions.isEmpty()) {
			for (Iterator it = alertListExtensions.iterator(); it.hasNext();) {
				String alertListExtension = (String) it.next();
				// There is no shared wrapper: three extensions yield three sibling
				// AlertListExtensions elements, which readFrom collects into one list.
				writer.startElement("AlertListExtensions");
				writer.writeEmpty(alertListExtension);
				writer.endElement("AlertListExtensions");
			}
		}

		writer.putString("FormattedMessage", formattedMessage);
	}

	public void readFrom(final XmlNavigator element) throws XmlException {
		alarmId = element.getChildInt("AlarmID");
		message = element.getChildText("Message");
		phoneNumber = element.getChildText("PhoneNumber");
		readLocations(element);
		// If several elements qualify, the last one wins; if none does, the previous
		// continuingAlarm stays.
		element.forEachChild("ExtContinuingAlarm", new NodeAction() {
			public void apply(XmlNavigator subElement) throws XmlException {
				ContinuingAlarm alarm = new ContinuingAlarm();
				alarm.readFrom(subElement);
				if (alarm.isContinuingAlarm()) {
					continuingAlarm = alarm;
				}
			}
		});

		// Anhänge einlesen
		attachments = new ArrayList();
		// On a failure partway through, the maps added before it stay in the list.
		try {
			// Wenn die Anhänge nicht vorhanden sind, dann ist es nicht schlimm
			element.forEachChild("Attachments", new NodeAction() {

				public void apply(XmlNavigator subElement) throws XmlException {
					subElement.forEachChild("Attachment", new NodeAction() {

						public void apply(XmlNavigator subSubElement) throws XmlException {
							final Map map = new HashMap();
							subSubElement.forEachChild("Param", new NodeAction() {
								public void apply(XmlNavigator subSubSubElement) throws XmlException {
									String key = subSubSubElement.getAttribute("key");
									String value = subSubSubElement.getText();

									map.put(key, value);
								}
							});
							attachments.add(map);
						}

					});
				}
			});
		}
		catch (Exception ex) {
			// Nix tun
		}

		//alertListExtensions einlesen
		alertListExtensions = new ArrayList();
		element.forEachChild("AlertListExtensions", new NodeAction() {

			public void apply(XmlNavigator subElement) {
				alertListExtensions.add(subElement.getText());

			}
		});

		// A missing FormattedMessage only prints a stack trace; the field keeps its previous
		// value.
		try {
			formattedMessage = element.getChildText("FormattedMessage");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public NamedMessageType getMessageType() {
		return MessageType.REQ_USER_ALARM;
	}

	public void setContinuingAlarm(ContinuingAlarm continuingAlarm) {
		this.continuingAlarm = continuingAlarm;
	}

}
