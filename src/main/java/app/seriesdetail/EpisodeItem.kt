/*
 * Builds one card of a season's episode rail and passes it to EpisodeCard with the series data. It
 * picks a stable focus requester for the card, works out the episode's duration, and merges stored
 * progress with the local position. Requesters go into the shared episodeFocusRequesters map,
 * keyed by episode id or an index-based fallback. The selected card is also bound to
 * previousFocusRequester.
 */
package app.seriesdetail

import android.content.Context
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.Modifier

@Composable
internal fun EpisodeItem(
    episodes: List<Episode>,
    focusRequester: FocusRequester?,
    selectedEpisodeId: String?,
    onRetryClick: (String, Int?, Int?) -> Long,
    season: Season?,
    seriesInfo: SeriesInfo,
    seriesId: String?,
    progressStore: Any,
    onErrorRetry: (String, Int?, Int?) -> Boolean,
    context: Context,
    onEpisodeClick: (String) -> Unit,
    previousFocusRequester: FocusRequester,
    nextFocusRequester: FocusRequester?,
    focusRequesterNext: FocusRequester?,
    episodeFocusRequesters: MutableMap<String, FocusRequester>,
    episodeProgress: Map<String, SeriesEpisodeProgressItem>,
    onEpisodeFocus: (String) -> String?,
    actions: MutableState<*>,
    index: Int
) {
    val episode = episodes[index]
    val episodeId = episode.id.orEmpty()

    // Stable FocusRequester per episode; the first card reuses the rail's entry requester
    val episodeRequester = remember(episodeId, index, focusRequester) {
        // When the rail has an entry requester, card 0 reuses it and stores it under its id, or
        // "ep0" if the id is blank, without replacing an entry already there. Every other card,
        // and card 0 without one, gets or creates a requester under its id or "ep_<index>".
        if (index == 0 && focusRequester != null) {
            val key = if (episodeId.isBlank()) "ep0" else episodeId
            if (episodeFocusRequesters[key] == null) {
                episodeFocusRequesters[key] = focusRequester
            }
            focusRequester
        } else {
            val key = if (episodeId.isBlank()) "ep_$index" else episodeId
            episodeFocusRequesters.getOrPut(key) { FocusRequester() }
        }
    }

    // A blank id is never selected, even when selectedEpisodeId is blank too.
    val isSelected = episodeId.isNotBlank() && episodeId == selectedEpisodeId
    val episodeProgressItem = episode.id?.let { episodeProgress[it] }
    val seasonNum = season?.seasonNumber
    // The Long from onRetryClick is used as the local playback position in ms.
    val localPositionMs = onRetryClick(episodeId, seasonNum, episode.episodeNum)
    // Tries the episode's seconds, then info's seconds, each only if positive (1500 s gives
    // 1,500,000 ms), then the parsed text durations, and finally 0.
    val durationMs = episode.durationSecs?.toInt().takeIf { it != null && it > 0 }?.times(1000L)
        ?: episode.info?.durationSecs?.toInt().takeIf { it != null && it > 0 }?.times(1000L)
        ?: parseDurationToMs(episode.duration)
        ?: parseDurationToMs(episode.info?.duration)
        ?: 0L
    // A positive stored duration beats the episode's own, and 0 means unknown.
    val progressDurationMs = episodeProgressItem?.durationMs?.takeIf { it > 0L }
        ?: durationMs.takeIf { it > 0L }
        ?: 0L

    // Merge stored progress with the locally known position
    var localProgress = episodeProgressItem
    // A stored entry with a positive position is kept, only filling in a missing duration;
    // otherwise a positive local position builds a new entry.
    if (localProgress != null && localProgress.positionMs > 0L) {
        if (localProgress.durationMs <= 0L) {
            localProgress = localProgress.copy(durationMs = progressDurationMs)
        }
    } else if (localPositionMs > 0L) {
        // For example, 300,000 ms of 1,500,000 ms gives 20.0. With no duration, the stored percent
        // or 0.0 is kept.
        val percent = if (progressDurationMs > 0L) {
            localPositionMs * 100.0 / progressDurationMs
        } else {
            localProgress?.progressPercent ?: 0.0
        }
        localProgress = SeriesEpisodeProgressItem(
            episodeId,
            localPositionMs,
            progressDurationMs,
            percent,
            localProgress?.lastWatchedAt
        )
    }

    val seriesName = seriesInfo.name.orEmpty()
    val resolvedTmdbId = seriesInfo.tmdbId
    val seriesCover = seriesInfo.cover
    // Blank ids skip onErrorRetry and never show as watched.
    val isWatched = episodeId.isNotBlank() && onErrorRetry(episodeId, seasonNum, episode.episodeNum)
    val episodeLabel = episode.id?.let { onEpisodeFocus(it) }

    // Passes the episode id to onEpisodeClick, and does nothing when the id is null.
    val onClick: () -> Unit = remember(localProgress, episode, season, seriesInfo, seriesId, context, onEpisodeClick) {
        { episode.id?.let { onEpisodeClick(it) } }
    }

    // Binding previousFocusRequester to the selected card lets that requester move focus onto it.
    val selectionModifier = Modifier
        .focusRequester(episodeRequester)
        .then(if (isSelected) Modifier.focusRequester(previousFocusRequester) else Modifier)

    val focusProperties = remember(index, nextFocusRequester, focusRequesterNext) {
        EpisodeFocusProperties(
            index = index,
            enterFocus = nextFocusRequester,
            exitFocus = focusRequesterNext
        )
    }

    val modifier = selectionModifier.focusProperties(focusProperties)

    // The season number falls back to 1 when the season or its number is missing.
    EpisodeCard(
        episode = episode,
        seasonNumber = seasonNum ?: 1,
        name = seriesName,
        seriesId = seriesId,
        tmdbId = resolvedTmdbId,
        cover = seriesCover,
        progressStore = progressStore,
        isWatched = isWatched,
        episodeLabel = episodeLabel,
        progress = localProgress,
        onEpisodeAction = onClick,
        modifier = modifier
    )
}
