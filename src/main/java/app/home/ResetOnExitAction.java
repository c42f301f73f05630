package app.home;

public final class ResetOnExitAction implements K.H_2 {
    public final K.d0_2 $actionInProgress$delegate;
    public final K.d0_2 $confirmAction$delegate;
    public final K.d0_2 $displayState$delegate;
    public final boolean $isActivePlay;

    public ResetOnExitAction(boolean z, K.d0_2 confirmAction, K.d0_2 displayState, K.d0_2 actionInProgress) {
        this.$isActivePlay = z;
        this.$confirmAction$delegate = confirmAction;
        this.$displayState$delegate = displayState;
        this.$actionInProgress$delegate = actionInProgress;
    }

    /**
     * Does nothing unless $isActivePlay was true at construction. The flag is captured once, so a
     * later change in play state has no effect here.
     */
    @Override
    public final void a() {
        if (this.$isActivePlay) {
            this.$confirmAction$delegate.setValue(null);
            this.$displayState$delegate.setValue(null);
            this.$actionInProgress$delegate.setValue(Boolean.FALSE);
        }
    }
}
