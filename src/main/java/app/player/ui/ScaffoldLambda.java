/*
 * Stores the arguments of SettingsComposablesKt.showPinDialog and replays them when invoked with a
 * K.m_2 and an Integer. flagsA goes through K.d_2.c0 with bit 0 set, while flagsB is passed
 * unchanged. The Integer argument is only checked for null.
 */
package app.player.ui;

public final class ScaffoldLambda implements H3.n_2 {
    public final PinStep layout;

    public final H3.k_2 topBar;

    public final H3.a_2 onBack;

    public final H3.k_2 bottomBar;

    public final H3.a_2 onAction;

    public final int flagsA;

    public final int flagsB;

    public ScaffoldLambda(PinStep layout, H3.k_2 topBar,
                          H3.a_2 onBack, H3.k_2 bottomBar, H3.a_2 onAction, int flagsA,
                          int flagsB) {
        this.layout = layout;
        this.topBar = topBar;
        this.onBack = onBack;
        this.bottomBar = bottomBar;
        this.onAction = onAction;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // For example, flagsA 0 becomes 1 before conversion.
        int changed = K.d_2.c0(this.flagsA | 1);
        SettingsComposablesKt.showPinDialog(this.layout,
                                            this.topBar,
                                            this.onBack, this.bottomBar,
                                            this.onAction, composer,
                                            changed, this.flagsB);
        return s3.r_2.a;
    }
}
