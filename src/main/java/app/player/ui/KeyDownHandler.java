/*
 * Key listener that runs onSelect and returns true when the event meets either of two conditions,
 * and returns false otherwise. The first condition is U.t_2.z(event, "e", event, 1) together with
 * a key code equal to n0.a_2.g, n0.a_2.i or n0.a_2.o. The second is checked only when
 * handleLeftRight is set.
 */
package app.player.ui;

import android.view.KeyEvent;

import app.common.ContextHelper;

public final class KeyDownHandler implements H3.k_2 {

    public final H3.a_2 onSelect;

    public final boolean handleLeftRight;

    public KeyDownHandler(H3.a_2 onSelect, boolean handleLeftRight) {
        this.onSelect = onSelect;
        this.handleLeftRight = handleLeftRight;
    }

    @Override
    public final Object invoke(Object obj) {
        // Extract the key event
        KeyEvent event = ((n0.b_2) obj).a;
        boolean handled = true;
        // Evaluated before the key codes, so when it is false the first branch is skipped whatever
        // the key.
        boolean matchesType = U.t_2.z(event, "e", event, 1);
        H3.a_2 onSelect = this.onSelect;

        // Check for specific key codes
        if (matchesType && (n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.g)
                || n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.i)
                || n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.o))) {
            // Trigger the selection action
            onSelect.d();
        } else if (this.handleLeftRight && ContextHelper.typeEquals(n0.c_2.L(event), 1)
                && n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.b)) {
            // Reached only when handleLeftRight is true, ContextHelper.typeEquals matches
            // n0.c_2.L(event) against 1, and the key is n0.a_2.b.
            onSelect.d();
        } else {
            // Neither condition held, so onSelect is not called.
            handled = false;
        }

        return handled;
    }
}
