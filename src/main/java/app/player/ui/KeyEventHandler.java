/*
 * Turns a wrapped Android KeyEvent into callback calls and returns a Boolean that says whether one
 * of them ran. invoke takes the event from its n0.b_2 argument and first tests a key release
 * against two key codes for onSelect. It then runs two more key-code tests for the optional
 * direction callbacks and stops at the first match.
 */
package app.player.ui;

import android.view.KeyEvent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyEventHandler implements Function1 {
    /**
     * Both switch branches run the same checks, so this value does not change behaviour.
     */
    public final int variant;
    public final Function0 onSelect;
    /**
     * onFirstDirection and onSecondDirection may be null; a null callback makes its test fall
     * through rather than return TRUE.
     */
    public final Function0 onFirstDirection;
    public final Function0 onSecondDirection;

    public KeyEventHandler(Function0 actionCallback, Function0 actionCallback2, Function0 actionCallback3, int i) {
        this.variant = i;
        this.onSelect = actionCallback;
        this.onFirstDirection = actionCallback2;
        this.onSecondDirection = actionCallback3;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                KeyEvent keyEvent = ((n0.b_2) obj).a;
                // getAction() == 1 is KeyEvent.ACTION_UP, so onSelect fires on release only; it is
                // invoked without a null check, so it must be non-null.
                if (keyEvent.getAction() == 1 && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    this.onSelect.invoke();
                    return Boolean.TRUE;
                }
                // Unlike the select test, these tests do not compare getAction() with 1; they rely
                // on i4.a_2.r over n0.c_2.L(keyEvent) with 2, and on the key code.
                if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.e)) {
                    Function0 actionCallback = this.onFirstDirection;
                    if (actionCallback != null) {
                        actionCallback.invoke();
                        return Boolean.TRUE;
                    }
                }
                if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.f)) {
                    Function0 actionCallback2 = this.onSecondDirection;
                    if (actionCallback2 != null) {
                        actionCallback2.invoke();
                        return Boolean.TRUE;
                    }
                }
                // Reached when no test matched, or when a matching direction callback was null.
                return Boolean.FALSE;
            default:
                KeyEvent keyEvent2 = ((n0.b_2) obj).a;
                if (keyEvent2.getAction() == 1 && (n0.a_2.a(h.d_2.e(keyEvent2.getKeyCode()), n0.a_2.g) || n0.a_2.a(h.d_2.e(keyEvent2.getKeyCode()), n0.a_2.i))) {
                    this.onSelect.invoke();
                    return Boolean.TRUE;
                }
                if (i4.a_2.r(n0.c_2.L(keyEvent2), 2) && n0.a_2.a(h.d_2.e(keyEvent2.getKeyCode()), n0.a_2.e)) {
                    Function0 actionCallback3 = this.onFirstDirection;
                    if (actionCallback3 != null) {
                        actionCallback3.invoke();
                        return Boolean.TRUE;
                    }
                }
                if (i4.a_2.r(n0.c_2.L(keyEvent2), 2) && n0.a_2.a(h.d_2.e(keyEvent2.getKeyCode()), n0.a_2.f)) {
                    Function0 actionCallback4 = this.onSecondDirection;
                    if (actionCallback4 != null) {
                        actionCallback4.invoke();
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
        }
    }
}
