/*
 * Pairs an IndAlarm with the list of names that already answered it, and serializes them as an
 * IndAlarm element followed by an AlreadyAnsweredBy list of string elements. fromXML looks for
 * IndAlarm inside an Alarm element, whereas toXML writes IndAlarm directly. It uses the
 * IndMissedAlerts message given to the constructor to normalize the alarm's timestamps.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A missed alert together with the users who already answered it
 */
public class MissedAlert implements XMLSerializable {
	private IndAlarm alarm;
	private List<String> alreadyAnsweredBy;
	/**
	 * Enclosing message, used only to normalize timestamps while reading.
	 */
	private IndMissedAlerts msg;

	public MissedAlert(IndMissedAlerts msg) {
		this.msg = msg;
	}

	/**
	 * Needs a prior fromXML, the only place that sets alarm and alreadyAnsweredBy; both are
	 * dereferenced here.
	 */
	public void toXML(XMLWriter writer) throws XMLException {
		writer.startElement("IndAlarm");
		this.alarm.toXML(writer);
		writer.endElement("IndAlarm");

		writer.startElement("AlreadyAnsweredBy");
		for (String ans : this.getAlreadyAnsweredBy()) {
			writer.startElement("string");
			writer.writeText(ans);
			writer.endElement("string");
		}
		writer.endElement("AlreadyAnsweredBy");
	}

	public void fromXML(XMLReader reader) throws ParseException {
		reader.forEveryChild("Alarm", new XMLReader.ChildListener() {

			public void child(XMLReader reader) throws ParseException {
				reader.forEveryChild("IndAlarm", new XMLReader.ChildListener() {

					public void child(XMLReader reader) throws ParseException {
						IndAlarm indAlarm = new IndAlarm();
						indAlarm.fromXML(reader);

						//Normalize the timestamps to device time
						indAlarm.setTimestamp(msg.normalizeTimestamp(indAlarm.getTimestamp()));
						long timeoutAfter = indAlarm.getTimeoutAfter();
						if (timeoutAfter != 0) {
							indAlarm.setTimeoutAfter(msg.normalizeTimestamp(timeoutAfter));
						}

						// If several IndAlarm children are read the last one wins; with none,
						// alarm keeps its earlier value.
						alarm = indAlarm;
					}
				});
			}
		});
		// Reset before reading, so the list is never null after fromXML and holds one entry per
		// string element, in the order the reader reports them.
		alreadyAnsweredBy = new ArrayList<String>();
		reader.forEveryChild("AlreadyAnsweredBy", new XMLReader.ChildListener() {

			public void child(XMLReader reader) throws ParseException {
				reader.forEveryChild("string", new XMLReader.ChildListener() {

					public void child(XMLReader reader) throws ParseException {
						alreadyAnsweredBy.add(reader.getTextValue());
					}

				});
			}
		});
	}

	public IndAlarm getAlarm() {
		return this.alarm;
	}

	public List<String> getAlreadyAnsweredBy() {
		return this.alreadyAnsweredBy;
	}

}
