/*
 * Continuation frame for ScrollCheckOwner.check. On resume it stores the result, flags the label
 * and calls check again with 0f and this frame, which keeps tempResult across the suspension.
 */
package app.compat;

public final class ScrollCheckContinuation extends z3.c_2 {
    public final ScrollCheckOwner owner;
    public ScrollCheckOwner tempResult;
    public Object resumeResult;
    public int resumeLabel;

    public ScrollCheckContinuation(ScrollCheckOwner owner, z3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.resumeResult = result;
        this.resumeLabel |= Integer.MIN_VALUE;
        return owner.check(0f, this);
    }
}
