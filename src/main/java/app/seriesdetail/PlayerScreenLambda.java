/*
 * Packs the full argument list of SeriesDetailScreen.Content so that invoke can repeat the call
 * with whatever composer it is given. The arguments include series and season data, the selected
 * episode and position, the image loader, many click and focus callbacks, lists, maps, and two
 * nested H3.n_2 content slots. The three trailing ints are flag words. Only changed has its low
 * bit set, and all three pass through K.d_2.c0 before Content receives them in the same order.
 */
package app.seriesdetail;

import com.drareza.data.model.Season;
import com.drareza.data.model.SeriesInfo;

import java.util.List;
import java.util.Map;

import app.image.CronetImageLoader;

public final class PlayerScreenLambda implements H3.n_2 {

    public final String title;
    public final SeriesInfo seriesInfo;
    public final Season season;
    public final boolean isLoading;
    public final String selectedEpisodeId;
    /**
     * This is a primitive long, unlike the nullable Long built in PlaybackProgressAction, so it
     * cannot be null; it reaches Content as is.
     */
    public final long positionMs;
    public final CronetImageLoader imageLoader;
    public final H3.k_2 onEpisodeClick;
    public final H3.a_2 onPlay;
    public final H3.a_2 onFavorite;
    public final H3.k_2 onTrailer;
    public final H3.o_2 onRetry;
    public final H3.k_2 onSeasonSelect;
    public final Map progressMap;
    public final String seasonLabel;
    public final H3.o_2 onBack;
    public final List episodes;
    public final List persons;
    public final boolean isWatched;
    public final List actions;
    public final boolean isInWatchlist;
    public final b0.o_2 focusRequester;
    public final List credits;
    public final H3.k_2 onCreditClick;
    public final H3.k_2 onPersonClick;
    /**
     * bodyContent and headerContent have the same two-argument shape as this class. They are
     * handed to Content without being invoked here.
     */
    public final H3.n_2 bodyContent;
    public final H3.k_2 onEpisodeFocus;
    public final H3.n_2 headerContent;
    public final int changed;
    public final int changedDefault;
    public final int changedDefault2;

    /**
     * Takes 31 arguments in the order Content expects, minus the composer. Swapping two of the
     * same type, such as the several H3.k_2 callbacks, would still compile but would wire the
     * wrong handler.
     */
    public PlayerScreenLambda(String title, SeriesInfo seriesInfo, Season season, boolean isLoading, String selectedEpisodeId, long positionMs, CronetImageLoader imageLoader, H3.k_2 onEpisodeClick, H3.a_2 onPlay, H3.a_2 onFavorite, H3.k_2 onTrailer, H3.o_2 onRetry, H3.k_2 onSeasonSelect, Map progressMap, String seasonLabel, H3.o_2 onBack, List episodes, List persons, boolean isWatched, List actions, boolean isInWatchlist, b0.o_2 focusRequester, List credits, H3.k_2 onCreditClick, H3.k_2 onPersonClick, H3.n_2 bodyContent, H3.k_2 onEpisodeFocus, H3.n_2 headerContent, int changed, int changedDefault, int changedDefault2) {
        this.title = title;
        this.seriesInfo = seriesInfo;
        this.season = season;
        this.isLoading = isLoading;
        this.selectedEpisodeId = selectedEpisodeId;
        this.positionMs = positionMs;
        this.imageLoader = imageLoader;
        this.onEpisodeClick = onEpisodeClick;
        this.onPlay = onPlay;
        this.onFavorite = onFavorite;
        this.onTrailer = onTrailer;
        this.onRetry = onRetry;
        this.onSeasonSelect = onSeasonSelect;
        this.progressMap = progressMap;
        this.seasonLabel = seasonLabel;
        this.onBack = onBack;
        this.episodes = episodes;
        this.persons = persons;
        this.isWatched = isWatched;
        this.actions = actions;
        this.isInWatchlist = isInWatchlist;
        this.focusRequester = focusRequester;
        this.credits = credits;
        this.onCreditClick = onCreditClick;
        this.onPersonClick = onPersonClick;
        this.bodyContent = bodyContent;
        this.onEpisodeFocus = onEpisodeFocus;
        this.headerContent = headerContent;
        this.changed = changed;
        this.changedDefault = changedDefault;
        this.changedDefault2 = changedDefault2;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        int l = changed;
        // Only changed gets the OR; for example, 0x10 becomes 0x11.
        int l2 = K.d_2.c0(l | 1);
        int l3 = changedDefault;
        // changedDefault and changedDefault2 skip the OR and are passed through K.d_2.c0 as
        // stored.
        int l4 = K.d_2.c0(l3);
        int l5 = changedDefault2;
        int l6 = K.d_2.c0(l5);
        // The composer goes after the 28 captured values and before the three processed flag
        // words.
        SeriesDetailScreen.Content(title, seriesInfo, season, isLoading, selectedEpisodeId, positionMs, imageLoader, onEpisodeClick, onPlay, onFavorite, onTrailer, onRetry, onSeasonSelect, progressMap, seasonLabel, onBack, episodes, persons, isWatched, actions, isInWatchlist, focusRequester, credits, onCreditClick, onPersonClick, bodyContent, onEpisodeFocus, headerContent, composer, l2, l4, l6);
        return s3.r_2.a;
    }
}
