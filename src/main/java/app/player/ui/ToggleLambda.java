/*
 * Replays SettingsComposablesKt.showToggle with the stored flag and the composer passed to invoke.
 * The Integer second argument is unboxed but not used.
 */
package app.player.ui;

public final class ToggleLambda implements H3.n_2 {

    public final boolean flag;

    public final int changedFlags;

    public ToggleLambda(boolean flag, int changedFlags) {
        this.flag = flag;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).intValue();

        // Bit 0 is forced on before conversion; for example 4 becomes 5.
        int changed = K.d_2.c0(this.changedFlags | 1);

        SettingsComposablesKt.showToggle(this.flag, composer, changed);
        return s3.r_2.a;
    }

}
