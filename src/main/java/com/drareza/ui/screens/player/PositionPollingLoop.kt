/*
 * Runs a loop that samples the player's position, duration and playing state every 500 ms. Each
 * sample is compared with the last observed position, and that comparison drives stall counting,
 * cold-start confirmation and the clearing of stale loading UI. Progress saving and watched
 * marking apply only to stream types other than "live" and "247". Live streams also get buffer
 * telemetry and freeze reporting. All counters and the last position live on PlayerActivity and
 * carry over between ticks. An exception in one tick is logged and the loop carries on.
 */
package com.drareza.ui.screens.player

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.playback.ActivePlaybackStore
import app.watched.WatchedManager

/**
 * Polls playback position every 500ms: HUD position/duration, stall detection, progress saving,
 * watched marking and live buffer telemetry.
 */
internal suspend fun PlayerActivity.pollPlaybackPosition(scope: CoroutineScope) {
    // The loop ends only when the scope is cancelled, and every pass, including one that threw,
    // waits 500 ms before the next.
    while (scope.isActive) {
        try {
            val w = wrapper
            // No state changes during a tick where there is no wrapper or a seek is in progress,
            // and that includes the tracked position and the counters.
            if (w != null && !_isSeeking.value) {
                val pos = w.currentPosition
                val dur = w.duration.coerceAtLeast(0L)
                val isPlayingNow = w.isPlaying

                val tracked = lastObservedPositionMs
                val posChanged = pos != tracked
                // For example, tracked -1 and pos 0 counts as fresh because nothing has been
                // tracked yet; tracked 4000 and pos 4500 is fresh; tracked 4500 and pos 3000 is
                // not.
                val freshForwardProgress = pos >= 0L && posChanged && (tracked < 0L || pos > tracked)
                // This is stricter than freshForwardProgress: it needs playback running, a
                // positive position and a prior observation, so the first sample after a reset
                // never counts.
                val livePlaybackAdvancing = isPlayingNow && pos > 0L && tracked >= 0L && pos > tracked
                if (coldStartAwaitingStable) {
                    if (livePlaybackAdvancing) {
                        coldStartForwardTicks++
                    } else if (!isPlayingNow || pos <= 0L) {
                        coldStartForwardTicks = 0
                    }
                }

                if (!posChanged) {
                    unchangedPositionTicks += 1
                    // At 500 ms per tick, 40 unchanged ticks is about 20 s of frozen position.
                    if (playbackIsLive && isPlayingNow && unchangedPositionTicks == 40) {
                        // When cache info is missing, the buffer reads as 0.0, which is under the
                        // 5 s threshold, so no freeze is reported.
                        val bufSec = w.getCacheInfo()?.durationSeconds ?: 0.0
                        // Position stalled while the player still holds at least 5s of buffer:
                        // report a live freeze. Fires once per stall (a position change resets
                        // the counter).
                        if (bufSec >= 5.0) {
                            runOnUiThread { reportLiveFreeze() }
                        }
                    }
                } else {
                    unchangedPositionTicks = 0
                }
                // This is stored after all comparisons, so the next tick measures against this
                // sample.
                lastObservedPositionMs = pos

                // The HUD receives the value from pollPositionForHud, while saving and telemetry
                // below use the raw pos.
                val hudPos = pollPositionForHud(pos)
                _currentPosition.value = hudPos
                _duration.value = dur

                // Advancing position clears stale buffering/fetch UI.
                val stuckOnLoading = _isBuffering.value || _isRebuffering.value ||
                    !_isPlaying.value || _showFetchingOverlay.value
                if (freshForwardProgress && stuckOnLoading) {
                    _isBuffering.value = false
                    _isRebuffering.value = false
                    _showRebufferSpinner.value = false
                    // Press-to-start resume holds play; don't mark playing here in that case.
                    if (!_awaitPressPlayToStart.value && isPlayingNow) _isPlaying.value = true
                    playbackReachedReady = true
                    // Only the first ready moment of a live session is stored; 0 means it has not
                    // been set.
                    if (playbackIsLive && liveFirstReadyElapsedMs == 0L) {
                        liveFirstReadyElapsedMs = SystemClock.elapsedRealtime()
                    }
                    if (_showFetchingOverlay.value) {
                        runOnUiThread { completeFetchingOverlay() }
                    }
                }
                // Ticks are only counted while position advances, so a single advancing tick
                // confirms the cold start.
                if (coldStartAwaitingStable && coldStartForwardTicks >= 1) {
                    confirmColdStartStable("position_advance")
                }
                // A nonzero session start marks a live cold start still in progress; the first
                // forward progress resets the relaunch attempt count and stops the elapsed ticker.
                if (freshForwardProgress && playbackIsLive && liveColdStartSessionStartedMs > 0L) {
                    liveRelaunchAttempt = 0
                    liveColdStartSessionStartedMs = 0L
                    stopColdStartElapsedTicker()
                    liveTele("live_session_healthy")
                }

                // Non-live streams: save to "Continue Watching" every 30 ticks (~15s).
                if (streamType != "live" && streamType != "247") {
                    progressSaveCounter++
                    if (progressSaveCounter >= 30) {
                        // The counter resets even when the save below is skipped, so the next
                        // attempt comes after another 30 ticks.
                        progressSaveCounter = 0
                        // An "xxx" stream saves with any positive position even if duration is
                        // unknown; other types need both values to be positive. For example, pos
                        // 60000 with dur 0 saves only for "xxx".
                        val xxxResume = streamType == "xxx" && pos > 0L
                        if ((dur > 0L && pos > 0L) || xxxResume) {
                            watchProgressRepository.saveProgress(
                                streamType, streamId, pos, dur, streamName, streamIcon,
                                seriesId, tmdbId, seasonNumber, episodeNumber
                            )
                            activePlaybackSessionStore.updatePosition(pos)
                        }
                    }
                }

                // Mark as watched once the playhead reaches completion (skip live).
                if (!markedAsWatched && dur > 0L) {
                    if (WatchedManager.isCompleted(pos, dur)) {
                        if (streamType != "live" && streamType != "247") {
                            // The flag is set before launching, so later ticks never start a
                            // second marker.
                            markedAsWatched = true
                            scope.launch { WatchedAutoMarker(this@pollPlaybackPosition).run() }
                        }
                    }
                }

                if (playbackIsLive) {
                    val bufSec = w.getCacheInfo()?.durationSeconds ?: 0.0
                    // The counter increases on every live tick; only every fourth tick logs.
                    liveBufferTeleCounter++
                    if (liveBufferTeleCounter % 4 == 0) { // ~2s cadence (poll is 500ms)
                        // A negative buffer duration is reported as corrupt.
                        val corrupt = bufSec < 0.0
                        val bufStr = if (corrupt) "CORRUPT(pos=$pos)" else "%.1f".format(bufSec)
                        // Drain is the previous sample minus the current one, so 6.0 then 4.5
                        // gives 1.5. It is 0.0 when there is no prior sample (stored value
                        // negative) or the reading is corrupt.
                        val drainPerSec = if (liveTeleLastBufSec >= 0.0 && !corrupt)
                            (liveTeleLastBufSec - bufSec) else 0.0
                        // Corrupt readings never replace the stored sample, so the next drain is
                        // measured against the last valid buffer.
                        if (!corrupt) liveTeleLastBufSec = bufSec
                        // The low-buffer line is suppressed while paused or while a rebuffer is
                        // already open.
                        if (bufSec in 0.0..1.5 && isPlayingNow && !liveTeleRebufferOpen) {
                            liveTele(
                                "buffer_low buf=$bufStr drain=${"%.1f".format(drainPerSec)}" +
                                    " sessAge=${liveTeleSessionAgeSec()}s rebuffers=$liveTeleRebufferCount" +
                                    " host=${liveTeleHost()} vc=1000280"
                            )
                        }
                        liveTele(
                            "buffer=$bufStr playing=$isPlayingNow waiting=$liveWarmWaiting" +
                                " rebuff=${_isRebuffering.value} drain=${"%.1f".format(drainPerSec)}" +
                                " sessAge=${liveTeleSessionAgeSec()}s rebuffers=$liveTeleRebufferCount" +
                                " offsetMs=${w.currentLiveOffsetMs()} pos=$pos host=${liveTeleHost()} vc=1000280"
                        )
                    }
                }

                // This runs on every tick where a wrapper is present and no seek is in progress,
                // for live and non-live streams alike.
                maybeEmitVodPlaybackTelemetry(w)
            }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Position poll error: ${e::class.simpleName}: ${e.message}", e)
        }
        delay(500)
    }
}

/**
 * Publishes the playback counters first, then sends failure logs tagged "live_freeze" together
 * with the current viewing context.
 */
internal fun PlayerActivity.reportLiveFreeze() {
    publishPlaybackCounters()
    streamErrorReporter.reportPlaybackFailureLogs(
        buildViewingContext(),
        "live_freeze",
    )
}
