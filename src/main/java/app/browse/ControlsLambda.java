/*
 * Holds arguments for one of three UI calls and forwards them when invoke receives the composer
 * and an Integer. Kind 0 calls BrowseScreenKt.CategoryChip, kind 1 calls
 * PlayerControlsKt.controlButtonContent, and any other kind calls ScreenComponents.InfoRow. The
 * fields are shared across kinds, so icon holds a callback for kinds 0 and 1 but a string for
 * InfoRow.
 */
package app.browse;

import app.ui.ScreenComponents;
import com.drareza.ui.screens.player.PlayerControlsKt;

public final class ControlsLambda implements H3.n_2 {
    public final int kind;
    public final String title;
    public final Object icon;
    public final Object state;
    public final boolean enabled;
    public final int changed;
    public final int flags;

    /**
     * Parameter names do not match where values land: onClick is stored in icon, iconRes in state,
     * label in flags, icon2 in changed, and the final argument becomes kind.
     */
    public ControlsLambda(String title, boolean enabled, H3.a_2 onClick, Object iconRes, int label, int icon2, int state) {
        this.kind = state;
        this.title = title;
        this.enabled = enabled;
        this.icon = onClick;
        this.state = iconRes;
        this.flags = label;
        this.changed = icon2;
    }

    /**
     * Sets kind to 2, which takes the default InfoRow branch.
     */
    public ControlsLambda(String str, String str2, W.o_2 modifier, boolean z, int i, int i2) {
        this.kind = 2;
        this.title = str;
        this.icon = str2;
        this.state = modifier;
        this.enabled = z;
        this.flags = i;
        this.changed = i2;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (kind) {
            case 0:
                {
                    K.m_2 composer = (K.m_2) o;
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(this.flags | 1);
                    W.o_2 modifier = (W.o_2) this.state;
                    int changed = this.changed;
                    BrowseScreenKt.CategoryChip(this.title, this.enabled, (H3.a_2) this.icon, modifier, composer, c0, changed);
                    return s3.r_2.a;
                }
            // Unlike the other branches, this passes flags and changed unchanged plus the
            // Integer's own value, and returns whatever controlButtonContent returns; a null
            // Integer fails on unboxing.
            case 1:
                {
                    K.m_2 composer = (K.m_2) o;
                    int intValue = (Integer) o1;
                    int flags = this.flags;
                    int changed = this.changed;
                    return PlayerControlsKt.controlButtonContent(this.title, this.enabled, (H3.a_2) this.icon,
                            (b0.o_2) this.state, flags, changed, composer, intValue);
                }
            default:
                {
                    K.m_2 composer = (K.m_2) o;
                    ((Integer) o1).getClass();
                    int c0 = K.d_2.c0(this.flags | 1);
                    String title = this.title;
                    String value = (String) this.icon;
                    boolean enabled = this.enabled;
                    int changed = this.changed;
                    ScreenComponents.InfoRow(title, value, (W.o_2) this.state, enabled, composer, c0, changed);
                    return s3.r_2.a;
                }
        }
    }
}
