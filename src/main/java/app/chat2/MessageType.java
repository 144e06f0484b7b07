/*
 * Kinds of chat message; ChatMessage reads and writes them by enum name.
 */
package app.chat2;

public enum MessageType {
    MESSAGE,
    MEDIA_MESSAGE,
    SYSTEM_MESSAGE,
    ACKNOWLEDGE_MESSAGE,
    ALERT_UPDATE,
    MESSAGE_HEADER,
    PTT_MESSAGE,
    PTT_CALL
}
