/*
 * Cleanup run when a DisposableEffect leaves composition: if the captured flag was true, it clears
 * two held states to null and sets a third to false.
 */
package app.home;

public final class ResetOnExitAction implements androidx.compose.runtime.DisposableEffectResult {
    public final androidx.compose.runtime.MutableState $actionInProgress$delegate;
    public final androidx.compose.runtime.MutableState $confirmAction$delegate;
    public final androidx.compose.runtime.MutableState $displayState$delegate;
    /**
     * Read only in dispose and fixed at construction, so a later change to the source value is not
     * seen by this instance.
     */
    public final boolean $isActivePlay;

    public ResetOnExitAction(boolean z, androidx.compose.runtime.MutableState confirmAction, androidx.compose.runtime.MutableState displayState, androidx.compose.runtime.MutableState actionInProgress) {
        this.$isActivePlay = z;
        this.$confirmAction$delegate = confirmAction;
        this.$displayState$delegate = displayState;
        this.$actionInProgress$delegate = actionInProgress;
    }

    @Override
    public final void dispose() {
        if (this.$isActivePlay) {
            // All three writes happen together or not at all; when the flag is false, dispose
            // leaves every state untouched.
            this.$confirmAction$delegate.setValue(null);
            this.$displayState$delegate.setValue(null);
            this.$actionInProgress$delegate.setValue(Boolean.FALSE);
        }
    }
}
