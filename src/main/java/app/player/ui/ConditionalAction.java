/*
 * Wraps another callback so that d() calls action.d() only when skip is false, and returns
 * s3.r_2.a either way.
 */
package app.player.ui;

public final class ConditionalAction implements H3.a_2 {

    public final int variant;
    public final boolean skip;
    public final H3.a_2 action;

    public ConditionalAction(boolean skip, H3.a_2 action, int variant) {
        this.variant = variant;
        this.skip = skip;
        this.action = action;
    }

    @Override
    public final Object d() {
        // Variant 0 and every other value take the same path.
        switch (this.variant) {
            case 0:
            default:
                if (!this.skip) {
                    this.action.d();
                }
                return s3.r_2.a;
        }
    }
}
