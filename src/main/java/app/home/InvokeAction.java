/*
 * Zero-argument action that calls the stored callback with the stored FavoriteItem and returns
 * Unit.
 */
package app.home;

import favorites.FavoriteItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvokeAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final FavoriteItem item;

    public InvokeAction(Function1 function1, FavoriteItem favoriteItem, int i) {
        this.kind = i;
        this.callback = function1;
        this.item = favoriteItem;
    }

    @Override
    public final Object invoke() {
        // All three branches make the same call, so kind does not change what invoke does. The
        // item is passed exactly as captured, even when it is null.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
        }
    }
}
