/*
 * Single-method callback through which a TriggerPhase is delivered to onEvent.
 */
package app.alert3;

public interface EventListener {
    void onEvent(TriggerPhase phase);
}
