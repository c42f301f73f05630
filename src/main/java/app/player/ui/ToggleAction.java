/*
 * Callback that passes state to NavigationBarKt.setTrue, then runs onTrue.b() when condition is
 * true or onFalse.b() when it is false, and returns s3.r_2.a. Variant 0, variant 1 and any other
 * value follow this exact path.
 */
package app.player.ui;

public final class ToggleAction implements H3.a_2 {

    public final int variant;

    /**
     * Fixed at construction, so a given instance always runs the same one of its two actions.
     */
    public final boolean condition;

    public final b0.o_2 onTrue;

    public final b0.o_2 onFalse;

    public final K.d0_2 state;

    public ToggleAction(boolean condition, b0.o_2 trueAction, b0.o_2 falseAction, K.d0_2 state, int variant) {
        this.variant = variant;
        this.condition = condition;
        this.onTrue = trueAction;
        this.onFalse = falseAction;
        this.state = state;
    }

    @Override
    public final Object d() {
        switch (this.variant) {
            case 0:
                // setTrue runs before the chosen action in both branches.
                NavigationBarKt.setTrue(this.state);
                if (condition) {
                    onTrue.b();
                } else {
                    onFalse.b();
                }
                return s3.r_2.a;
            default:
                // case 1
                NavigationBarKt.setTrue(this.state);
                if (condition) {
                    onTrue.b();
                } else {
                    onFalse.b();
                }
                return s3.r_2.a;
        }
    }

}
