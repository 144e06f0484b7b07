/*
 * Push-to-talk modes; ChatChannelUpdate uses NONE when reading PTTMode throws XmlException.
 */
package app.chat2;

public enum PttMode {
    NONE,
    VOICE_ONLY,
    ;
}
