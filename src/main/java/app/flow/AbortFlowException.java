/*
 * Cancellation exception that carries the FlowCollector it was created for, with a fixed message
 * and no stack trace.
 */
package app.flow;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

public final class AbortFlowException extends CancellationException {
    public final transient FlowCollector collector;

    public AbortFlowException(FlowCollector emitter) {
        super("Flow was aborted, no more elements needed");
        this.collector = emitter;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // No stack is walked, so each throw stays cheap and the trace is always empty.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
