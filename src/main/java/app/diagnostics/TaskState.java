/*
 * Task lifecycle states: pending, started, failed or finished.
 */
package app.diagnostics;

public enum TaskState {
    PENDING,
    STARTED,
    FAILED,
    FINISHED;

    private TaskState() {
    }
}
