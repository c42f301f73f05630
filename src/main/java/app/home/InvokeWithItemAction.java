/*
 * Binds one LastWatchedItem to a one-argument callback so it can be passed where a no-argument
 * function is expected; invoking it calls the callback with that item and returns Unit.
 */
package app.home;

public final class InvokeWithItemAction implements kotlin.jvm.functions.Function0 {
    public final int $r8$classId;
    public final LastWatchedItem $item;
    public final kotlin.jvm.functions.Function1 $onWatchItem;

    public InvokeWithItemAction(kotlin.jvm.functions.Function1 function1, LastWatchedItem lastWatchedItem, int i) {
        this.$r8$classId = i;
        this.$onWatchItem = function1;
        this.$item = lastWatchedItem;
    }

    @Override
    public final Object invoke() {
        // All three branches make the same call, so the value of $r8$classId does not change the
        // outcome.
        switch (this.$r8$classId) {
            case 0:
                this.$onWatchItem.invoke(this.$item);
                return kotlin.Unit.INSTANCE;
            case 1:
                this.$onWatchItem.invoke(this.$item);
                return kotlin.Unit.INSTANCE;
            default:
                this.$onWatchItem.invoke(this.$item);
                return kotlin.Unit.INSTANCE;
        }
    }
}
