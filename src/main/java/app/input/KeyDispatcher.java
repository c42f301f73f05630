/*
 * Routes Android key-down and key-up events to two optional callbacks, handing each a new
 * KeyEventWrapper, and returns whether the callback consumed the event.
 */
package app.input;

import H3.Function1;

import W.n_2;

import android.view.KeyEvent;

/**
 * Dispatcher for KeyEvent.
 */
public final class KeyDispatcher extends n_2 implements KeyHandler {

    public Function1 keyDownHandler;

    public Function1 keyUpHandler;

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        // A null handler means the event is not consumed, so the method returns false. A handler
        // that returns null fails when its result is unboxed.
        if (keyDownHandler != null) {
            return (Boolean) keyDownHandler.invoke(new KeyEventWrapper(event));
        }
        return false;
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        if (keyUpHandler != null) {
            return (Boolean) keyUpHandler.invoke(new KeyEventWrapper(event));
        }
        return false;
    }
}
