/*
 * Draws a season's title text. It uses the season's name, or, when the name is null, a string
 * built by DrawHelpers.concatIntSuffix from the season number and "Season ". The text size comes
 * from L2.u_2.m0(13). One of two J0.k_2 values is picked from the expanded flag and the
 * expandedState value.
 */
package app.seriesdetail;

import H.a1_2;

import K.d0_2;

import com.drareza.data.model.Season;

import com.drareza.data.api.DrawHelpers;

public final class SeasonTitleLambda implements H3.n_2 {

    public final Season season;
    public final boolean expanded;
    public final d0_2 expandedState;

    public SeasonTitleLambda(Season season, boolean expanded, d0_2 expandedState) {
        this.season = season;
        this.expanded = expanded;
        this.expandedState = expandedState;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        K.q skipping;
        // The whole body is skipped through P() only when the low two bits of p2 equal 2 and C()
        // returns true.
        if ((((Integer) p2).intValue() & 3) == 2 && (skipping = (K.q) composer).C()) {
            skipping.P();
        } else {
            Season season = this.season;
            String sc = season.getName();
            // Only null falls back; an empty but non-null name is drawn as is.
            if (sc == null) {
                sc = DrawHelpers.concatIntSuffix(season.getSeasonNumber(), "Season ");
            }
            long sp = L2.u_2.m0(13);
            boolean focused = this.expanded;
            J0.k_2 bold;
            // J0.k_2.k is used when expanded is true or expandedState holds true, and J0.k_2.i
            // only when both are false. For example, expanded false with the state true gives k.
            if (!(focused || ((Boolean) this.expandedState.getValue()).booleanValue())) {
                bold = J0.k_2.i;
            } else {
                bold = J0.k_2.k;
            }
            a1_2.b(sc, androidx.compose.foundation.layout.a_2.j(W.l_2.a, 16, 8), SeriesDetailScreens.WhiteColor, sp, null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3504, 0, 131024);
        }
        return s3.r_2.a;
    }
}
