/*
 * Channel kinds, written and parsed by constant name in ChatChannel.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatChannelType {

  INDIVIDUAL,
  GROUP,
  ALARM_PROCESS

}
