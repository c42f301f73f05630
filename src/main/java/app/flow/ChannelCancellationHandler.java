/*
 * Subclass of d5.r_2 whose B override returns true for any ScopeCancellationException and passes
 * every other throwable to the inherited v check.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ChannelCancellationHandler extends d5.r_2 {
    public ChannelCancellationHandler(Continuation completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    public final boolean B(Throwable exception) {
        return exception instanceof ScopeCancellationException || v(exception);
    }
}
