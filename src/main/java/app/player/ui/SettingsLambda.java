/*
 * Captures the arguments of SettingsComposablesKt.showSettingRow and replays them with the
 * composer given to invoke. flagsA is passed with bit 0 set through K.d_2.c0, and flagsB goes
 * unchanged.
 */
package app.player.ui;

public final class SettingsLambda implements H3.n_2 {
    public final j0.f_2 shape;

    public final String title;

    public final String subtitle;

    public final H3.a_2 onClick;

    public final S.a_2 colors;

    public final boolean enabled;

    public final boolean checked;

    public final boolean selected;

    public final int flagsA;

    public final int flagsB;

    /**
     * enabled, checked and selected are three adjacent booleans, so their order must match
     * showSettingRow's; a swap would still compile.
     */
    public SettingsLambda(j0.f_2 shape, String title, String subtitle,
                          H3.a_2 onClick, S.a_2 colors, boolean enabled,
                          boolean checked, boolean selected, int flagsA, int flagsB) {
        this.shape = shape;
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.colors = colors;
        this.enabled = enabled;
        this.checked = checked;
        this.selected = selected;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // For example, flagsA 2 becomes 3.
        int changed = K.d_2.c0(flagsA | 1);
        SettingsComposablesKt.showSettingRow(shape, title, subtitle, onClick, colors, enabled, checked, selected, composer, changed, flagsB);
        return s3.r_2.a;
    }

}
