/*
 * Decides whether a wrapped key event should fire a stored action: invoke unwraps the KeyEvent
 * from an n0.b_2, applies the rule chosen by kind, calls action.d() on a match and returns whether
 * the event counts as handled. Most rules pair a U.t_2.z check on the event with a comparison,
 * through n0.a_2.a, of the key id from h.d_2.e against a small set of n0.a_2 constants; others
 * read the event type through n0.c_2.L. The kind is fixed at construction, so one instance always
 * applies one rule, and the instance holds no mutable state.
 */
package app.browse;

import android.view.KeyEvent;
import com.drareza.data.api.KeyCodes;

/** Runs the action when a key event matches the keys and event type accepted for this kind. */
public final class KeyActionMatcher implements H3.k_2 {
    /**
     * Selects the rule in invoke; values 0 to 26 each have their own case, and any other value
     * falls to the default rule, which matches the same way as case 24.
     */
    public final int kind;
    /**
     * Run with d() only when the rule matches; its return value is ignored.
     */
    public final H3.a_2 action;
    public KeyActionMatcher(int kind, H3.a_2 action) {
        this.kind = kind;
        this.action = action;
    }
    /**
     * Each branch casts the argument to n0.b_2 and reads its KeyEvent from field a, so any other
     * argument type throws ClassCastException. True means the rule matched and the action ran,
     * except in case 25, which also returns true for event type 2 without running it.
     */
    @Override
    public final Object invoke(Object event) {
        switch(kind) {
            // Matches when U.t_2.z passes with 1 and the key id from h.d_2.e matches g, i or b
            // under n0.a_2.a; because && short-circuits, no key id is looked up when the U.t_2.z
            // check fails. Cases 26 and 8 use this same three-key rule.
            case 19: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                // Starts as true and is cleared only in the else branch, so true comes back
                // exactly when the action ran.
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.b))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // The two-key rule: U.t_2.z with 1 and a key id matching g or i. Cases 21, 22, 23, 17,
            // 18, 14, 13, 12, 11, 10, 9, 5, 3, 2, 1 and 0 repeat it; among them only the string
            // passed to U.t_2.z differs, "e" in some and "event" in others.
            case 20: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Same two-key rule as case 20.
            case 21: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Same two-key rule as case 20.
            case 22: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Same two-key rule as case 20.
            case 23: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Tests key g through KeyCodes.keyOf rather than h.d_2.e, tests key i through h.d_2.e,
            // and in place of U.t_2.z requires i4.a_2.r to accept the n0.c_2.L event type against
            // 1. The default branch applies this same rule.
            case 24: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean isKey = n0.a_2.a(KeyCodes.keyOf(keyEvent, "event"), n0.a_2.g);
                // Starts false and becomes true only together with the action call, the reverse of
                // the cases that start from true.
                boolean handled = false;
                // Kept as 0 or 1: it is 1 when either key test passes, so a key id matching i
                // gives 1 even when isKey is false.
                int matches = !isKey && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i) ? 0 : 1;
                if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && matches != 0) {
                    action.d();
                    handled = true;
                }
                return handled;
            }
            // Accepts key b from KeyCodes.keyOf or raw key code 4. Event type 1 runs the action
            // and returns true; event type 2 returns true without running it, so such events on
            // these keys are reported as handled too; any other type or any other key returns
            // false.
            case 25: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled;
                // Key code 4 is the back key
                if (n0.a_2.a(KeyCodes.keyOf(keyEvent, "event"), n0.a_2.b) || keyEvent.getKeyCode() == 4) {
                    // Read once for the first test; the later tests call n0.c_2.L again on the
                    // same event.
                    int type = n0.c_2.L(keyEvent);
                    handled = true;
                    // Type 2 passes this outer test, keeping handled true, but fails the inner
                    // one, so the action is skipped; a type-2 event on key b returns true with no
                    // call to d().
                    if (i4.a_2.r(type, 1) || i4.a_2.r(n0.c_2.L(keyEvent), 2)) {
                        if (i4.a_2.r(n0.c_2.L(keyEvent), 1)) {
                            action.d();
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
            // Same three-key rule as case 19.
            case 26: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.b))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Like case 24, with o added as a third accepted key through h.d_2.e; case 16 is
            // identical.
            case 15: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean isKey = n0.a_2.a(KeyCodes.keyOf(keyEvent, "keyEvent"), n0.a_2.g);
                boolean handled = false;
                // 0 only when all three key tests fail: g through KeyCodes.keyOf, i and o through
                // h.d_2.e.
                int matches = !isKey && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.o) ? 0 : 1;
                if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && matches != 0) {
                    action.d();
                    handled = true;
                }
                return handled;
            }
            // Same rule as case 15.
            case 16: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean isKey = n0.a_2.a(KeyCodes.keyOf(keyEvent, "keyEvent"), n0.a_2.g);
                boolean handled = false;
                int matches = !isKey && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.o) ? 0 : 1;
                if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && matches != 0) {
                    action.d();
                    handled = true;
                }
                return handled;
            }
            // Same two-key rule as case 20.
            case 17: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 18: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 14: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 13: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 12: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 11: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 10: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 9: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Same three-key rule as case 19.
            case 8: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.b))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Accepts keys b and j under the usual U.t_2.z check with 1; keys g and i, accepted by
            // most other cases, are not accepted here.
            case 7: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.b)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.j))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // The two-key rule of case 20 widened with o as a third key.
            case 6: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.o))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 5: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // The only case that passes 2 rather than 1 to U.t_2.z, and the only one with four
            // accepted keys: g, i, b and j.
            case 4: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                // Declared as Boolean rather than boolean; the other cases autobox their primitive
                // on return, so every case hands back the same Boolean.TRUE or Boolean.FALSE
                // values.
                Boolean handled;
                if (!U.t_2.z(keyEvent, "event", keyEvent, 2)) {
                    handled = Boolean.FALSE;
                } else {
                    // Looked up once and reused for all four comparisons, where the other cases
                    // call h.d_2.e again for each key.
                    long keyId = h.d_2.e(keyEvent.getKeyCode());
                    boolean matched;
                    if (!n0.a_2.a(keyId, n0.a_2.g) && !n0.a_2.a(keyId, n0.a_2.i) && !n0.a_2.a(keyId, n0.a_2.b)
                            && !n0.a_2.a(keyId, n0.a_2.j)) {
                        matched = false;
                    } else {
                        action.d();
                        matched = true;
                    }
                    handled = matched;
                }
                return handled;
            }
            case 3: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "event", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 2: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 1: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            case 0: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean handled = true;
                if (U.t_2.z(keyEvent, "e", keyEvent, 1) && (n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i))) {
                    action.d();
                } else {
                    handled = false;
                }
                return handled;
            }
            // Reached only for kind below 0 or above 26; matches exactly like case 24.
            default: {
                KeyEvent keyEvent = ((n0.b_2) event).a;
                boolean isKey = n0.a_2.a(KeyCodes.keyOf(keyEvent, "event"), n0.a_2.g);
                boolean handled = false;
                int matches = !isKey && !n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i) ? 0 : 1;
                if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && matches != 0) {
                    action.d();
                    handled = true;
                }
                return handled;
            }
        }
    }
}
