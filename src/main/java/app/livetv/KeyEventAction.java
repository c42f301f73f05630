/*
 * Key callback with two behaviours chosen by mode. Mode 0 runs target as an a_2 on an up-direction
 * key, but only when value is 0. Any other mode writes value into target, as a MutableState, on a
 * center or Enter key. Both return whether the event was consumed.
 */
package app.livetv;

import android.view.KeyEvent;

import H3.Function1;
import H3.a_2;

import K.MutableState;

import U.t_2;

import app.input.KeyCode;
import app.input.KeyEventWrapper;

import app.compose.util.d_2;

public final class KeyEventAction implements Function1 {
    public final int mode;
    public final int value;
    public final Object target;

    /**
     * The argument order is value, mode, target, which differs from the field order. Target must
     * be an a_2 for mode 0 and a MutableState for any other mode, or the cast fails.
     */
    public KeyEventAction(int value, int mode, Object target) {
        this.mode = mode;
        this.value = value;
        this.target = target;
    }

    @Override
    public Object invoke(Object obj) {
        boolean handled;
        switch (this.mode) {
            case 0: {
                KeyEvent keyWrapper = ((KeyEventWrapper) obj).keyEvent;
                handled = false;
                // The raw key code is passed through d_2.e, the same call that built the KeyCode
                // fields, so both sides are compared in the same form. The t_2.z check passes 2
                // here and 1 in the other branch.
                if (t_2.z(keyWrapper, "event", keyWrapper, 2) && KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.DPAD_UP) && this.value == 0) {
                    ((a_2) this.target).d();
                    handled = true;
                }
                return Boolean.valueOf(handled);
            }
            default: {
                KeyEvent keyWrapper = ((KeyEventWrapper) obj).keyEvent;
                handled = false;
                if (t_2.z(keyWrapper, "event", keyWrapper, 1) && (KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.DPAD_CENTER) || KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.ENTER))) {
                    Integer n = this.value;
                    ((MutableState) this.target).setValue(n);
                    handled = true;
                }
                return Boolean.valueOf(handled);
            }
        }
    }
}
