/*
 * Kinds of channel update, from none to all channels' metadata.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatChannelUpdateKind {

  NONE,
  DELTA_MESSAGES,
  META_DATA,
  META_DATA_ALL_CHANNELS

}
