/*
 * Declares the read side of the events: a single accessor for their flow.
 */
package app.events;

public interface EventSource {
    kotlinx.coroutines.flow.Flow getFlow();
}
