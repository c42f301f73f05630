/*
 * Key listener with three behaviours chosen by the constructor, each returning whether it handled
 * the event. Variant 0 maps three keys to optional callbacks and shows controls on two others.
 * Variant 1 runs callbacks for keys g and i and, when the event type is 2, for keys d, e and f.
 * Variant 2 reacts only to key n0.a_2.b, toggling a Boolean state or calling one of two b0.o_2
 * actions. The Object fields hold different types per variant, and invoke casts them to match.
 */
package app.player.ui;

import android.view.KeyEvent;

import app.common.ContextHelper;

import com.drareza.data.api.ApiUtils;

public final class KeyEventHandler2 implements H3.k_2 {
    public final int variant;

    /**
     * Variant 0 stores three H3.a_2 plus a K.d0_2 in visibilityState. Variant 1 stores four
     * H3.a_2, the fourth in visibilityState. Variant 2 stores two b0.o_2 in onFirst and onSecond
     * and K.d0_2 in visibilityState and onThird.
     */
    public final Object onFirst;
    public final Object onSecond;
    public final Object onThird;
    public final boolean controlsVisible;
    public final Object visibilityState;

    public KeyEventHandler2(H3.a_2 onFirst, H3.a_2 onSecond,
                            H3.a_2 onThird, boolean controlsVisible, K.d0_2 visibilityState) {
        variant = 0;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.controlsVisible = controlsVisible;
        this.visibilityState = visibilityState;
    }

    public KeyEventHandler2(boolean controlsVisible, H3.a_2 onFirst, H3.a_2 onSecond,
                            H3.a_2 onThird, H3.a_2 onFourth) {
        variant = 1;
        this.controlsVisible = controlsVisible;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
        this.onThird = onThird;
        this.visibilityState = onFourth;
    }

    public KeyEventHandler2(boolean controlsVisible, b0.o_2 firstFocus, b0.o_2 secondFocus, K.d0_2 visibilityState, K.d0_2 secondState) {
        variant = 2;
        this.controlsVisible = controlsVisible;
        this.onFirst = firstFocus;
        this.onSecond = secondFocus;
        this.visibilityState = visibilityState;
        this.onThird = secondState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (variant) {
            case 0: {
                KeyEvent keyEvent = ((n0.b_2) obj).a;
                // An event failing this check returns false before any key code is read.
                if (!U.t_2.z(keyEvent, "event", keyEvent, 2)) {
                    return Boolean.FALSE;
                }

                long key = h.d_2.e(keyEvent.getKeyCode());
                boolean handled = false;
                // The three callbacks may be null; a matching key whose callback is null leaves
                // handled false.
                if (n0.a_2.a(key, n0.a_2.c)) {
                    H3.a_2 firstCallback = (H3.a_2) onFirst;
                    if (firstCallback != null) {
                        firstCallback.d();
                        handled = true;
                    }
                } else if (n0.a_2.a(key, n0.a_2.e)) {
                    H3.a_2 secondCallback = (H3.a_2) onSecond;
                    if (secondCallback != null) {
                        secondCallback.d();
                        handled = true;
                    }
                } else if (n0.a_2.a(key, n0.a_2.f)) {
                    H3.a_2 thirdCallback = (H3.a_2) onThird;
                    if (thirdCallback != null) {
                        thirdCallback.d();
                        handled = true;
                    }
                } else if (n0.a_2.a(key, n0.a_2.g) || n0.a_2.a(key, n0.a_2.i)) {
                    if (!this.controlsVisible) {
                        ControlsVisibility.setVisible((K.d0_2) visibilityState, true);
                    }
                    handled = true;
                }
                return handled;
            }

            case 1: {
                KeyEvent event = ((n0.b_2) obj).a;
                // Starts true and is cleared in the branches that should not report the event as
                // handled.
                boolean handled = true;
                boolean matchesType = U.t_2.z(event, "event", event, 1);
                boolean visible = this.controlsVisible;
                if (matchesType && (n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.g)
                        || n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.i))) {
                    // When controls are already visible, a g or i key is still reported as handled
                    // without calling onFirst.
                    if (!visible) {
                        ((H3.a_2) onFirst).d();
                    }
                } else if (ContextHelper.typeEquals(n0.c_2.L(event), 2)
                        && n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.d) && visible) {
                    // For key n0.a_2.d with controls visible, onSecond runs if present, but
                    // handled is then reset to false.
                    H3.a_2 secondCallback = (H3.a_2) onSecond;
                    if (secondCallback != null) {
                        secondCallback.d();
                    }
                    handled = false;
                } else {
                    H3.a_2 thirdCallback;
                    // The assignment inside the condition makes a null onThird fail the check and
                    // fall through to the key f test.
                    if (ContextHelper.typeEquals(n0.c_2.L(event), 2)
                            && n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.e)
                            && (thirdCallback = (H3.a_2) onThird) != null) {
                        thirdCallback.d();
                    } else {
                        H3.a_2 fourthCallback;
                        if (ContextHelper.typeEquals(n0.c_2.L(event), 2)
                                && n0.a_2.a(h.d_2.e(event.getKeyCode()), n0.a_2.f)
                                && (fourthCallback = (H3.a_2) visibilityState) != null) {
                            fourthCallback.d();
                        } else {
                            handled = false;
                        }
                    }
                }
                return handled;
            }

            default: {
                KeyEvent event = ((n0.b_2) obj).a;
                boolean handled;
                // Only key n0.a_2.b is considered, with the key read through ApiUtils.keyOf.
                if (n0.a_2.a(ApiUtils.keyOf(event, "event"), n0.a_2.b)) {
                    int eventType = n0.c_2.L(event);
                    handled = true;
                    if (ContextHelper.typeEquals(eventType, 1)) {
                        K.d0_2 state = (K.d0_2) visibilityState;
                        // If visibilityState is true it is cleared. Otherwise, if the onThird
                        // state is true, visibilityState is set to true. Only when both are false
                        // does it call onFirst.b() when controlsVisible is true, or onSecond.b()
                        // when it is false. For example, both false with controlsVisible true runs
                        // onFirst.b().
                        if ((Boolean) state.getValue()) {
                            state.setValue(Boolean.FALSE);
                        } else if ((Boolean) ((K.d0_2) onThird).getValue()) {
                            state.setValue(Boolean.TRUE);
                        } else {
                            // An Exception from either action is caught here, and the event still
                            // returns as handled.
                            try {
                                if (this.controlsVisible) {
                                    ((b0.o_2) this.onFirst).b();
                                } else {
                                    ((b0.o_2) this.onSecond).b();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    } else {
                        // Key b with any event type other than 1 is not handled.
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
