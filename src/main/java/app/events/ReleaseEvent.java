/*
 * Holds the event data of a release, set once at construction and never changed afterwards.
 */
package app.events;

public final class ReleaseEvent implements Event {

    private final EventData data;

    public ReleaseEvent(EventData data) {
        this.data = data;
    }

    public final EventData getData() {
        return this.data;
    }
}
