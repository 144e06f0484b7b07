package ch.welvemex.mobile.domain;

/**
 * Listener for state changes of triggers.
 */

public interface ITriggerStateListener {

    /**
     * Report state changes of a trigger
     * @param state the new trigger state
     */
    void onTriggerStateChanged(TriggerState state);
}
