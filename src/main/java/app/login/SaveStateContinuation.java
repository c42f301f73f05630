/*
 * Stores the label, a b0.o_2 state and the result for PaymentScreensKt.awaitThenRetry, and
 * re-enters that function with null arguments and itself.
 */
package app.login;

public final class SaveStateContinuation extends z3.c_2 {
    public int label;
    public b0.o_2 state;
    public Object result;

    public SaveStateContinuation(x3.c_2 continuation) {
        super(continuation);
    }

    @Override // z3.c_2
    public final Object invokeSuspend(Object obj) {
        Object awaitThenRetry;
        this.result = obj;
        // Each resume sets the label's sign bit before re-entering awaitThenRetry.
        this.label |= Integer.MIN_VALUE;
        awaitThenRetry = PaymentScreensKt.awaitThenRetry(null, null, this);
        return awaitThenRetry;
    }
}
