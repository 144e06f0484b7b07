package ch.welvemex.mobile.domain;

import java.util.Date;

/**
 * Alerts carry two identifiers: a string message id and a separate numeric stable id.
 */
public interface IAlert {

	/**
	 * Get the message id of the alert.
	 * @return the id.
	 */
	String getId();


	/**
	 * Get the stable id of the alert.
	 * @return the id.
	 */
	long getStableId();


	/**
	 * Get the title of the alert.
	 * @return the title.
	 */
	String getTitle();


	/**
	 * Get the message of the alert.
	 * @return the message.
	 */
	String getMessage();


	/**
	 * Get the date when the alert was fired.
	 * @return the date.
	 */
	Date getDate();


	/**
	 * Check if the alert has a location.
	 * @return true if there is a location.
	 */
	boolean hasLocation();


	/**
	 * Get a special alert color.
	 * @return the color.
	 */
	String getAlertColor();


	/**
	 * Get a special alert icon.
	 * @return the icon.
	 */
	int getAlertIcon();


	/**
	 * Does the alert has any attachments.
	 * @return true if there are attachments.
	 */
	boolean hasAttachments();
	
	/**
	 * Get name of the triggerer
	 * @return Triggerer name
	 */
	String getTriggeredBy();

}
