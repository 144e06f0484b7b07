package ch.welvemex.mobile.common;

/**
 * zum Unterscheiden der Attachments
 */
public enum AttachmentType
{
	/**
	 * Add new constants at the end so existing ordinal values stay unchanged.
	 */
	ALARM_ATTACHMENT,
	ROUTE_REPORT,
	ERROR_REPORT,
	CHAT_ATTACHMENT,
	PTT_STREAM,
}
