/*
 * Kinds of chat actions, such as posting, reading or muting channels.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatAction {

  POST_MESSAGE,

  READ_MESSAGE,

  CREATE_CHANNEL,

  INVITE_USER_TO_CHANNEL,

  LEAVE_CHANNEL,

  MUTE_CHANNEL

}
