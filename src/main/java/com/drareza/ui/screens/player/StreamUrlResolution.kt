/*
 * Resolves the play URL for the current stream on the IO dispatcher, picking a live or
 * movie/episode resolver by streamType, then resets per-URL recovery and QoE state and starts
 * playback on the UI thread. Live paths apply the resolution to the activity, while movie and
 * episode paths record playSourceKey and playTemplateRef. Failures are routed by exception type
 * and message text to the too-many-screens screen, the VOD-unplayable handler, a content fault
 * dialog or the calm live retune UI.
 */
package com.drareza.ui.screens.player

import android.util.Log
import android.view.SurfaceHolder
import com.drareza.data.model.VodUnplayableException
import com.drareza.player.config.LivePlaybackConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.drareza.data.repository.resolveEpisodePlayUrl
import com.drareza.data.repository.resolveMoviePlayUrl

internal suspend fun PlayerActivity.resolveStreamUrlAndStart(holder: SurfaceHolder) {
    try {
        Log.e("PlayerActivity", "Resolving stream URL for streamType=$streamType streamId=$streamId tmdbId=$tmdbId")
        // If this throws, the error takes the same catch path as a resolve failure.
        ensureOspTokensForPlay(catalogTemplate)
        val url = withContext(Dispatchers.IO) {
            // The xxx type is checked before the generic live test and always passes catalogIsLive
            // = false.
            if (streamType == "xxx") {
                val live = contentRepository.getLivePlayResolution(
                    streamId,
                    catalogTemplate,
                    catalogIsLive = false,
                    source = "PlayerActivity.startPlayback.xxx"
                )
                applyLivePlayResolution(live)
                return@withContext live.url
            }
            // Other live types pass the catalog's own flag; the log shows the seekbar as the
            // inverse of live.isLive.
            if (LivePlaybackConfig.isLiveStreamType(streamType)) {
                val live = contentRepository.getLivePlayResolution(
                    streamId,
                    catalogTemplate,
                    catalogIsLive = catalogIsLive,
                    source = "PlayerActivity.startPlayback"
                )
                applyLivePlayResolution(live)
                Log.i(
                    "IsLiveProof",
                    "channel_id=$streamId | raw_is_live=$rawIsLiveLog | isLive=${live.isLive} | seekbar_visible=${!live.isLive}"
                )
                return@withContext live.url
            }
            // The extension defaults to mp4, and the success log reads the playSourceKey stored
            // here.
            if (streamType == "vod") {
                val resolution = contentRepository.resolveMoviePlayUrl(
                    tmdbId = tmdbId,
                    streamIdFallback = streamId,
                    extension = extension ?: "mp4"
                )
                playSourceKey = resolution.playSourceKey
                playTemplateRef = resolution.playTemplate
                return@withContext resolution.url
            }
            if (streamType == "episode") {
                // seriesTmdbId uses tmdbId, or seriesId when tmdbId is null.
                val resolution = contentRepository.resolveEpisodePlayUrl(
                    episodeStreamId = streamId,
                    seriesTmdbId = tmdbId ?: seriesId,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    extension = extension ?: "mp4"
                )
                playSourceKey = resolution.playSourceKey
                playTemplateRef = resolution.playTemplate
                return@withContext resolution.url
            }
            // Any other streamType falls through to the same movie resolver as vod.
            val resolution = contentRepository.resolveMoviePlayUrl(
                tmdbId = tmdbId,
                streamIdFallback = streamId,
                extension = extension ?: "mp4"
            )
            playSourceKey = resolution.playSourceKey
            playTemplateRef = resolution.playTemplate
            resolution.url
        }

        Log.e("PlayerActivity", "Stream URL resolved, starting playback play_source_key=$playSourceKey")
        // Each new URL clears the live hard-remint counters, the QoE start flag, the stall timer
        // and the ts10 recovery state, and cancels any pending ts10 job.
        streamUrl = url
        liveHardRemintCount = 0
        liveHardRemintInFlight = false
        qoeStartedReported = false
        stallBufferingStartedElapsedMs = 0L
        ts10RecoveryJob?.cancel()
        ts10DecoderRecoveryScheduled = false
        ts10DecoderRecoveryConsumed = false
        lastUf1Epoch = Long.MIN_VALUE
        clearSourceSwitchNotice()
        playQoEReporter.onPlayUrlResolved(url)
        logPlayUrlDiagnostic("resolved", url)
        reportPlayUrlUsed("fullscreen_resolve", "PlayerActivity.startPlayback")
        // The guard reads surfaceView's current holder, but startPlayback still gets the holder
        // passed in.
        runOnUiThread {
            // Skip playback if the activity is finishing or its surface is no longer valid.
            if (isFinishing || surfaceView?.holder?.surface?.isValid != true) {
                return@runOnUiThread
            }
            startPlayback(holder)
        }
    } catch (e: CancellationException) {
        // Rethrown so that a cancellation is never reported or shown as a resolve failure.
        throw e
    } catch (e: Exception) {
        Log.e("PlayerActivity", "Stream URL resolve failed", e)
        runOnUiThread {
            val message = e.message ?: ""
            // Matching is on message text, so a null message skips every text check.
            if (message.contains("too_many_screens", ignoreCase = true)) {
                cancelColdStartGuard("too_many_screens")
                showTooManyScreens()
            } else {
                // The typed exception is found directly or one level down as the cause; any deeper
                // nesting is caught only by the VOD_UNPLAYABLE text check.
                val unplayable = e as? VodUnplayableException
                    ?: (e.cause as? VodUnplayableException)
                if ((isVodPlayback() || streamType == "xxx") &&
                    (unplayable != null || message.contains("VOD_UNPLAYABLE"))
                ) {
                    handleVodUnplayable(unplayable ?: VodUnplayableException(streamId, "hidden", null, streamName))
                } else if (!message.contains("clara_mint_failed", ignoreCase = true) &&
                    !message.contains("not playable", ignoreCase = true) &&
                    !message.contains("No play template", ignoreCase = true) &&
                    !LivePlaybackConfig.isLiveStreamType(streamType) && !playbackIsLive) {
                    // Reached only for non-live playback without a mint-failure phrase; VOD with
                    // play tokens shows the raw message and skips the stream-load report.
                    if (isVodPlayback() && credentialsManager.hasOspPlayTokens()) {
                        showContentFaultDialog(e.message ?: "Stream URL resolve failed")
                    } else {
                        streamErrorReporter.reportStreamLoadFailed(buildViewingContext(), e.message ?: "Stream URL resolve failed")
                        // Without play tokens the dialog shows the token-missing text whatever the
                        // exception says.
                        val safe = when {
                            !credentialsManager.hasOspPlayTokens() ->
                                "Playback token missing \u2014 wait for activation or restart the app"
                            else -> PlayerActivity.sanitizeErrorForDisplay(e.message)
                        }
                        Log.e("PlayerActivity", "Could not load stream: $safe")
                        showContentFaultDialog(safe)
                    }
                } else {
                    // For example, a clara_mint_failed message gives reason clara_mint_failed,
                    // while a live network error gives resolve_failed; both calls get the same
                    // reason.
                    val mintFailed = message.contains("clara_mint_failed", ignoreCase = true) ||
                        message.contains("not playable", ignoreCase = true) ||
                        message.contains("No play template", ignoreCase = true)
                    cancelColdStartGuard(
                        if (mintFailed)
                            "clara_mint_failed" else "resolve_failed"
                    )
                    showCalmLiveRetuneUi(
                        if (mintFailed)
                            "clara_mint_failed" else "resolve_failed"
                    )
                }
            }
        }
    }
}
