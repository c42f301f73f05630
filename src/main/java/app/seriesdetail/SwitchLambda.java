/*
 * Draws one info section of a series from a single class. caseIndex 0 calls
 * SeriesDetailsKt.CastAndDirector, and any other value calls SeriesInfoSections.renderInfo. Both
 * calls get seriesInfo and changed with its low bit set, passed through K.d_2.c0.
 */
package app.seriesdetail;

import com.drareza.data.model.SeriesInfo;

public final class SwitchLambda implements H3.n_2 {

    public final int caseIndex;
    public final SeriesInfo seriesInfo;
    public final int changed;

    /**
     * caseIndex is the last constructor argument, after changed, and is not range-checked, so 1
     * and 7 both lead to renderInfo.
     */
    public SwitchLambda(SeriesInfo seriesInfo, int changed, int caseIndex) {
        this.caseIndex = caseIndex;
        this.seriesInfo = seriesInfo;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int caseIndex = this.caseIndex;
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        // caseIndex picks which section this lambda renders
        switch (caseIndex) {
            case 0:
                {
                    int l4 = changed;
                    int l5 = l4 | 1;
                    int l6 = K.d_2.c0(l5);
                    SeriesDetailsKt.CastAndDirector(seriesInfo, composer, l6);
                    return s3.r_2.a;
                }
            default:
                {
                    int l = changed;
                    int l2 = l | 1;
                    int l3 = K.d_2.c0(l2);
                    SeriesInfoSections.renderInfo(seriesInfo, composer, l3);
                    return s3.r_2.a;
                }
        }
    }
}
