package app.coroutines;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

/**
 * Continuation whose context is always the empty coroutine context.
 */
public abstract class RestrictedContinuation extends AbstractContinuation {
    /**
     * Rejects a non-null completion whose context is not the empty coroutine context.
     */
    public RestrictedContinuation(Continuation completion) {
        super(completion);
        // A null completion skips the check; otherwise its context must be that exact instance,
        // compared by identity.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE)
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
    }

    @Override
    public final CoroutineContext getContext() {
        // Fixed, whatever the completion's context.
        return EmptyCoroutineContext.INSTANCE;
    }
}
