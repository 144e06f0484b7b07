package app.events;

/**
 * Supplies the flow that consumers collect events from.
 */
public interface EventSource {
    B7.e_2 getFlow();
}
