/*
 * Levels of chat sync scope, from nothing through delta messages to metadata for all channels.
 */
package app.chat2;

public enum SyncLevel {
    NONE,
    DELTA_MESSAGES,
    META_DATA,
    META_DATA_ALL_CHANNELS
}
