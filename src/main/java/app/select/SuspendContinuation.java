package app.select;

/** Continuation that stores the resumed result and re-enters the owner's suspending call. */
public final class SuspendContinuation extends z3.c_2 {

    /** Owner reference kept across a suspension point. */
    public ScreenNavigationEffect savedOwner;
    public final ScreenNavigationEffect owner;
    public Object result;
    public int resultState;

    public SuspendContinuation(ScreenNavigationEffect owner, z3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The result is stored first so the owner's handleSuspend can read it from this
        // continuation.
        this.result = result;
        // This sets only the sign bit and keeps any lower bits of the state intact.
        this.resultState |= Integer.MIN_VALUE;
        return owner.handleSuspend(this);
    }
}
