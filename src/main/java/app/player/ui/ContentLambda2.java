/*
 * Two-argument callback that forwards stored values to one of two drawing functions, picked by the
 * constructor that built it. The label constructor sets variant 0 and routes to
 * SettingsComposablesKt.showLabelWithIcon. The click constructor sets variant 1 and routes to
 * ProfileScreens.ColorOption. In both cases the first argument is cast to K.m_2 and passed on, and
 * the second is only unboxed.
 */
package app.player.ui;

import app.profile2.ProfileScreens;

public final class ContentLambda2 implements H3.n_2 {
    public final int variant;

    public final long colorValue;
    /**
     * Holds a String for variant 0 and an H3.a_2 for variant 1. invoke casts it to match, so
     * variant and content type must agree.
     */
    public final Object content;
    public final boolean enabled;
    public final int changedFlags;

    public ContentLambda2(long colorValue, String label, boolean enabled, int changedFlags) {
        variant = 0;
        content = label;
        this.colorValue = colorValue;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
    }

    public ContentLambda2(long colorValue, boolean enabled, H3.a_2 onClick, int changedFlags) {
        variant = 1;
        this.colorValue = colorValue;
        this.enabled = enabled;
        content = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (variant) {
            case 0: {
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).intValue();
                // changedFlags is passed with bit 0 forced on before K.d_2.c0; for example 4
                // becomes 5.
                SettingsComposablesKt.showLabelWithIcon(
                        (String) content,
                        colorValue,
                        enabled,
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );
                return s3.r_2.a;
            }

            // Any variant other than 0 lands here, though only the second constructor sets 1.
            default: { // case 1
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                ProfileScreens.ColorOption(
                        colorValue,
                        enabled,
                        (H3.a_2) content,
                        composer2,
                        K.d_2.c0(changedFlags | 1)
                );
                return s3.r_2.a;
            }
        }
    }
}
