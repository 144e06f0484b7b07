/*
 * Kinds of chat channel; ChatChannelUpdate turns its ChannelType text into one of these with
 * valueOf.
 */
package app.chat2;

public enum ChannelType {
    INDIVIDUAL,
    GROUP,
    ALARM_PROCESS
}
