/*
 * Shared FlowCollector that discards every value: emit returns Unit at once, ignores the
 * continuation and never suspends.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmptyCollector implements FlowCollector {
    public static final EmptyCollector INSTANCE = new EmptyCollector();

    @Override
    public Object emit(Object value, Continuation completion) {
        return Unit.INSTANCE;
    }
}
