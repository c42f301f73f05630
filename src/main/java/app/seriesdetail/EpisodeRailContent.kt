/*
 * Fills a LazyRow with one EpisodeItem per episode, passing each constructor value through
 * unchanged along with the item's index. Because the class is a function on LazyListScope, an
 * instance can serve directly as a lazy list's content block. Every card shares the same
 * episodeFocusRequesters map, so the requesters the cards create or reuse all end up in that one
 * map.
 */
package app.seriesdetail

import android.content.Context
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * LazyRow content listing the episodes of a season.
 */
class EpisodeRailContent(
    private val episodes: List<Episode>,
    private val firstFocusRequester: FocusRequester?,
    private val selectedEpisodeId: String?,
    private val onRetryClick: (String, Int?, Int?) -> Long,
    private val season: Season?,
    private val seriesInfo: SeriesInfo,
    private val seriesId: String?,
    private val progressStore: Any,
    private val onErrorRetry: (String, Int?, Int?) -> Boolean,
    private val context: Context,
    private val onEpisodeClick: (String) -> Unit,
    private val previousFocusRequester: FocusRequester,
    private val nextFocusRequester: FocusRequester?,
    private val focusRequesterNext: FocusRequester?,
    private val episodeFocusRequesters: MutableMap<String, FocusRequester>,
    private val episodeProgress: Map<String, SeriesEpisodeProgressItem>,
    private val onEpisodeFocus: (String) -> String?,
    private val actions: MutableState<*>
) : (LazyListScope) -> Unit {

    /**
     * Each card gets the whole list and its index rather than the item, and reads its own episode
     * from the list.
     */
    override fun invoke(lazyRow: LazyListScope) {
        // The key is the episode id, or "ep_<index>" when the id is null. This matches the
        // fallback key EpisodeItem uses for the requesters of cards after the first, so a card's
        // list key and requester key agree.
        lazyRow.itemsIndexed(
            items = episodes,
            key = { idx, episode -> episode.id ?: "ep_$idx" }
        ) { index, _ ->
            EpisodeItem(
                episodes = episodes,
                focusRequester = firstFocusRequester,
                selectedEpisodeId = selectedEpisodeId,
                onRetryClick = onRetryClick,
                season = season,
                seriesInfo = seriesInfo,
                seriesId = seriesId,
                progressStore = progressStore,
                onErrorRetry = onErrorRetry,
                context = context,
                onEpisodeClick = onEpisodeClick,
                previousFocusRequester = previousFocusRequester,
                nextFocusRequester = nextFocusRequester,
                focusRequesterNext = focusRequesterNext,
                episodeFocusRequesters = episodeFocusRequesters,
                episodeProgress = episodeProgress,
                onEpisodeFocus = onEpisodeFocus,
                actions = actions,
                index = index
            )
        }
    }
}
