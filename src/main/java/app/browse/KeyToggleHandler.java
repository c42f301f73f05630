package app.browse;

import android.content.Context;
import com.drareza.data.api.DrawHelpers;

/**
 * Key handler for a list toggle. The toggle keys act at once, a held select key acts once per
 * hold, and a plain select press runs the other callback.
 */
public final class KeyToggleHandler implements H3.k_2 {

    // Selects which handler variant invoke() runs.
    public final int kind;

    public final H3.a_2 onRemove;
    public final H3.a_2 onAdd;
    public final boolean removedToast;
    public final Context context;
    public final K.d0_2 inListState;

    public KeyToggleHandler(H3.a_2 onAdd, H3.a_2 onRemove, boolean removedToast, Context context, K.d0_2 inListState) {
        this.kind = 0;
        this.onAdd = onAdd;
        this.onRemove = onRemove;
        this.removedToast = removedToast;
        this.context = context;
        this.inListState = inListState;
    }    public KeyToggleHandler(H3.a_2 onAdd, boolean removedToast, Context context, H3.a_2 onRemove, K.d0_2 inListState, int gen) {
        // This constructor takes its parameters in a different order from the first. gen picks the
        // variant, and gen 0 gives the same behaviour as the first constructor.
        this.kind = gen;
        this.onRemove = onRemove;
        this.onAdd = onAdd;
        this.removedToast = removedToast;
        this.context = context;
        this.inListState = inListState;
    }

    @Override
    public final Object invoke(Object p1) {
        // Variant 0 runs onRemove for the toggle key and the long press, and onAdd for a plain
        // select. Every other kind, 1 to 4 and default alike, swaps the two callbacks.
        switch (kind) {
            case 0:
                {
                    // isToggleKey compares only the upper 32 bits of the h.d_2.e result with 82
                    // and 165, so the lower half has no effect on the match.
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    // 82 and 165 are the native MENU and INFO key codes
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "e"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    // The toggle key is tested first, so it takes precedence over the select
                    // checks. The Toast text follows removedToast, not which callback ran.
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onRemove.d();
                        // Duration 0 is Toast.LENGTH_SHORT.
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // long press on the select key toggles once per press
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        // Setting inListState before the callback makes later repeats of the same
                        // hold fail the check above, so the long-press action fires only once.
                        inListState.setValue(true);
                        onRemove.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // This type-1 select event also ends a hold. Because the latch is still true
                    // after a long press, onAdd is skipped, so one hold never fires both actions.
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onAdd.d();
                        }
                        // Clearing the latch re-arms the next hold. If it stayed true, neither the
                        // long press nor the plain select would ever fire again.
                        inListState.setValue(false);
                        return true;
                    }
                    // A type-2 select event with repeat count 0 reaches here, as does any
                    // unmatched key. All of them return false.
                    return false;
                }
            case 1:
                {
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "event"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.d();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            // Cases 2, 3, 4 and default repeat case 1 exactly, so any kind from 1 upward behaves
            // the same.
            case 2:
                {
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "event"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.d();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            case 3:
                {
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "event"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.d();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            case 4:
                {
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "event"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.d();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            default:
                {
                    android.view.KeyEvent keyEvent = ((n0.b_2) p1).a;
                    boolean isToggleKey = n0.a_2.a(DrawHelpers.keyEventToId(keyEvent, "event"), n0.a_2.k) || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (h.d_2.e(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.g) || 
                            n0.a_2.a(h.d_2.e(keyEvent.getKeyCode()), n0.a_2.i);
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isToggleKey) {
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 2) && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.d();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (i4.a_2.r(n0.c_2.L(keyEvent), 1) && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.d();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
        }
    }
}
