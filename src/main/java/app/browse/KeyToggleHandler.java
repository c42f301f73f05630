/*
 * Turns remote-control key events into add or remove callbacks with a short toast, acting as a
 * one-argument function whose Boolean result says whether the event was absorbed. invoke() reads
 * the native event and sorts its key into a toggle key (menu-style codes) or a select key (center
 * or enter). It then checks three cases in a fixed order: a toggle key on event type 1, a held
 * select key on type 2 with repeats, and a plain select on type 1. The shared inListState flag
 * links the held and the release cases, so a long press fires once and suppresses the short-press
 * action. Kind 0 maps these cases to the two callbacks the other way round from every other kind.
 */
package app.browse;

import android.content.Context;
import androidx.compose.ui.input.key.Key_androidKt;

/**
 * The argument passed to invoke is cast to a Compose KeyEvent in every branch without a check, so
 * any other type throws ClassCastException.
 */
public final class KeyToggleHandler implements kotlin.jvm.functions.Function1 {

    // Selects which handler variant invoke() runs.
    public final int kind;

    /**
     * Runs on a toggle-key press and on a long select press when kind is 0, and on a short select
     * press for every other kind.
     */
    public final kotlin.jvm.functions.Function0 onRemove;
    /**
     * Runs on a short select press when kind is 0, and on toggle-key and long select presses for
     * every other kind.
     */
    public final kotlin.jvm.functions.Function0 onAdd;
    /**
     * Chooses only the toast text, "Removed from My TV" when true and "Added to My TV" when false,
     * whichever callback ran.
     */
    public final boolean removedToast;
    /**
     * Used only to show the toasts.
     */
    public final Context context;
    /**
     * invoke treats this Boolean as a once-per-press latch: it is set true when a long select
     * press fires and reset to false on the next select event of type 1; the value is cast and
     * unboxed, so it must never be null.
     */
    public final androidx.compose.runtime.MutableState inListState;

    /**
     * Builds the kind 0 variant, where onRemove drives the toggle and long-press branches and
     * onAdd the short select.
     */
    public KeyToggleHandler(kotlin.jvm.functions.Function0 onAdd, kotlin.jvm.functions.Function0 onRemove, boolean removedToast, Context context, androidx.compose.runtime.MutableState inListState) {
        this.kind = 0;
        this.onAdd = onAdd;
        this.onRemove = onRemove;
        this.removedToast = removedToast;
        this.context = context;
        this.inListState = inListState;
    }    public KeyToggleHandler(kotlin.jvm.functions.Function0 onAdd, boolean removedToast, Context context, kotlin.jvm.functions.Function0 onRemove, androidx.compose.runtime.MutableState inListState, int gen) {
        // The variant comes from gen, and the arguments arrive in a different order from the other
        // constructor; gen 0 gives the same behavior as that constructor, and any other value
        // gives the swapped mapping.
        this.kind = gen;
        this.onRemove = onRemove;
        this.onAdd = onAdd;
        this.removedToast = removedToast;
        this.context = context;
        this.inListState = inListState;
    }

    @Override
    public final Object invoke(Object p1) {
        // Kinds 1 through 4 and the default run identical code, so there are only two behaviors:
        // kind 0 and every other value.
        switch (kind) {
            case 0:
                {
                    // isToggleKey compares only the upper 32 bits of the Key(keyCode) value with 82
                    // and 165, so the lower half has no effect on the match.
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    // 82 and 165 are the native MENU and INFO key codes
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    // The key code is converted again for each comparison, and the select test
                    // matches the center and Enter constants from ComposeKeys.
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    // Toggle keys act only on event type 1 and use no latch, so each such event
                    // runs the callback and shows one toast; a toggle key of any other type falls
                    // through to return false.
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onRemove.invoke();
                        // The last argument, 0, is Toast.LENGTH_SHORT.
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // long press on the select key toggles once per press
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        // The latch is set before the callback, so later repeats of the same hold
                        // fail the !inListState test; for example, repeats 1, 2 and 3 of one hold
                        // run the callback only at repeat 1. Repeat 0 never gets here, so a quick
                        // tap never counts as a long press.
                        inListState.setValue(true);
                        onRemove.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // On the type 1 select event that ends a press, the short action runs only if
                    // no long press fired: after a tap the latch is still false and onAdd runs,
                    // while after a hold it is true and nothing runs.
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onAdd.invoke();
                        }
                        // Resetting here re-arms the long-press branch; without it, one hold would
                        // block every later long press.
                        inListState.setValue(false);
                        // The event is reported as handled even when no callback ran, so the
                        // release after a long press is absorbed too.
                        return true;
                    }
                    // All other events stay unhandled; for example, the first type 2 select event
                    // of a hold, with repeat count 0, returns false here.
                    return false;
                }
            // Same sequence as kind 0 but with the callbacks swapped: onAdd for the toggle key and
            // long press, onRemove for a tap on select.
            case 1:
                {
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    // The toggle key runs onAdd once per type 1 event, with no latch check.
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        // Latch first, then onAdd, so only the first repeat of a hold fires.
                        inListState.setValue(true);
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // After a hold the latch is true, so onRemove is skipped and the latch is
                    // cleared.
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.invoke();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            // Identical to kind 1.
            case 2:
                {
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // Only the first repeat of each hold passes the latch test.
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.invoke();
                        }
                        // Clears the latch so the next hold can fire.
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            // Identical to kind 1.
            case 3:
                {
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // The latch stops repeats after the first from calling onAdd again.
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.invoke();
                        }
                        // Re-arms the long-press branch.
                        inListState.setValue(false);
                        return true;
                    }
                    return false;
                }
            // Identical to kind 1.
            case 4:
                {
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // The long press fires once per hold, at the first repeat.
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.invoke();
                        }
                        inListState.setValue(false);
                        return true;
                    }
                    // Unmatched events return false.
                    return false;
                }
            // Any kind above 4 also gets the kind 1 mapping.
            default:
                {
                    android.view.KeyEvent keyEvent = ((androidx.compose.ui.input.key.KeyEvent) p1).getNativeKeyEvent();
                    boolean isToggleKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Menu || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 82 || 
                            (int) (Key_androidKt.Key(keyEvent.getKeyCode()) >> 32) == 165;
                    boolean isSelectKey = Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.DirectionCenter || 
                            Key_androidKt.Key(keyEvent.getKeyCode()) == ComposeKeys.Enter;
                    if (ComposeKeys.type(keyEvent) == 1 && isToggleKey) {
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    // The latch gates repeats exactly as in the other kinds.
                    if (ComposeKeys.type(keyEvent) == 2 && isSelectKey && keyEvent.getRepeatCount() > 0 && !(Boolean) inListState.getValue()) {
                        inListState.setValue(true);
                        onAdd.invoke();
                        android.widget.Toast.makeText(context, removedToast ? "Removed from My TV" : "Added to My TV", 0).show();
                        return true;
                    }
                    if (ComposeKeys.type(keyEvent) == 1 && isSelectKey) {
                        if (!(Boolean) inListState.getValue()) {
                            onRemove.invoke();
                        }
                        // Re-arms the long press for the next hold.
                        inListState.setValue(false);
                        return true;
                    }
                    // Non-select, non-toggle keys and type 2 events with no repeat fall through
                    // unhandled.
                    return false;
                }
        }
    }
}
