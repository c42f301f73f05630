/*
 * Repeats a SeriesDetailScreens.SeasonEpisodes call from stored arguments. invoke reads the
 * composer from p1 and sets the low bit of changed. It passes both changed and changedDefault
 * through K.d_2.c0, then calls SeasonEpisodes with the fourteen captured values, the composer and
 * the two results.
 */
package app.seriesdetail;

import com.drareza.data.model.Season;
import com.drareza.data.model.SeriesInfo;

import java.util.Map;

import app.image.CronetImageLoader;

public final class SeriesInfoLambda implements H3.n_2 {

    public final String seriesId;
    public final SeriesInfo seriesInfo;
    public final Season season;
    public final CronetImageLoader progressStore;
    public final H3.k_2 onEpisodeFocus;
    public final H3.o_2 onRetry;
    public final H3.k_2 onEpisodeClick;
    public final Map progressMap;
    public final Map seasonMap;
    public final String selectedEpisodeId;
    public final H3.o_2 onErrorRetry;
    public final b0.o_2 previousFocusRequester;
    public final b0.o_2 nextFocusRequester;
    public final b0.o_2 focusRequesterNext;
    public final int changed;
    public final int changedDefault;

    /**
     * The constructor order matches the call order, so a new field must go in at the same position
     * in both places to keep arguments aligned.
     */
    public SeriesInfoLambda(String seriesId, SeriesInfo seriesInfo, Season season, CronetImageLoader progressStore, H3.k_2 onEpisodeFocus, H3.o_2 onRetry, H3.k_2 onEpisodeClick, Map progressMap, Map seasonMap, String selectedEpisodeId, H3.o_2 onErrorRetry, b0.o_2 previousFocusRequester, b0.o_2 nextFocusRequester, b0.o_2 focusRequesterNext, int changed, int changedDefault) {
        this.seriesId = seriesId;
        this.seriesInfo = seriesInfo;
        this.season = season;
        this.progressStore = progressStore;
        this.onEpisodeFocus = onEpisodeFocus;
        this.onRetry = onRetry;
        this.onEpisodeClick = onEpisodeClick;
        this.progressMap = progressMap;
        this.seasonMap = seasonMap;
        this.selectedEpisodeId = selectedEpisodeId;
        this.onErrorRetry = onErrorRetry;
        this.previousFocusRequester = previousFocusRequester;
        this.nextFocusRequester = nextFocusRequester;
        this.focusRequesterNext = focusRequesterNext;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 must be an Integer because it is unboxed, but its value does not affect the call.
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        int l = changed;
        // For example, changed 0 becomes 1; changedDefault is not ORed.
        int l2 = l | 1;
        int l3 = K.d_2.c0(l2);
        int l4 = changedDefault;
        int l5 = K.d_2.c0(l4);
        // previousFocusRequester is passed before nextFocusRequester and focusRequesterNext, the
        // same order EpisodeRowContent receives them in.
        SeriesDetailScreens.SeasonEpisodes(seriesId, seriesInfo, season, progressStore, onEpisodeFocus, onRetry, onEpisodeClick, progressMap, seasonMap, selectedEpisodeId, onErrorRetry, previousFocusRequester, nextFocusRequester, focusRequesterNext, composer, l3, l5);
        return s3.r_2.a;
    }
}
