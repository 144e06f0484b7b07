/*
 * Holds one user-selectable alarm definition and converts it to and from XML. Reading requires
 * AlarmID, AlarmDescription, PIN and UserTextPossible, while the later values fall back to 0, ""
 * or false when their read throws ParseException. Colour is normalised so that getColor never
 * returns null, and the continuing-alarm flag is written only when it is true.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

public class UserAlarm implements XMLSerializable {

	private String extMessageTemplates;
	private int alarmID;
	private String alarmDescription;
	private String PIN;
	private boolean userTextPossible;
	private int imageID;
	private String color;
	private boolean isContinuingAlarm;
	private boolean isAlertListExtensionEnabled;
	
	/**
	 * Routes colour through setColor so a null argument is stored as "", and always starts with
	 * the continuing-alarm flag false.
	 */
	public UserAlarm(int alarmID, String alarmDescription, String pIN, boolean userTextPossible, int imageID, String color, String extMessageTemplates, boolean isAlertListExtensionEnabled) {
		super();
		this.alarmID = alarmID;
		this.alarmDescription = alarmDescription;
		this.PIN = pIN;
		this.userTextPossible = userTextPossible;
		this.imageID = imageID;
		this.setColor(color);
		this.isContinuingAlarm = false;
		this.extMessageTemplates = extMessageTemplates;
		this.isAlertListExtensionEnabled = isAlertListExtensionEnabled;
	}

	/**
	 * Leaves strings null, numbers 0 and flags false until fromXML or the setters fill them.
	 */
	public UserAlarm() {
		super();
	}

	@Override
	public void toXML(XMLWriter w) throws XMLException {
		w.writeInt("AlarmID", alarmID);
		w.writeString("AlarmDescription", alarmDescription);
		w.writeString("PIN",PIN);
		w.writeBoolean("UserTextPossible", userTextPossible);
		w.writeInt("ImageID", imageID);
		w.writeString("TABColor",this.color);
		w.writeString("ExtMessageTemplates", extMessageTemplates);
		// Omitted when false; fromXML maps the missing element back to false, so the flag survives
		// a round trip either way.
		if (this.isContinuingAlarm) w.writeBoolean("ExtContinuingAlarm", isContinuingAlarm);
		w.writeBoolean("IsAlertListExtensionEnabled",isAlertListExtensionEnabled);
	}

	@Override
	public void fromXML(XMLReader r) throws ParseException {
		// These first four reads have no fallback, so a ParseException here leaves the alarm
		// partly filled and reaches the caller.
		this.alarmID = r.readInt("AlarmID");
		this.alarmDescription = r.readString("AlarmDescription");
		this.PIN = r.readString("PIN");
		this.userTextPossible = r.readBoolean("UserTextPossible");
		try {
			this.imageID = r.readInt("ImageID");
		} catch (ParseException pe) {
			this.imageID = 0;
		}
		try {
			// Assigned directly rather than through setColor, so a null read stays null in the
			// field; getColor still hides it as "".
			this.color = r.readString("TABColor");
		} catch (ParseException pe) {
			this.color = "";
		}
		try {
			this.isContinuingAlarm = r.readBoolean("ExtContinuingAlarm");
		} catch (ParseException pe) {
			this.isContinuingAlarm = false;
		}
		try {
			this.extMessageTemplates = r.readString("ExtMessageTemplates");
		} catch (ParseException pe) {
			this.extMessageTemplates = "";
		}
		try {
			this.isAlertListExtensionEnabled = r.readBoolean("IsAlertListExtensionEnabled");
		} catch (ParseException pe) {
			this.isAlertListExtensionEnabled = false;
		}
	}

	public String getExtMessageTemplates() {
		return extMessageTemplates;
	}

	public void setExtMessageTemplates(String extMessageTemplates) {
		this.extMessageTemplates = extMessageTemplates;
	}

	public int getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}

	public String getAlarmDescription() {
		return alarmDescription;
	}

	public void setAlarmDescription(String alarmDescription) {
		this.alarmDescription = alarmDescription;
	}

	public String getPIN() {
		return PIN;
	}

	public void setPIN(String pIN) {
		PIN = pIN;
	}

	public boolean isUserTextPossible() {
		return userTextPossible;
	}

	public void setUserTextPossible(boolean userTextPossible) {
		this.userTextPossible = userTextPossible;
	}

	public int getImageID() {
		return imageID;
	}

	public void setImageID(int imageID) {
		this.imageID = imageID;
	}
	
	/**
	 * Covers a null colour left by the no-arg constructor or by fromXML.
	 */
	public String getColor() {
		return (color == null) ? "" : color;
	}

	public void setColor(String color) {
		this.color = (color == null) ? "" : color;
	}
	
	public boolean isContinuingAlarm() {
		return isContinuingAlarm;
	}

	public void setContinuingAlarm(boolean isContinuingAlarm) {
		this.isContinuingAlarm = isContinuingAlarm;
	}

	/**
	 * No setter exists, so only the full constructor and fromXML change this flag.
	 */
	public boolean isAlertListExtensionEnabled() {
		return isAlertListExtensionEnabled;
	}

}
