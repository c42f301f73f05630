package app.livetv;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import H3.Function1;
import H3.a_2;

import K.MutableState;

import app.input.CloseUtil;
import app.input.KeyCode;
import app.input.KeyEventWrapper;

import com.drareza.data.api.DrawHelpers;

import app.compose.util.d_2;

/**
 * Handles keys on a channel item. Select keys can be long-pressed or toggled, and the menu key
 * adds to or removes from My TV.
 */
public final class MyTvKeyAction implements Function1 {
    public final a_2 onSelect;
    public final a_2 onLongPress;
    public final a_2 onToggle;
    public final a_2 onRemove;
    public final boolean inMyTv;
    public final Context context;
    public final MutableState selectedState;

    public MyTvKeyAction(a_2 onSelect, a_2 onLongPress, a_2 onToggle, a_2 onRemove, boolean inMyTv, Context context, MutableState selectedState) {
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
        KeyEvent keyWrapper = ((KeyEventWrapper) obj).keyEvent;
        // DPAD_CENTER is matched through DrawHelpers.keyEventToId, while ENTER and NUMPAD_ENTER
        // are matched through d_2.e on getKeyCode().
        boolean same = KeyCode.sameKey(DrawHelpers.keyEventToId(keyWrapper, "event"), KeyCode.DPAD_CENTER);
        boolean handled = false;
        int selectKey;
        if (!same && !KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.ENTER) && !KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.NUMPAD_ENTER)) {
            selectKey = 0;
        } else {
            selectKey = 1;
        }
        // Menu key, also matched by the raw key codes 82 and 165
        int menuKey = !KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.MENU) && (int) (d_2.e(keyWrapper.getKeyCode()) >> 32) != 82 && (int) (d_2.e(keyWrapper.getKeyCode()) >> 32) != 165 ? 0 : 1;
        // The branches are exclusive. DPAD_UP with a null onSelect falls through to the select
        // test, and since DPAD_UP is not a select key, the event goes unhandled.
        if (i4.a_2.r(CloseUtil.actionOf(keyWrapper), 2)) {
            if (KeyCode.sameKey(d_2.e(keyWrapper.getKeyCode()), KeyCode.DPAD_UP) && this.onSelect != null) {
                this.onSelect.d();
                handled = true;
            } else if (selectKey != 0) {
                // Fires once per hold, only when the repeat count hits exactly 15. The
                // selectedState flag stops the following release from toggling.
                if (keyWrapper.getRepeatCount() == 15) {
                    this.selectedState.setValue(Boolean.TRUE);
                    this.onLongPress.d();
                }
                handled = true;
            }
        } else if (i4.a_2.r(CloseUtil.actionOf(keyWrapper), 1) && selectKey != 0) {
            // A release after a long press only clears the flag. onToggle runs only after a short
            // press.
            if (((Boolean) this.selectedState.getValue()).booleanValue()) {
                this.selectedState.setValue(Boolean.FALSE);
            } else {
                this.onToggle.d();
            }
            handled = true;
        } else if (i4.a_2.r(CloseUtil.actionOf(keyWrapper), 1) && menuKey != 0) {
            this.onRemove.d();
            // onRemove runs in both cases. The text depends on inMyTv as fixed at construction,
            // and 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.context, this.inMyTv ? "Removed from My TV" : "Added to My TV", 0).show();
            handled = true;
        }
        return Boolean.valueOf(handled);
    }
}
