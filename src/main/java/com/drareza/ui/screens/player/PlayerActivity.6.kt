package com.drareza.ui.screens.player

import android.os.SystemClock
import android.util.Log
import android.view.SurfaceHolder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.StuckPlayerException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import com.drareza.data.model.VodUnplayableException
import com.drareza.player.IPlayer
import com.drareza.player.IPlayerListener
import com.drareza.player.MintPathCode
import com.drareza.player.UnifiedPlayerPool
import com.drareza.player.config.LivePlaybackConfig
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import telemetry.LiveTeleLog

@AndroidEntryPoint
@OptIn(ExperimentalMaterial3Api::class, UnstableApi::class)
class PlayerActivity : Hilt_PlayerActivity(), SurfaceHolder.Callback, IPlayerListener {

    internal var wrapper: IPlayer? = null
    internal var playbackIsLive: Boolean = false
    private var liveHlsTimeshift: Boolean = false

    internal var streamType: String? = null
    internal var returnRoute: String? = null
    internal var extension: String? = null
    internal var streamUrl: String? = null
    private var playbackStartWallMs: Long = 0L

    // Episode navigation data (for the "Up Next" ended page)
    /** One-shot guard so the episode rail is loaded only once per session. */
    private var episodeRailPrefetchLoadStarted = false

    internal var seriesId: String? = null
    internal var streamId: String = ""
    internal var streamName: String = ""

    @Volatile
    private var handlingNaturalEnd: Boolean = false

    /** Elapsed-realtime start of the live cold-start session; 0 when not started. */
    @Volatile
    internal var liveColdStartSessionStartedMs: Long = 0L

    enum class EndedPageKind { EXIT, UP_NEXT }

    /**
     * SupervisorJob keeps one failed child from cancelling the other loads on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal val _currentPosition = MutableStateFlow(0L)
    private val _episodeRailItems = MutableStateFlow<List<EpisodeRailItem>>(emptyList())

    private fun handleEpisodeNaturalEnd() {
        handlingNaturalEnd = true

        val items = _episodeRailItems.value
        val currentIdx = resolveCurrentEpisodeRailIndex(items)
        // There is a next episode only if the current one is found and is not last; with 5 items
        // and index 4 this is null.
        val nextEp =
            if (currentIdx >= 0 && currentIdx < items.size - 1) items[currentIdx + 1] else null

        if (nextEp != null) {
            Log.i("PlayerActivity", "Episode ended, Up Next page: S${nextEp.seasonNumber}E${nextEp.episodeNumber}")
            showEndedPage(EndedPageKind.UP_NEXT, nextEp)
        } else {
            if (items.isEmpty() && !seriesId.isNullOrBlank()) {
                Log.i("PlayerActivity", "Episode ended with empty rail — loading series for auto-next")
                // The fetch result decides the ended page, so this returns early instead of
                // falling through to EXIT.
                scope.launch(Dispatchers.IO) {
                    try {
                        // Marks the load as started so loadSeriesEpisodes skips a duplicate fetch.
                        if (!episodeRailPrefetchLoadStarted) {
                            episodeRailPrefetchLoadStarted = true
                        }
                        val seasons = fetchEpisodeRailItems()
                        withContext(Dispatchers.Main) { applyEpisodeRailForAutoNext(seasons) }
                    } catch (e: Exception) {
                        Log.e("PlayerActivity", "Failed to load episode rail for auto-next", e)
                        withContext(Dispatchers.Main) {
                            handleEpisodeRailLoadFailure()
                        }
                    }
                }
                return
            }
            val restEmpty = items.size
            val dest = returnRoute ?: "home"
            Log.i("PlayerActivity", "Last episode in series, Ended page (currentIdx=$currentIdx railSize=$restEmpty) → $dest")
            showEndedPage(EndedPageKind.EXIT)
        }
    }

    /**
     * Backend flagged the stream as un-playable. Reasons other than `stream_unplayable`
     * without a toast message go to the silent content-fault dialog; everything else
     * shows the broken-stream notice and exits.
     */
    internal fun handleVodUnplayable(ex: VodUnplayableException) {
        // A null reason also counts as other than `stream_unplayable`, so it goes silent when
        // there is no toast.
        if (ex.reason != "stream_unplayable" && ex.toastMessage.isNullOrBlank()) {
            cancelColdStartGuard("vod_unplayable")
            Log.i("PlayerActivity", "VOD_UNPLAYABLE silent reason=${ex.reason} id=${ex.contentId}")
            showContentFaultDialog(ex.message ?: "not_playable", false)
            return
        }
        val toastMessage = ex.toastMessage?.takeIf { it.isNotBlank() }
            ?: vodBrokenReporter.toastForTitle(ex.title ?: streamName)
        presentVodBrokenNoticeAndExit(
            toastMessage,
            ex.title ?: streamName,
            ex.contentId.ifBlank { streamId },
            ex.reason ?: "stream_unplayable",
            "mint_hide_fav",
            ex.message,
            true,
        )
    }

    /** True for blank ids or ids that carry query-style leftovers instead of a plain stream id. */
    private fun isBrokenEpisodeStreamId(id: String): Boolean {
        val trimmed = id.trim()
        return trimmed.isBlank() ||
            trimmed.startsWith("?") ||
            trimmed.contains("streamName=") ||
            trimmed.contains("streamUrl=")
    }

    internal fun liveColdStartElapsedMs(): Long {
        val startedMs = liveColdStartSessionStartedMs
        if (startedMs == 0L) return 0L
        // elapsedRealtime is monotonic, so wall-clock changes cannot skew this.
        return SystemClock.elapsedRealtime() - startedMs
    }

    internal fun liveColdStartHoldPaused(): Boolean {
        return liveHlsTimeshift
    }

    private fun liveHasAudioTrack(): Boolean =
        wrapper?.getAudioTracks()?.isNotEmpty() == true

    /** Grep-friendly live-cold-start line → logcat tag LIVE_TELE + disk mirror. */
    internal fun liveTele(event: String) {
        // Only the first 8 characters of the stream id are logged.
        val msg = "LIVE_TELE id=${streamId.take(8)} $event"
        Log.i("LIVE_TELE", msg)
        LiveTeleLog.file?.let { f ->
            synchronized(LiveTeleLog.lock) {
                try {
                    // Once the mirror passes 512 KiB it is rewritten to its last 256 KiB behind a
                    // marker line, so a 600 KiB file drops to about 256 KiB before the new line is
                    // appended.
                    if (f.length() > 512 * 1024) {
                        val tail = f.readText()
                        val trimmed = "--- truncated ---\n" + tail.takeLast(256 * 1024)
                        f.writeText(trimmed)
                    }
                    f.appendText("$msg\n")
                } catch (_: Exception) {}
            }
        }
    }

    /** Host of the currently-playing URL; "-" for null. Safe against bad strings. */
    internal fun liveTeleHost(): String {
        val u = streamUrl ?: return "-"
        return try {
            android.net.Uri.parse(u).host ?: "-"
        } catch (_: Exception) { "-" }
    }

    internal fun liveTeleSessionAgeSec(): Long {
        if (playbackStartWallMs <= 0L) return -1L
        // Returns -1 before playback starts; the clamp keeps a clock moved backwards from giving a
        // negative age, and 2 500 ms gives 2.
        return ((System.currentTimeMillis() - playbackStartWallMs) / 1000L).coerceAtLeast(0L)
    }

    /**
     * Loads all episodes for the series and applies the episode rail, once per session.
     */
    private fun loadSeriesEpisodes() {
        android.util.Log.i("PlayerActivity", "loadSeriesEpisodes: streamType=$streamType seriesId=$seriesId")
        if (streamType != "episode" || seriesId.isNullOrBlank()) {
            android.util.Log.i("PlayerActivity", "loadSeriesEpisodes: SKIPPED (streamType=$streamType, seriesId=$seriesId)")
            return
        }
        if (episodeRailPrefetchLoadStarted) {
            Log.i("PlayerActivity", "loadSeriesEpisodes: SKIPPED (already started this session)")
            return
        }
        // Set before the fetch launches and never reset, so a failed load is not retried this
        // session.
        episodeRailPrefetchLoadStarted = true
        scope.launch(Dispatchers.IO) {
            try {
                val seasons = fetchEpisodeRailItems()
                withContext(Dispatchers.Main) { applySeriesEpisodeRail(seasons) }
            } catch (e: Exception) {
                Log.e("PlayerActivity", "Failed to load series episodes for rail", e)
            }
        }
    }

    internal fun logPlayUrlDiagnostic(phase: String, url: String) {
        noteAttemptedPlayUrl(url)
    }

    /** True when a live HLS playlist failed with HTTP 401 somewhere in the first 8 causes. */
    private fun isLiveHlsAuthHttpError(error: Exception): Boolean {
        if (!isLiveHlsPlaylist(streamUrl)) return false
        var e: Throwable? = error
        // Walks at most 8 links of the cause chain and stops early at its end.
        repeat(8) {
            when (val t = e) {
                is HttpDataSource.InvalidResponseCodeException ->
                    if (t.responseCode == 401) return true

                null -> return false
                else -> {}
            }
            e = e?.cause
        }
        return false
    }

    /** True when live playback failed with HTTP 403/404 somewhere in the first 8 causes. */
    private fun isDeadMintHttpError(error: Exception): Boolean {
        if (!playbackIsLive) return false
        var e: Throwable? = error
        repeat(8) {
            when (val t = e) {
                is HttpDataSource.InvalidResponseCodeException ->
                    if (t.responseCode == 403 || t.responseCode == 404) return true

                null -> return false
                else -> {}
            }
            e = e?.cause
        }
        return false
    }

    private fun isLiveHlsPlaylist(url: String?): Boolean =
        MintPathCode.isM3u8Url(url) || extension.equals("m3u8", ignoreCase = true)

    /** After connect-error grace, scan [Throwable.getCause] for HTTP status failures. */
    private fun isHardVodOpenFailure(error: Throwable): Boolean {
        // Stay patient while the cold-start open grace is still running.
        if (vodColdStartOpenGraceActive()) {
            return false
        }
        // Checked before the position and live windows, so a stuck player is a hard failure at any
        // point after the grace period.
        if (isStuckPlayerError(error)) return true
        // Past the first 15s of playback errors are not treated as hard open failures.
        if (_currentPosition.value > 15_000L) {
            return false
        }
        // Within the first 60 s of a started live cold-start session, errors stay soft; an
        // unstarted session (0) never blocks here.
        if (liveColdStartElapsedMs() < 60_000L && liveColdStartSessionStartedMs > 0L) {
            return false
        }
        // Any HTTP status of 400 or above within the first 8 causes is a hard failure; a 3xx or a
        // deeper cause is not.
        val httpCode = generateSequence(error) { it.cause }
            .take(8)
            .toList()
            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
            .firstOrNull()
        if (httpCode != null) return httpCode.responseCode >= 400
        val pe = error as? PlaybackException ?: return false
        return when (pe.errorCode) {
            // Content-type and parsing errors only count once open retries are exhausted, while a
            // bad status or missing file fails at once.
            PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> vodOpenRetriesExhausted(pe)
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> true
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            -> vodOpenRetriesExhausted(pe)
            else -> false
        }
    }

    private fun isProgressiveTsPath(url: String?): Boolean = UnifiedPlayerPool.isProgressiveTsPath(url)

    private fun isStuckPlayerError(error: Throwable): Boolean {
        // Only the error and its first 5 causes are inspected.
        return generateSequence(error) { it.cause }
            .take(6)
            .any { cause -> cause is StuckPlayerException }
    }

    /**
     * Both the live flag and the stream type must say non-live for this to be true.
     */
    internal fun isVodPlayback(): Boolean = !playbackIsLive && !LivePlaybackConfig.isLiveStreamType(streamType)
}
