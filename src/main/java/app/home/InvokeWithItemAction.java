package app.home;

public final class InvokeWithItemAction implements H3.a_2 {
    public final int $r8$classId;
    public final LastWatchedItem $item;
    public final H3.k_2 $onWatchItem;

    public InvokeWithItemAction(H3.k_2 function1, LastWatchedItem lastWatchedItem, int i) {
        this.$r8$classId = i;
        this.$onWatchItem = function1;
        this.$item = lastWatchedItem;
    }

    /**
     * Every class id does the same thing: it passes $item to $onWatchItem and returns the unit
     * value. The id never changes behavior.
     */
    @Override
    public final Object d() {
        switch (this.$r8$classId) {
            case 0:
                this.$onWatchItem.invoke(this.$item);
                return s3.r_2.a;
            case 1:
                this.$onWatchItem.invoke(this.$item);
                return s3.r_2.a;
            default:
                this.$onWatchItem.invoke(this.$item);
                return s3.r_2.a;
        }
    }
}
