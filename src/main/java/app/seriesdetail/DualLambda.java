/*
 * Renders one of two composables from a single class. The first constructor sets caseIndex 0, and
 * invoke then draws SeriesDetailScreens.SeasonTab with a Season. The second constructor sets
 * caseIndex 1, and invoke then draws SeriesDetailsKt.FavoriteButton with a click callback. Both
 * cases share the focus flag, the resume action and three focus requesters. The season field holds
 * whichever object the chosen case needs and is cast when used.
 */
package app.seriesdetail;

import com.drareza.data.model.Season;

public final class DualLambda implements H3.n_2 {

    /**
     * The value is fixed by whichever constructor is used; any value other than 0 would take the
     * FavoriteButton branch.
     */
    public final int caseIndex;
    // A Season for the season tab, a click action for the favorite button
    public final Object season;
    public final boolean episodeFocused;
    public final H3.a_2 episodeActionResume;
    public final b0.o_2 seasonFocusRequester;
    public final b0.o_2 nextFocusRequester;
    public final b0.o_2 previousFocusRequester;
    public final int changed;

    public DualLambda(Season season, boolean episodeFocused, H3.a_2 episodeActionResume, b0.o_2 seasonFocusRequester, b0.o_2 nextFocusRequester, b0.o_2 previousFocusRequester, int changed) {
        this.caseIndex = 0;
        this.season = season;
        this.episodeFocused = episodeFocused;
        this.episodeActionResume = episodeActionResume;
        this.seasonFocusRequester = seasonFocusRequester;
        this.nextFocusRequester = nextFocusRequester;
        this.previousFocusRequester = previousFocusRequester;
        this.changed = changed;
    }

    /**
     * The callback is stored in the season field, so both overloads can share one set of fields.
     */
    public DualLambda(boolean episodeFocused, H3.a_2 episodeActionResume, b0.o_2 seasonFocusRequester, b0.o_2 nextFocusRequester, b0.o_2 previousFocusRequester, H3.a_2 actionCallback, int changed) {
        this.caseIndex = 1;
        this.episodeFocused = episodeFocused;
        this.episodeActionResume = episodeActionResume;
        this.seasonFocusRequester = seasonFocusRequester;
        this.nextFocusRequester = nextFocusRequester;
        this.previousFocusRequester = previousFocusRequester;
        this.season = actionCallback;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int caseIndex = this.caseIndex;
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        // p2 is only unboxed; a value that is not an Integer would throw ClassCastException before
        // anything is drawn.
        switch (caseIndex) {
            case 0:
                {
                    // The low bit of changed is set before the value goes through K.d_2.c0; for
                    // example, 6 becomes 7.
                    int l2 = changed | 1;
                    int l3 = K.d_2.c0(l2);
                    SeriesDetailScreens.SeasonTab((Season) season, episodeFocused, episodeActionResume, seasonFocusRequester, nextFocusRequester, previousFocusRequester, composer, l3);
                    return s3.r_2.a;
                }
            default:
                {
                    int l2 = changed | 1;
                    int l3 = K.d_2.c0(l2);
                    // This cast holds because only the second constructor sets caseIndex 1, and
                    // that constructor stores an H3.a_2 in season.
                    SeriesDetailsKt.FavoriteButton(episodeFocused, episodeActionResume, seasonFocusRequester, nextFocusRequester, previousFocusRequester, (H3.a_2) season, composer, l3);
                    return s3.r_2.a;
                }
        }
    }
}
