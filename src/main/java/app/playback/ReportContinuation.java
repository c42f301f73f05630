/*
 * Saved state of a suspended StreamErrorReporter2.uploadReport call: the AcsStreamErrorReport
 * being sent and the AcsStreamErrorResponse received. invokeSuspend records the result, flags the
 * resume and calls uploadReport again, with null for both regular arguments and this continuation.
 */
package app.playback;

import com.drareza.data.model.AcsStreamErrorReport;
import com.drareza.data.model.AcsStreamErrorResponse;

import app.coroutines.ContinuationImpl;
import continuations.Continuation;

public final class ReportContinuation extends ContinuationImpl {
    public AcsStreamErrorReport report;
    public AcsStreamErrorResponse response;
    public Object result;
    public int resultFlags;
    public final StreamErrorReporter2 owner;

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.resultFlags |= Integer.MIN_VALUE;
        return owner.uploadReport(null, null, this);
    }

    public ReportContinuation(final StreamErrorReporter2 owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
}
