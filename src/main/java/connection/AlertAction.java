/*
 * Two alert actions as plain constants with no extra state.
 */
package connection;

public enum AlertAction {

    AbortAlert,
    RecordVoiceAttachment;
}
