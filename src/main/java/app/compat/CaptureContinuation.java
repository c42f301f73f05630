/*
 * Holds the suspended state of ScrollCaptureCoordinator.capture between resumptions. The saved
 * fields keep that method's locals across a suspension, and invokeSuspend re-enters capture with
 * this object as its frame.
 */
package app.compat;

import Q0.i_2;

public final class CaptureContinuation extends z3.c_2 {
    public ScrollCaptureCoordinator savedCoordinator;
    public Object savedState;
    public int savedFlags;
    public int savedDepth;
    public i_2 savedBounds;
    public final ScrollCaptureCoordinator coordinator;
    public Object resumeResult;
    public int resumeLabel;

    public CaptureContinuation(ScrollCaptureCoordinator coordinator, z3.c_2 completion) {
        super(completion);
        this.coordinator = coordinator;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.resumeResult = result;
        // Setting the sign bit of the label marks the next call to capture as a resumption of this
        // frame, not a fresh call.
        this.resumeLabel |= Integer.MIN_VALUE;
        return ScrollCaptureCoordinator.capture(coordinator, null, null, this);
    }
}
