/*
 * Continuation frame for J3.a_2.f. invokeSuspend records the result, flags the label and calls f
 * again with 0 and this frame, which keeps delayMs across the suspension.
 */
package app.profile;

public final class WaitContinuation extends z3.c_2 {
    public int resumeLabel;
    public Object resumeResult;
    public long delayMs;

    public WaitContinuation(x3.c_2 completion) {
        super(completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.resumeResult = result;
        this.resumeLabel = resumeLabel | Integer.MIN_VALUE;
        return J3.a_2.f(0L, this);
    }
}
