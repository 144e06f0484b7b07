/*
 * Declares an event source that also accepts events, either through a suspending emit or an
 * immediate try.
 */
package app.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EventSink extends EventSource {
    Object emit(Event event, Continuation<? super Unit> continuation);

    boolean tryEmit(Event event);
}
