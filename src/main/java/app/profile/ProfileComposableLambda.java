/*
 * Two-argument function in which kind selects the renderer: 0 calls NavIconsKt.renderIcon, and any
 * other value calls SeriesInfoSections.renderSeasons. Both receive ownerId and the first argument
 * cast to K.m_2; the second argument is unused.
 */
package app.profile;

import app.navigation.NavIconsKt;

import app.seriesdetail.SeriesInfoSections;

public final class ProfileComposableLambda implements H3.n_2 {
    public final int kind;
    public final int ownerId;
    public final int changedBits;

    public ProfileComposableLambda(int ownerId, int changedBits, int kind) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.changedBits = changedBits;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int changed;
        switch (kind) {
            case 0:
                // Bit 0 is forced on before the value goes through K.d_2.c0; for example,
                // changedBits 6 becomes 7.
                changed = K.d_2.c0(changedBits | 1);
                NavIconsKt.renderIcon(ownerId, (K.m_2) p1, changed);
                return s3.r_2.a;
            default:
                changed = K.d_2.c0(changedBits | 1);
                SeriesInfoSections.renderSeasons(ownerId, (K.m_2) p1, changed);
                return s3.r_2.a;
        }
    }
}
