/*
 * Cancellation exception with a fixed message and no stack trace; ChannelCancellationHandler.B
 * accepts it without consulting its inherited check.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class ScopeCancellationException extends CancellationException {
    public ScopeCancellationException() {
        super("Child of the scoped flow was cancelled");
    }

    @Override
    public final Throwable fillInStackTrace() {
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
