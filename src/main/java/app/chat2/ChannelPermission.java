/*
 * Lists the actions on a chat channel that a permission can name.
 */
package app.chat2;

public enum ChannelPermission {
    POST_MESSAGE,
    READ_MESSAGE,
    CREATE_CHANNEL,
    INVITE_USER_TO_CHANNEL,
    LEAVE_CHANNEL,
    MUTE_CHANNEL,
}
