/*
 * Runs a confirm step as a no-argument callback: d() passes the held state to
 * NavigationBarKt.setTrue, then calls b() on onConfirm, and returns s3.r_2.a.
 */
package app.player.ui;

public final class ClickAction implements H3.a_2 {

    /**
     * Selects a switch branch in d(); any int is accepted, and values outside 0 to 6 land in
     * default.
     */
    public final int variant;
    public final b0.o_2 onConfirm;
    public final K.d0_2 state;

    public ClickAction(b0.o_2 onConfirm, K.d0_2 state, int variant) {
        this.variant = variant;
        this.onConfirm = onConfirm;
        this.state = state;
    }

    @Override
    public final Object d() {
        // Every branch, default included, runs the same two steps, so variant does not change the
        // result. In each branch setTrue on state comes before onConfirm.b().
        switch (this.variant) {
            case 0:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 1:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 2:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 3:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 4:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 5:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            case 6:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
            default:
                NavigationBarKt.setTrue(this.state);
                this.onConfirm.b();
                return s3.r_2.a;
        }
    }

}
