/*
 * Contract for signalling the next state and reporting readiness, liveness and the current task.
 */
package app.valviro;

import app.braderel.SupervisionTask;

public interface StateHandler {

    void signalNextState();

    boolean isReady();

    boolean isAlive();

    SupervisionTask getCurrentTask();
}
