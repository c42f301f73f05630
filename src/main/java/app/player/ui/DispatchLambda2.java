/*
 * Two-argument callback that calls one of six parameterless drawing functions, chosen by variant.
 * Each branch hands over the K.m_2 first argument and changedFlags with bit 0 set, passed through
 * K.d_2.c0. The Integer second argument is touched only to force a null check or unboxing.
 */
package app.player.ui;

import app.common.ContextHelper;
import app.moviedetail.DetailScreenComponents;
import app.home.HomeScreenKt;
import app.catalog2.ScreenComposablesKt;

public final class DispatchLambda2 implements H3.n_2 {
    public final int variant;

    public final int changedFlags;

    public DispatchLambda2(int changedFlags, int variant) {
        this.variant = variant;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variantChecker = this.variant;
        K.m_2 composer = (K.m_2) obj;
        // The cast happens before the switch, so a non-Integer second argument fails for every
        // variant.
        Integer flags = (Integer) obj2;

        switch (variantChecker) {
            case 0:
                flags.intValue();
                SettingsComposablesKt.showSettingsHeader(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;

            case 1:
                // getClass() here and in the default branch, like intValue() elsewhere, throws on
                // null; the value itself is never used.
                flags.getClass();
                ResumeOverlays.FavoriteButton(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;

            case 2:
                flags.intValue();
                HomeScreenKt.renderFavoritesHelp(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;

            case 3:
                flags.intValue();
                DetailScreenComponents.CardPlaceholder(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;

            case 4:
                flags.intValue();
                ContextHelper.render(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;

            // Variant 5 and any value outside 0 to 4 draw ScreenComposablesKt.FavoriteHeader.
            default:
                flags.getClass();
                ScreenComposablesKt.FavoriteHeader(
                        composer,
                        K.d_2.c0(changedFlags | 1)
                );

                return s3.r_2.a;
        }
    }
}
