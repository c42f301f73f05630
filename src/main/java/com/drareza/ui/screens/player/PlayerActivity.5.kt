package com.drareza.ui.screens.player

import android.content.Intent
import android.util.Base64
import android.util.Log
import android.view.SurfaceHolder
import app.catalog.DeviceUtil
import app.catalog.ImageUrls
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.PlaySessionMintStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

// Excerpt of PlayerActivity. This part covers loading the episode rail for a series,
// the exit path that clears playback state, and the overlay clock text.
// Members used here, declared in other parts:
//   val activityTracker: ActivityTracker
//   val watchProgressRepository: WatchProgressRepository
//   val activePlaybackSessionStore: ActivePlaybackStore
//   val imageLoader: CronetImageLoader
//   fun cancelColdStartGuard(reason: String)
//   fun episodeRailItemIsCurrent(episodeId: String, seasonNum: Int, episodeNum: Int): Boolean
//   fun preparePlayerForExitTransition()
//   fun scheduleDeferredHeavyPlayerTeardown()
//   class EpisodeRailItem
@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    companion object {
        private const val TAG = "PlayerActivity"
    }

    @Inject lateinit var contentRepository: ContentRepository

    private var wrapper: com.drareza.player.IPlayer? = null

    private var returnRoute: String? = null

    // Content ID of the current playback item.
    private var streamId: String? = null

    // TMDB ID for TV shows.
    private var tmdbId: String? = null

    // Series uid for the series details GET; may be a url:-prefixed, Base64-encoded source URL.
    private var seriesId: String? = null

    // Job for the ended page; cancelled on exit.
    private var endedPageJob: Job? = null

    // Season of the current playback item.
    private var seasonNumber: Int? = null

    private val _showEndedPage = MutableStateFlow(false)

    private val _showUpNextOverlay = MutableStateFlow(false)

    private var playerPendingTeardown: IPlayer? = null

    // Reason the current viewing ended.
    private var viewingEndReason: String? = null

    /**
     * Arms the episode rail prefetch slot. The finally block closes it on every exit path,
     * including early returns and exceptions. Returns an empty list when the series can't be
     * resolved or fetched, or has no seasons.
     */
    private suspend fun fetchEpisodeRailItems(): List<EpisodeRailItem> {
        activityTracker.armEpisodeRailPrefetchGet()
        return try {
        val sid = seriesId
        if (sid.isNullOrBlank()) {
            Log.e(TAG, "fetchEpisodeRailItems: blank seriesId")
            return emptyList()
        }
        val info = if (sid.startsWith("url:")) {
            Log.i(
                TAG,
                "Episode rail prefetch GET starting (one-shot egress slot armed)"
            )
            // A "url:" seriesId carries the source URL as URL-safe Base64 without line wraps. If
            // decoding fails, info becomes null and the rail is empty.
            val encoded = sid.substringAfter("url:")
            val sourceUrl = try {
                String(android.util.Base64.decode(encoded, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP))
            } catch (e: Exception) {
                Log.e(TAG, "fetchEpisodeRailItems: bad url: encoding", e)
                null
            }
            if (sourceUrl == null) {
                null
            } else {
                contentRepository.getCdnSeriesDetailByUrl(sourceUrl, forceRefresh = false).getOrNull()?.toSeriesInfo()
            }
        } else {
            // Prefers the uid extracted from seriesId and falls back to one derived from streamId.
            val resolvedUid = DeviceUtil.extractContentId(sid)
                ?: DeviceUtil.getEpisodeId(streamId)
            if (resolvedUid.isNullOrBlank()) {
                Log.e(
                    TAG,
                    "fetchEpisodeRailItems: no series catalog uid (seriesId=$sid streamId=$streamId)"
                )
                return emptyList()
            }
            if (resolvedUid != sid) {
                Log.w(
                    TAG,
                    "Episode rail: using series catalog uid=$resolvedUid (was seriesId=$sid)"
                )
                // Writes the resolved uid back to the fields on the main thread so later fetches
                // skip this resolution. tmdbId is replaced only when it is blank or no content id
                // can be extracted from it.
                withContext(Dispatchers.Main) {
                    seriesId = resolvedUid
                    if (tmdbId.isNullOrBlank() || DeviceUtil.extractContentId(tmdbId) == null) {
                        tmdbId = resolvedUid
                    }
                }
            }
            Log.i(
                TAG,
                "Episode rail prefetch GET starting (one-shot egress slot armed)"
            )
            contentRepository.getCdnSeriesDetail(resolvedUid, forceRefresh = false).getOrNull()?.toSeriesInfo()
        }

        if (info == null) {
            Log.e(TAG, "fetchEpisodeRailItems: could not fetch series info for seriesId=$sid")
            return emptyList()
        }
        val seasons = info.seasons ?: return emptyList()
        val items = mutableListOf<EpisodeRailItem>()
        // Seasons and episodes are listed in ascending number order. A season with null episodes
        // adds nothing.
        seasons.sortedBy { it.seasonNumber }.forEach { season ->
            season.episodes?.sortedBy { it.episodeNum }?.forEach { episode ->
                val progressPct = watchProgressRepository.getProgressPercent(
                    "episode",
                    episode.id
                )
                // The still URL takes the tmdbId from the fetched series info, not from the
                // activity field.
                val holderStill = ImageUrls.episodeStillUrl(
                    season.seasonNumber,
                    episode.episodeNum,
                    tmdbId = info.tmdbId
                )
                items.add(
                    EpisodeRailItem(
                        id = episode.id,
                        seasonNum = season.seasonNumber,
                        episodeNum = episode.episodeNum,
                        title = episode.title,
                        containerExtension = episode.containerExtension,
                        playUrlTemplate = episode.playUrlTemplate,
                        durationSeconds = episode.durationSecs,
                        stillUrl = holderStill,
                        isCurrent = episodeRailItemIsCurrent(episode.id, season.seasonNumber, episode.episodeNum),
                        watchProgressPercent = progressPct
                    )
                )
            }
        }
        return items
        } finally {
            activityTracker.closeEpisodeRailPrefetchGet()
            Log.i(TAG, "Episode rail prefetch egress slot closed")
        }
    }

    private fun finishWithResult(resultCode: Int, returnRouteForResult: String? = this.returnRoute) {
        // A repeat call after finishing has begun does nothing, so cleanup and setResult run once.
        if (isFinishing) return
        endedPageJob?.cancel()
        endedPageJob = null
        _showEndedPage.value = false
        _showUpNextOverlay.value = false
        cancelColdStartGuard("exit")
        // Default the end reason for user-initiated exits.
        if (viewingEndReason == null) {
            viewingEndReason = "user_exit"
        }
        imageLoader.cancelLoaderJobs()
        activityTracker.clearPlaybackState()
        // Clear the persisted playback session on a clean exit.
        activePlaybackSessionStore.cachedSession = null
        activePlaybackSessionStore.cacheLoaded = false
        activePlaybackSessionStore.prefs.edit().clear().apply()
        Log.i("ActivePlaybackSession", "ActivePlaybackSession cleared (clean exit)")
        PlaySessionMintStore.clear()
        // A failure here is logged and swallowed so the result is still set and the activity still
        // finishes.
        try {
            // Stop at once rather than through the regular stop path.
            wrapper?.stopImmediately()
        } catch (e: Exception) {
            Log.w(TAG, "finishWithResult stopImmediately failed", e)
        }
        val payload = Intent().apply {
            // The returnRoute extra is added only when a route is known.
            returnRouteForResult?.let { putExtra("returnRoute", it) }
        }
        setResult(resultCode, payload)
        preparePlayerForExitTransition()
        // The player is handed over before the deferred teardown is scheduled and finish() runs.
        playerPendingTeardown = wrapper
        scheduleDeferredHeavyPlayerTeardown()
        finish()
    }

    /**
     * Drops sub-second remainders and shows hours only when nonzero. 3723500 ms gives 1:02:03,
     * 65000 ms gives 1:05, and 0 or negative gives 0:00.
     */
    private fun formatOverlayClock(ms: Long): String {
        if (ms <= 0L) return "0:00"
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) {
            String.format("%d:%02d:%02d", h, m, s)
        } else {
            String.format("%d:%02d", m, s)
        }
    }
}
