/*
 * Replays SettingsComposablesKt.showVerticalStepper with the stored title resource, the enabled
 * and active flags, and the composer passed to invoke. The Integer second argument is only
 * unboxed.
 */
package app.player.ui;

public final class StatusLambda implements H3.n_2 {
    public final int titleRes;

    public final boolean enabled;

    public final boolean active;

    public final int changedFlags;

    /**
     * The constructor takes enabled before titleRes, but the call below passes titleRes first.
     */
    public StatusLambda(boolean enabled, int titleRes, boolean active, int changedFlags) {
        this.titleRes = titleRes;
        this.enabled = enabled;
        this.active = active;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).intValue();

        // changedFlags goes with bit 0 set through K.d_2.c0.
        SettingsComposablesKt.showVerticalStepper(
                this.titleRes,
                this.enabled,
                this.active,
                composer,
                K.d_2.c0(this.changedFlags | 1)
        );

        return s3.r_2.a;
    }

}
