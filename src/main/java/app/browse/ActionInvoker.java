/*
 * Holds a callback and a card; d() hands the card to the callback's invoke and returns s3.r_2.a,
 * and both branches of the kind switch make that same call.
 */
package app.browse;

/** Passes the captured card to the given callback. */
public final class ActionInvoker implements H3.a_2 {
    public final BrowseCard arg;
    public final H3.k_2 task;
    public final int kind;
    public ActionInvoker(H3.k_2 task, BrowseCard card, int kind) {
        this.kind = kind;
        this.task = task;
        arg = card;
    }
    @Override
    public final Object d() {
        switch(kind) {
            case 1: {
                task.invoke(arg);
            } break;
            default: {
                task.invoke(arg);
            } break;
        }
        return s3.r_2.a;
    }
}
