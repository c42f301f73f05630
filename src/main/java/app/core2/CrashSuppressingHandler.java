/*
 * Acts as a thread crash handler that sorts IllegalStateExceptions by message text. A message
 * containing any of the three fixed phrases is logged as a warning and the method returns early.
 * Any other throwable goes to the wrapped handler if there is one.
 */
package app.core2;

import android.util.Log;

import kotlin.text.StringsKt;

// Swallows known Compose teardown crashes and forwards everything else to the previous handler.
public final class CrashSuppressingHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashSuppressingHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        if (e instanceof IllegalStateException) {
            String msg = ((IllegalStateException) e).getMessage();
            // A null message becomes empty so the substring checks can still run; an empty message
            // matches none of them.
            if (msg == null) {
                msg = "";
            }
            if (StringsKt.contains(msg, "Release should only be called once", false)
                    || StringsKt.contains(msg, "ActiveParent must have a focusedChild", false)
                    || StringsKt.contains(msg, "FocusRequester is not initialized", false)) {
                Log.w("DrareZaApp", "Suppressed Compose lifecycle crash: ".concat(msg), e);
                return;
            }
        }
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        // With no previous handler, nothing more is done with a throwable that was not suppressed.
        if (handler != null) {
            handler.uncaughtException(t, e);
        }
    }
}
