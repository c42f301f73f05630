/*
 * CoroutineContext that pairs a wrapped context with a Throwable; fold, get, minusKey and plus all
 * pass straight through to the wrapped context, so the exception is never visible as a context
 * element and can only be read from its field.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CombinedCoroutineContext implements CoroutineContext {
    public final Throwable exception;
    public final CoroutineContext context;

    public CombinedCoroutineContext(CoroutineContext context, Throwable exception) {
        this.exception = exception;
        this.context = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // This method and plus return the wrapped context's result, not a new
        // CombinedCoroutineContext, so the stored exception is dropped after either call.
        return context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return context.plus(other);
    }
}
