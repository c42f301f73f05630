package app.home;

import com.drareza.data.model.VodRailItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Zero-argument action that calls a two-argument callback with the stored index, boxed as an
 * Integer, and the stored VodRailItem, then returns Unit.
 */
public final class RailItemInvokeAction implements Function0 {
    public final int kind;
    public final Function2 callback;
    public final int index;
    public final VodRailItem item;

    public RailItemInvokeAction(Function2 function2, int i, VodRailItem vodRailItem, int i2) {
        this.kind = i2;
        this.callback = function2;
        this.index = i;
        this.item = vodRailItem;
    }

    @Override
    public final Object invoke() {
        // Both branches make the same call. The index is forwarded exactly as captured, with no
        // range check.
        switch (this.kind) {
            case 0:
                this.callback.invoke(Integer.valueOf(this.index), this.item);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(Integer.valueOf(this.index), this.item);
                return Unit.INSTANCE;
        }
    }
}
