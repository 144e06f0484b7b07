/*
 * Implements the event sink on a single flow object held per instance. Both emit paths and getFlow
 * reach that same object, so readers of the flow see what either path sends.
 */
package app.events;

import B7.r_2;
import B7.y_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

final class SharedEventSink implements EventSink {

    private final r_2<Event> sharedFlow = y_2.b(0, 16, A7.a_2.DROP_OLDEST, 1, null);

    public SharedEventSink() {}

    @Override
    public Object emit(Event event, Continuation<? super Unit> continuation) {
        Object result = getFlow().b(event, continuation);
        // The coroutine suspension marker is passed back unchanged; any other result completes the
        // call with Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public boolean tryEmit(Event event) {
        return getFlow().f(event);
    }

    @Override
    public r_2<Event> getFlow() {
        return this.sharedFlow;
    }
}
