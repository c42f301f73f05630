package app.navigation2;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Clears the focus restore state kept by {@link FocusMemory}.
 */
public final class ClearNavigationHandler implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // Static field, so this reset affects every user of FocusMemory.
        FocusMemory.focusRestoreState = null;
    }
}
