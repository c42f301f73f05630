package app.navigation2;

import runtime.ResetListener;

/**
 * Clears the focus restore state kept by {@link FocusMemory}.
 */
public final class ClearNavigationHandler implements ResetListener {
    @Override
    public final void reset() {
        // Static field, so this reset affects every user of FocusMemory.
        FocusMemory.focusRestoreState = null;
    }
}
