/*
 * Chat message kinds, written and parsed by constant name in ChatMessage.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatMessageType {

  MESSAGE,
  MEDIA_MESSAGE,
  SYSTEM_MESSAGE,
  ACKNOWLEDGE_MESSAGE,
  ALERT_UPDATE,
  MESSAGE_HEADER,
  PTT_MESSAGE,
  PTT_CALL

}
