/*
 * Wraps a captured focus requester as a no-argument function that asks it for focus and returns
 * Unit, dropping any exception the request throws.
 */
package app.home;

public final class CloseTask implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int $r8$classId;
    public final androidx.compose.ui.focus.FocusRequester $requester;

    public CloseTask(androidx.compose.ui.focus.FocusRequester requester, int i) {
        this.$r8$classId = i;
        this.$requester = requester;
    }

    @Override
    public final kotlin.Unit invoke() {
        androidx.compose.ui.focus.FocusRequester focusRequester = this.$requester;
        // A failed request is discarded, so the caller gets Unit back whether or not focus moved.
        try {
            focusRequester.requestFocus();
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}
