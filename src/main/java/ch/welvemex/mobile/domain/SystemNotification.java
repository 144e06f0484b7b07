/*
 * Describes a notice raised by the app itself, kept apart from incoming alerts. Its types are
 * connection loss, low battery, Bluetooth button battery or connection trouble, and a required
 * update. createNotification derives the timeout and image id from the type, fixes the color to
 * the hex string "FF0000" and stamps the current time. Title and message text are not stored; they
 * are looked up from a MessageProvider on each call. Only the muted and active flags can change
 * after construction, and both start false.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.MessageProvider;

import java.util.Date;

public class SystemNotification {

	public enum SystemNotificationType {
		CONNECTION_LOST, BATTERY_LOW, BT_BUTTON_LOW_BATTERY, BT_BUTTON_NO_CONNECTION, UPDATE_REQUIRED
	}

	private final SystemNotificationType notificationType;
	private final int timeout;
	private final IncommingAlert.NotificationType type;
	private final int imageID;
	private final String color;
	private final long timestamp;
	private final Date date;
	private final boolean useNotificationType;
	/**
	 * Both flags default to false and are changed only through their setters.
	 */
	private boolean isMuted;
	private boolean isActive;


	public SystemNotification(SystemNotificationType notificationType, int timeout, IncommingAlert.NotificationType type, int imageID, String color, long timestamp) {
		this.notificationType = notificationType;
		this.timeout = timeout;
		this.type = type;
		this.imageID = imageID;
		this.color = color;
		this.timestamp = timestamp;
		// Built from the same timestamp, so getDate and getTimestamp always agree.
		this.date = new Date(timestamp);
		// True only when a NotificationType was given; the two-argument factory passes null, so it
		// yields false.
		this.useNotificationType = type != null;
	}


	public SystemNotificationType getNotificationType() {
		return this.notificationType;
	}


	public String getMessage(MessageProvider mp) {
		switch (this.notificationType) {
		case BATTERY_LOW:
			return mp.getLowBattery();
		case UPDATE_REQUIRED:
			return mp.getAppUpdateNotificationText();
		case CONNECTION_LOST:
			return mp.getNoConnectionAlertMessage();
		case BT_BUTTON_LOW_BATTERY:
			return mp.getBluetoothSosButtonPowerCritical();
		case BT_BUTTON_NO_CONNECTION:
			return mp.getBluetoothSosButtonConnectionLost();
		}

		// Reached only for a type with no case above; all five current types have one.
		return "";
	}


	public String getTitle(MessageProvider mp) {
		switch (this.notificationType) {
		case CONNECTION_LOST:
			return mp.getNoConnectionAlertTitle();
		case BATTERY_LOW:
		// BATTERY_LOW and BT_BUTTON_LOW_BATTERY share one title, while getMessage gives them
		// different texts.
		case BT_BUTTON_LOW_BATTERY:
			return mp.getLowBattery();
		case BT_BUTTON_NO_CONNECTION:
			return mp.getConnectionBroken();
		case UPDATE_REQUIRED:
			return mp.getAppUpdateNotificationTitle();
		}

		return "";
	}


	public int getTimeout() {
		return this.timeout;
	}


	public IncommingAlert.NotificationType getType() {
		return type;
	}


	public int getImageID() {
		return imageID;
	}


	public String getColor() {
		return color;
	}


	public boolean isActive() {
		return isActive;
	}


	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}


	public boolean useNotificationType() {
		return useNotificationType;
	}


	public Date getDate() {
		return date;
	}


	public long getTimestamp() {
		return timestamp;
	}


	public boolean isMuted() {
		return isMuted;
	}


	public void setMuted(boolean isMuted) {
		this.isMuted = isMuted;
	}


	/**
	 * Each of the five types maps to its own negative id (-1, -3, -4, -5, -6); -111 is returned
	 * only for a type without a case.
	 */
	public int getId() {
		switch (this.notificationType){
			case BATTERY_LOW:
				return -3;
			case BT_BUTTON_LOW_BATTERY:
				return -4;
			case BT_BUTTON_NO_CONNECTION:
				return -5;
			case UPDATE_REQUIRED:
				return -6;
			case CONNECTION_LOST:
				return -1;
		}

		return -111;
	}


	public static SystemNotification createNotification(SystemNotificationType sntype, MessageProvider mp) {
		return SystemNotification.createNotification(sntype, null, mp);
	}


	public static SystemNotification createNotification(SystemNotificationType sntype, IncommingAlert.NotificationType ntype, MessageProvider mp) {
		int timeout = getTimeout(sntype);
		int imageID = getAlertImageID(sntype);
		// The time taken here also becomes the Date, so both reflect the moment of creation.
		return new SystemNotification(sntype, timeout, ntype, imageID, "FF0000", Timing.currentMillisSinceJanuary1970());
	}


	/**
	 * CONNECTION_LOST and both Bluetooth button types get 99999. BATTERY_LOW and UPDATE_REQUIRED
	 * fall through to 10.
	 */
	private static int getTimeout(SystemNotificationType ntype) {
		switch (ntype) {
		case CONNECTION_LOST:
		case BT_BUTTON_NO_CONNECTION:
		case BT_BUTTON_LOW_BATTERY:
			return 99999;
		}

		return 10;
	}


	/**
	 * Only BT_BUTTON_LOW_BATTERY gets -100; every other type gets -102.
	 */
	private static int getAlertImageID(SystemNotificationType ntype) {
		switch (ntype) {
		case BT_BUTTON_LOW_BATTERY:
			return -100;
		default:
			return -102;
		}
	}

}
