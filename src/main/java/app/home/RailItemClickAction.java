package app.home;

import com.drareza.data.model.VodRailItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Zero-argument action that hands the stored VodRailItem to the stored one-argument callback and
 * returns Unit.
 */
public final class RailItemClickAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final VodRailItem item;

    public RailItemClickAction(Function1 function1, VodRailItem vodRailItem, int i) {
        this.kind = i;
        this.callback = function1;
        this.item = vodRailItem;
    }

    @Override
    public final Object invoke() {
        // All four branches are identical, so every kind value gives the same call. The item is
        // passed exactly as captured.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
        }
    }
}
