/*
 * Lays out the row content of a season. invoke either calls P() and draws nothing, or builds
 * spacing and padding values and calls h.d_2.h with a content callback. The callback is an
 * EpisodeRowContent built from the captured lists, maps, ids, callbacks and focus requesters. The
 * object returned by L() is reused unless one of sixteen checks reports a change or L() returned
 * K.l_2.a. In either of those cases a new EpisodeRowContent is built and passed to f0.
 */
package app.seriesdetail;

import K.d0_2;

import android.content.Context;

import com.drareza.data.model.Season;
import com.drareza.data.model.SeriesInfo;

import java.util.List;
import java.util.Map;

import app.image.CronetImageLoader;

import s.S_2;

public final class SeasonScreenLambda implements H3.n_2 {

    public final t.z_2 session;
    public final List items;
    public final b0.o_2 sortOrder;
    public final Map progressMap;
    public final String seriesId;
    public final Map seasonMap;
    public final H3.o_2 onRetry;
    public final Season season;
    public final SeriesInfo seriesInfo;
    public final String selectedEpisodeId;
    public final CronetImageLoader progressStore;
    public final H3.o_2 onErrorRetry;
    public final H3.k_2 onEpisodeFocus;
    public final Context context;
    public final H3.k_2 onEpisodeClick;
    public final b0.o_2 nextFocusRequester;
    public final b0.o_2 focusRequesterNext;
    public final b0.o_2 previousFocusRequester;
    public final d0_2 actions;

    public SeasonScreenLambda(t.z_2 session, List items, b0.o_2 sortOrder, Map progressMap, String seriesId, Map seasonMap, H3.o_2 onRetry, Season season, SeriesInfo seriesInfo, String selectedEpisodeId, CronetImageLoader progressStore, H3.o_2 onErrorRetry, H3.k_2 onEpisodeFocus, Context context, H3.k_2 onEpisodeClick, b0.o_2 nextFocusRequester, b0.o_2 focusRequesterNext, b0.o_2 previousFocusRequester, d0_2 actions) {
        this.session = session;
        this.items = items;
        this.sortOrder = sortOrder;
        this.progressMap = progressMap;
        this.seriesId = seriesId;
        this.seasonMap = seasonMap;
        this.onRetry = onRetry;
        this.season = season;
        this.seriesInfo = seriesInfo;
        this.selectedEpisodeId = selectedEpisodeId;
        this.progressStore = progressStore;
        this.onErrorRetry = onErrorRetry;
        this.onEpisodeFocus = onEpisodeFocus;
        this.context = context;
        this.onEpisodeClick = onEpisodeClick;
        this.nextFocusRequester = nextFocusRequester;
        this.focusRequesterNext = focusRequesterNext;
        this.previousFocusRequester = previousFocusRequester;
        this.actions = actions;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        K.q skipping;
        // P() is called, and the body skipped, only when the low two bits of p2 are exactly 2 and
        // C() returns true. For example, p2 6 has low bits 2 and may skip, while p2 3 has low bits
        // 3 and always draws.
        if ((((Integer) p2).intValue() & 3) == 2 && (skipping = (K.q) composer).C()) {
            skipping.P();
        } else {
            s.a_2 top = s.h_2.a;
            s.e_2 spacing = s.h_2.g(16);
            S_2 contentPadding = androidx.compose.foundation.layout.a_2.a(48, 2, 0.0F);
            K.q composerImpl = (K.q) composer;
            // Rebuild the row content only when one of the captured values changed
            boolean changed = composerImpl.h(items);
            changed |= composerImpl.f(sortOrder);
            changed |= composerImpl.h(progressMap);
            changed |= composerImpl.f(seriesId);
            changed |= composerImpl.h(seasonMap);
            changed |= composerImpl.f(onRetry);
            changed |= composerImpl.h(season);
            changed |= composerImpl.h(seriesInfo);
            changed |= composerImpl.f(selectedEpisodeId);
            changed |= composerImpl.h(progressStore);
            changed |= composerImpl.f(onErrorRetry);
            changed |= composerImpl.f(onEpisodeFocus);
            changed |= composerImpl.h(context);
            changed |= composerImpl.f(onEpisodeClick);
            changed |= composerImpl.f(nextFocusRequester);
            changed |= composerImpl.f(focusRequesterNext);
            Object local = composerImpl.L();
            // A new object is also built when L() returned K.l_2.a, even if no check reported a
            // change.
            if (changed || local == K.l_2.a) {
                // The constructor order differs from the order of the checks.
                // previousFocusRequester comes before the other two requesters, and progressMap,
                // seasonMap, onEpisodeFocus and actions come last.
                EpisodeRowContent rowContent = new EpisodeRowContent(items, sortOrder, seriesId, onRetry, season, seriesInfo, selectedEpisodeId, progressStore, onErrorRetry, context, onEpisodeClick, previousFocusRequester, nextFocusRequester, focusRequesterNext, progressMap, seasonMap, onEpisodeFocus, actions);
                composerImpl.f0(rowContent);
                local = rowContent;
            }
            // The cast expects the stored object to be an H3.k_2, which holds as long as this slot
            // only receives EpisodeRowContent.
            H3.k_2 content = (H3.k_2) local;
            // session, padding, spacing and content take fixed positions, with null and false
            // filling the remaining slots; the two trailing int constants are passed unchanged.
            h.d_2.h(null, session, contentPadding, false, spacing, null, null, false, content, composerImpl, 24960, 233);
        }
        return s3.r_2.a;
    }
}
