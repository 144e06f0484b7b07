/*
 * Actions a user can pick from the next-checkpoint screen's extra buttons.
 */
package app.route;

public enum CheckpointAction {
    ConfirmStart,
    ExtendTime,
    AddEvent,
    MutePreAlert,
    StopRoute
}
