/*
 * Key handler for a channel item that maps Compose key events to select, long-press, toggle and My
 * TV add/remove actions. selectedState carries a long-press mark from key down to key up, so the
 * release after a long press does not also toggle. Returns true when the event is consumed.
 */
package app.livetv;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import androidx.compose.runtime.MutableState;

public final class MyTvKeyAction implements Function1 {
    public final Function0 onSelect;
    public final Function0 onLongPress;
    public final Function0 onToggle;
    public final Function0 onRemove;
    public final boolean inMyTv;
    public final Context context;
    public final MutableState selectedState;

    public MyTvKeyAction(Function0 onSelect, Function0 onLongPress, Function0 onToggle, Function0 onRemove, boolean inMyTv, Context context, MutableState selectedState) {
        this.onSelect = onSelect;
        this.onLongPress = onLongPress;
        this.onToggle = onToggle;
        this.onRemove = onRemove;
        this.inMyTv = inMyTv;
        this.context = context;
        this.selectedState = selectedState;
    }

    @Override
    public Object invoke(Object obj) {
        KeyEvent keyWrapper = ((androidx.compose.ui.input.key.KeyEvent) obj).getNativeKeyEvent();
        // DPAD_CENTER, ENTER and NUMPAD_ENTER are select keys.
        boolean same = keyWrapper.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER;
        boolean handled = false;
        int selectKey;
        if (!same && keyWrapper.getKeyCode() != KeyEvent.KEYCODE_ENTER && keyWrapper.getKeyCode() != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            selectKey = 0;
        } else {
            selectKey = 1;
        }
        // Menu key, also matched by the raw key codes 82 and 165
        int menuKey = keyWrapper.getKeyCode() != KeyEvent.KEYCODE_MENU && keyWrapper.getKeyCode() != 82 && keyWrapper.getKeyCode() != 165 ? 0 : 1;
        // On key down, DPAD_UP is consumed only when onSelect is set. Otherwise it falls through,
        // and since it is not a select key it is left unconsumed.
        if (keyWrapper.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyWrapper.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && this.onSelect != null) {
                this.onSelect.invoke();
                handled = true;
            } else if (selectKey != 0) {
                // The repeat count equals 15 only once while a key is held, so a long press fires
                // a single time per hold. Every select key-down is consumed, the first one
                // included.
                if (keyWrapper.getRepeatCount() == 15) {
                    this.selectedState.setValue(Boolean.TRUE);
                    this.onLongPress.invoke();
                }
                handled = true;
            }
        } else if (keyWrapper.getAction() == KeyEvent.ACTION_UP && selectKey != 0) {
            // A true mark means a long press already fired, so the release only clears the mark; a
            // short press toggles instead. The state must hold a non-null Boolean.
            if (((Boolean) this.selectedState.getValue()).booleanValue()) {
                this.selectedState.setValue(Boolean.FALSE);
            } else {
                this.onToggle.invoke();
            }
            handled = true;
        } else if (keyWrapper.getAction() == KeyEvent.ACTION_UP && menuKey != 0) {
            this.onRemove.invoke();
            Toast.makeText(this.context, this.inMyTv ? "Removed from My TV" : "Added to My TV", 0).show();
            handled = true;
        }
        return Boolean.valueOf(handled);
    }
}
