/*
 * Push-to-talk modes of a channel, with NONE as the parse fallback.
 */
package ch.welvemex.mobile.com.xml.entities.novaCHAT;

public enum ChatChannelPTTMode {

  NONE,
  VOICE_ONLY

}
