/*
 * Wraps the event data of a press, set once at construction and never changed.
 */
package app.events;

public final class PressEvent implements Event {

    private final EventData data;

    public PressEvent(EventData data) {
        this.data = data;
    }

    public final EventData getData() {
        return this.data;
    }
}
