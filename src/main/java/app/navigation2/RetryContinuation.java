/*
 * Carries state for resuming FocusMemory.restoreFocus, which invokeSuspend re-enters with this
 * object as its continuation.
 */
package app.navigation2;

import app.coroutines.ContinuationImpl;
import app.focus.FocusRequester;
import continuation.Continuation;

/** Continuation implementation for {@link FocusMemory#restoreFocus}. */
public final class RetryContinuation extends ContinuationImpl {
    public FocusRequester owner;
    public String tag;
    public int index;
    public Object result;
    public int labelState;

    public RetryContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on labelState after the result is stored, and restoreFocus then gets
        // null and 0 for all its other arguments.
        this.labelState |= Integer.MIN_VALUE;
        return FocusMemory.restoreFocus(null, 0, null, null, this);
    }
}
