package com.drareza.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Measures the video frame rate from the presentation timestamps (PTS) of rendered frames and
 * reports it via [onFps] once a measure window yields a stable median. A different rate is only
 * reported after it has held for [SUSTAINED_CHANGE_MS].
 *
 * Deltas outside [MIN_DELTA_US]..[MAX_DELTA_US] (pauses, seeks, stalls) are dropped before they
 * reach the sample window, and the **median** delta is used as the rate estimate so that single
 * spikes do not move it.
 */
class FrameRateSampler(
  private val onFps: (fps: Double, reason: String) -> Unit,
  /** Periodic render-quality summary (render hitches/min, rendered fps). Called about every 15s. */
  private val onHitchReport: ((hitchRenderPerMin: Double, renderFps: Double) -> Unit)? = null,
) {
  companion object {
    private const val TAG = "FrameRateSampler"

    /** Delay after the first rendered frame before the first measure window opens. */
    const val SETTLE_MS = 4_000L

    /** Minimum length of a measure window before it may be closed with enough samples. */
    const val MEASURE_WINDOW_MS = 1_500L
    /**
     * Minimum number of PTS deltas a window needs before its median is used.
     */
    const val MIN_DELTAS = 20
    /** Maximum number of deltas kept per window; the oldest is dropped beyond this. */
    private const val MAX_BUFFERED_DELTAS = 90
    /** Reject deltas longer than 100ms (pauses, seeks, stalls) — they are not frame timing. */
    private const val MAX_DELTA_US = 100_000L
    /** Reject deltas shorter than 10ms. */
    private const val MIN_DELTA_US = 10_000L
    /** Tolerance for treating two median fps values as "the same rate". */
    const val FPS_CHANGE_EPS = 0.75
    /**
     * After a window, a new median may differ from [reportedFps] as a **candidate**.
     * If later medians stay within [FPS_CHANGE_EPS] of that candidate for this long, it becomes [reportedFps].
     */
    const val SUSTAINED_CHANGE_MS = 4_000L
    private const val PACING_LOG_INTERVAL_MS = 5_000L
    /** Periodic render-quality summary (frame-pacing stutter) cadence. */
    private const val HITCH_LOG_INTERVAL_MS = 15_000L
    /** A frame interval outside this fraction of the nominal period counts as a pacing hitch. */
    private const val OUTLIER_FRACTION = 0.20
  }

  /** Player the frame metadata listener is attached to. */
  private var player: ExoPlayer? = null

  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Atomic because the frame listener reads it off the main looper.
   */
  private val released = AtomicBoolean(false)

  // Guards the delta lists, which are filled from the frame listener and read on the main looper.
  private val lock = Any()
  /**
   * Zero means no frame has been seen since attach.
   */
  private var firstFrameElapsedMs = 0L
  /**
   * Long.MIN_VALUE means no PTS baseline yet.
   */
  private var lastPtsUs = Long.MIN_VALUE
  /** Rolling bounded window for current median. */
  private val deltasUs = ArrayList<Long>(64)
  /** Release time of the previous frame, in ns. */
  private var lastReleaseNs = Long.MIN_VALUE
  /** Frame pacing instrumentation. Diffs of release times ([lastReleaseNs]);
   * kept over the same window as [deltasUs]. */
  private val releaseDeltasUs = ArrayList<Long>(64)
  /** The fps we currently report; `Double.NaN` until the first stable median. */
  private var reportedFps = Double.NaN
  /**
   * Last new window median candidate from [finishMeasureWindow], merged into [reportedFps] only
   * after it persists for [SUSTAINED_CHANGE_MS].
   */
  private var pendingChangeFps = Double.NaN
  /**
   * Zero while there is no candidate.
   */
  private var pendingChangeSinceElapsedMs = 0L
  private var measuring = false
  private var measureStartedElapsedMs = 0L
  private var lastPacingLogElapsedMs = 0L
  // Frame-pacing (render hitch) rolling counters, reset every [HITCH_LOG_INTERVAL_MS].
  private var hitchWindowStartMs = 0L
  private var hitchFrames = 0L
  private var hitchRender = 0L
  private var hitchSource = 0L
  private var hitchWorstRelUs = 0L
  private var hitchWorstPtsUs = 0L

  private val frameListener =
    VideoFrameMetadataListener { presentationTimeUs, releaseTimeNs, _, _ ->
      onFramePts(presentationTimeUs, releaseTimeNs)
    }

  /**
   * Opens a measure window: clears the sample buffers and arms the window timeout.
   */
  private fun beginMeasureWindow(reason: String) {
    // A late settle callback does not restart a window that is already running.
    if (released.get() || measuring) return
    measuring = true
    measureStartedElapsedMs = SystemClock.elapsedRealtime()
    synchronized(lock) {
      deltasUs.clear()
      releaseDeltasUs.clear()
    }
    Log.i(TAG, "measure_begin reason=$reason")
    mainHandler.removeCallbacks(measureTimeoutRunnable)
    // The timeout is 500 ms past the window length (2000 ms), so a window is closed even if too
    // few frames arrive.
    mainHandler.postDelayed(measureTimeoutRunnable, MEASURE_WINDOW_MS + 500L)
  }

  /**
   * Closes the current measure window, either when it is full or on timeout, and evaluates
   * its median frame rate.
   */
  private fun finishMeasureWindow(reason: String) {
    if (released.get() || !measuring) return
    // Cleared before evaluation so frames arriving meanwhile are not added to the closed window.
    measuring = false
    mainHandler.removeCallbacks(measureTimeoutRunnable)
    val snapshot = synchronized(lock) {
      // A window with fewer than MIN_DELTAS deltas is not evaluated.
      if (deltasUs.size < MIN_DELTAS) return@synchronized null
      ArrayList(deltasUs)
    }
    if (snapshot == null) {
      val n = synchronized(lock) { deltasUs.size }
      Log.i(TAG, "measure_insufficient reason=$reason n=$n")
      // With no rate reported yet, retry after another settle delay. Otherwise keep sampling right
      // away.
      if (reportedFps.isNaN()) {
        mainHandler.postDelayed(settleRunnable, SETTLE_MS)
      } else {
        startContinuousWatch()
      }
      return
    }

    val ptsMedianUs = median(snapshot)
    if (ptsMedianUs <= 0L) return
    val paced = logPacing(snapshot, ptsMedianUs)
    // For example, a median of 41708 µs gives about 23.976 fps, and 16683 µs gives about 59.94
    // fps.
    val fps = 1_000_000.0 / ptsMedianUs
    // An out-of-range median leaves reportedFps and any candidate as they are and just opens the
    // next window.
    if (fps < 20.0 || fps > 240.0) {
      Log.i(TAG, "measure_out_of_range fps=${String.format("%.3f", fps)} reason=$reason")
      startContinuousWatch()
      return
    }

    // Two medians count as the same rate when they differ by less than 0.75 fps. For example,
    // 23.976 and 24.0 match, but 25.0 and 23.976 (1.024 apart) do not.
    val isSameRate = !reportedFps.isNaN() && abs(fps - reportedFps) < FPS_CHANGE_EPS
    if (paced || !isSameRate) {
      Log.i(TAG, "measure_ok reason=$reason fps=${String.format("%.3f", fps)} medianUs=$ptsMedianUs n=${snapshot.size} reported=${reportedFps.fmt()}")
    }
    if (reportedFps.isNaN()) {
      reportedFps = fps
      onFps(fps, "initial")
      startContinuousWatch()
      return
    }
    if (isSameRate) {
      pendingChangeFps = Double.NaN
      pendingChangeSinceElapsedMs = 0L
      startContinuousWatch()
      return
    }
    val nowElapsed = SystemClock.elapsedRealtime()
    // There is no candidate yet, or it moved by at least FPS_CHANGE_EPS, so this median becomes
    // the candidate and the hold timer restarts.
    if (pendingChangeFps.isNaN() || abs(fps - pendingChangeFps) >= FPS_CHANGE_EPS) {
      pendingChangeFps = fps
      pendingChangeSinceElapsedMs = nowElapsed
      Log.i(TAG, "change_candidate fps=${String.format("%.3f", fps)} was=${String.format("%.3f", reportedFps)} holdMs=$SUSTAINED_CHANGE_MS")
      startContinuousWatch()
      return
    }
    // A candidate must stay within FPS_CHANGE_EPS for SUSTAINED_CHANGE_MS from when it first
    // appeared. With windows closing about every 1.5 s, one seen at t=0 is accepted at the first
    // window closing at t≥4 s.
    if (nowElapsed - pendingChangeSinceElapsedMs < SUSTAINED_CHANGE_MS) {
      startContinuousWatch()
      return
    }
    Log.i(TAG, "change_sustained fps=${String.format("%.3f", fps)} was=${String.format("%.3f", reportedFps)} heldMs=${nowElapsed - pendingChangeSinceElapsedMs}")
    reportedFps = fps
    pendingChangeFps = Double.NaN
    pendingChangeSinceElapsedMs = 0L
    onFps(fps, "sustained_change")
    // Keep sampling for further rate changes.
    startContinuousWatch()
  }

  private fun Double.fmt(): String = if (isNaN()) "na" else String.format("%.3f", this)

  /**
   * For example, 41708 µs is formatted as "41.71".
   */
  private fun fmtMs(us: Long): String = String.format("%.2f", us / 1_000.0)

  /**
   * Logs frame pacing statistics for the current measure window, at most every
   * [PACING_LOG_INTERVAL_MS]. Returns whether a log line was written.
   *
   *  - ptsMed / ptsMin / ptsMax / ptsP95 / ptsUneven — cadence of the source PTS deltas.
   *  - relMed / relMin / relMax / relP95 / relUneven / relDoubled — cadence of release times;
   *    "uneven" counts deltas more than [OUTLIER_FRACTION] off the PTS median, "doubled" those
   *    longer than 1.5 times it.
   */
  private fun logPacing(ptsSample: List<Long>, ptsMedianUs: Long): Boolean {
    val nowElapsed = SystemClock.elapsedRealtime()
    if (nowElapsed - lastPacingLogElapsedMs < PACING_LOG_INTERVAL_MS) return false
    lastPacingLogElapsedMs = nowElapsed

    val rel = synchronized(lock) {
      // Release deltas are filtered on their own, so they can fall short of MIN_DELTAS even when
      // PTS deltas do not.
      if (releaseDeltasUs.size < MIN_DELTAS) null else ArrayList(releaseDeltasUs)
    }

    val ptsSorted = ptsSample.sorted()
    val ptsUneven = ptsSample.count { abs(it - ptsMedianUs) > OUTLIER_FRACTION * ptsMedianUs }
    val sb = StringBuilder()
    sb.append("PACING ")
    sb.append("ptsMedMs=${fmtMs(ptsMedianUs)} ")
    sb.append("ptsMinMs=${fmtMs(ptsSorted.first())} ptsMaxMs=${fmtMs(ptsSorted.last())} ")
    // The P95 index stays below size because the sample has at least MIN_DELTAS entries. For
    // example, 20 samples give index 19 and 90 give index 85.
    sb.append("ptsP95Ms=${fmtMs(ptsSorted[(ptsSorted.size * 95) / 100])} ")
    sb.append("ptsUneven=$ptsUneven/${ptsSorted.size} ")

    if (rel == null) {
      sb.append("rel=na")
    } else {
      val relSorted = rel.sorted()
      val relMedianUs = median(rel)
      // Release deltas are measured against the PTS median, so these counts show how far render
      // cadence departs from source cadence.
      val relUneven = rel.count { abs(it - ptsMedianUs) > OUTLIER_FRACTION * ptsMedianUs }
      // A delta over 1.5 periods (over 62562 µs for a 41708 µs median) is a frame held for about
      // two periods.
      val relDoubled = rel.count { it > 1.5 * ptsMedianUs }
      sb.append("relMedMs=${fmtMs(relMedianUs)} ")
      sb.append("relMinMs=${fmtMs(relSorted.first())} relMaxMs=${fmtMs(relSorted.last())} ")
      sb.append("relP95Ms=${fmtMs(relSorted[(relSorted.size * 95) / 100])} ")
      sb.append("relUneven=$relUneven/${relSorted.size} relDoubled=$relDoubled")
    }

    Log.i(TAG, sb.toString())
    return true
  }

  /** Median of a sorted-on-the-fly list — robust against pause/buffering outliers. */
  private fun median(values: List<Long>): Long {
    val sorted = values.sorted()
    val mid = sorted.size / 2
    // For an even count, the two middle values are averaged with integer division, e.g. [40000,
    // 42000] gives 41000.
    return if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2 else sorted[mid]
  }

  private val settleRunnable = Runnable {
    beginMeasureWindow("settle_elapsed")
  }

  private val measureTimeoutRunnable = Runnable {
    finishMeasureWindow("measure_timeout")
  }

  private val windowFullRunnable = Runnable {
    finishMeasureWindow("window_full")
  }

  /**
   * Called for every rendered frame. Collects PTS and release-time deltas into the open
   * measure window, feeds the hitch counters, and closes the window once it has lasted
   * [MEASURE_WINDOW_MS] with at least [MIN_DELTAS] samples.
   */
  private fun onFramePts(presentationTimeUs: Long, releaseTimeNs: Long) {
    if (released.get()) return
    val nowElapsed = SystemClock.elapsedRealtime()
    var ptsDelta = -1L
    var relDelta = -1L
    // A zero value means no frame has been seen since attach. The first frame only seeds both
    // baselines and schedules the settle delay.
    if (firstFrameElapsedMs == 0L) {
      firstFrameElapsedMs = nowElapsed
      mainHandler.postDelayed(settleRunnable, SETTLE_MS)
      lastPtsUs = presentationTimeUs
      // Only seed baselines; settled windows begin in [beginMeasureWindow].
      lastReleaseNs = releaseTimeNs
      return
    }
    // Equal or backward PTS, as after a seek back, gives no delta. The baseline still moves, so
    // the next delta is measured from the new position.
    if (lastPtsUs != Long.MIN_VALUE && presentationTimeUs > lastPtsUs) {
      ptsDelta = presentationTimeUs - lastPtsUs
      // 10–100 ms keeps only intervals of roughly 10 to 100 fps.
      if (ptsDelta !in MIN_DELTA_US..MAX_DELTA_US) {
        // Drop outliers caused by pauses, seeks or stalls.
        ptsDelta = -1L
      } else {
        synchronized(lock) {
          if (measuring) {
            deltasUs.add(ptsDelta)
            // Bounded rolling window. Oldest delta is discarded when the window is full
            if (deltasUs.size > MAX_BUFFERED_DELTAS) deltasUs.removeAt(0)
          }
        }
      }
    }
    lastPtsUs = presentationTimeUs
    if (lastReleaseNs != Long.MIN_VALUE && releaseTimeNs > lastReleaseNs) {
      // Converted from ns to µs so both delta kinds share one unit and range.
      relDelta = (releaseTimeNs - lastReleaseNs) / 1_000
      if (relDelta !in MIN_DELTA_US..MAX_DELTA_US) {
        relDelta = -1L
      } else {
        synchronized(lock) {
          if (measuring) {
            releaseDeltasUs.add(relDelta)
            if (releaseDeltasUs.size > MAX_BUFFERED_DELTAS) releaseDeltasUs.removeAt(0)
          }
        }
      }
    }
    lastReleaseNs = releaseTimeNs
    // A delta of -1 marks a dropped or missing delta. trackHitches skips it but still counts the
    // frame.
    trackHitches(nowElapsed, ptsDelta, relDelta)
    if (!measuring) return

    val elapsed = nowElapsed - measureStartedElapsedMs
    val count = synchronized(lock) { deltasUs.size }
    if (elapsed >= MEASURE_WINDOW_MS && count >= MIN_DELTAS) {
      // Posted so the window is evaluated on the main looper, where the timeout and other window
      // state changes also run.
      mainHandler.removeCallbacks(windowFullRunnable)
      mainHandler.post(windowFullRunnable)
    }
  }

  /**
   * Opens the next measure window right away, so sampling continues after a result.
   */
  private fun startContinuousWatch() {
    // This reopens the window even while one is marked open, clearing samples and rearming the
    // timeout.
    if (released.get()) return
    measuring = true
    measureStartedElapsedMs = SystemClock.elapsedRealtime()
    synchronized(lock) {
      deltasUs.clear()
      releaseDeltasUs.clear()
    }
    mainHandler.removeCallbacks(measureTimeoutRunnable)
    mainHandler.postDelayed(measureTimeoutRunnable, MEASURE_WINDOW_MS + 500L)
  }

  /**
   * Render-quality instrumentation. Counts hitches against the ideal period (1e6/fps) over a
   * rolling [HITCH_LOG_INTERVAL_MS] window, for both the release clock ([relDeltaUs]) and the
   * source PTS clock ([ptsDeltaUs]):
   *
   *  - **render** — release deltas that deviate > [OUTLIER_FRACTION] from ideal.
   *  - **source** — PTS deltas that deviate the same way.
   *  - **renderedFps** — frames seen per second of wall time.
   *  - **worstRelMs / worstPtsMs** — the longest deviating interval of each kind in the window.
   */
  private fun trackHitches(nowElapsed: Long, ptsDeltaUs: Long, relDeltaUs: Long) {
    // For example, 23.976 fps gives an ideal period of 41708 µs and a tolerance of about 8342 µs.
    val idealUs = if (reportedFps.isNaN()) 0L else (1_000_000.0 / reportedFps).toLong()
    // Until a rate is reported, no frames are counted and no hitch window starts.
    if (idealUs <= 0L) return // no reference rate yet; can't call anything a hitch.
    if (hitchWindowStartMs == 0L) hitchWindowStartMs = nowElapsed
    hitchFrames++
    val tol = idealUs * OUTLIER_FRACTION
    if (relDeltaUs > 0 && abs(relDeltaUs - idealUs) > tol) {
      hitchRender++
      if (relDeltaUs > hitchWorstRelUs) hitchWorstRelUs = relDeltaUs
    }
    if (ptsDeltaUs > 0 && abs(ptsDeltaUs - idealUs) > tol) {
      hitchSource++
      if (ptsDeltaUs > hitchWorstPtsUs) hitchWorstPtsUs = ptsDeltaUs
    }
    val dur = nowElapsed - hitchWindowStartMs
    if (dur < HITCH_LOG_INTERVAL_MS) return
    // For example, 30 render hitches over 15000 ms is 120 per minute, and 360 frames over 15000 ms
    // is 24 fps.
    val hitchRenderPerMin = if (dur > 0) hitchRender * 60_000.0 / dur else 0.0
    val renderFps = if (dur > 0) hitchFrames * 1_000.0 / dur else 0.0
    Log.i(
      TAG,
      "HITCH windowSec=${String.format("%.1f", dur / 1_000.0)} frames=$hitchFrames " +
        "render=$hitchRender source=$hitchSource " +
        "renderPerMin=${String.format("%.1f", hitchRenderPerMin)} " +
        "renderedFps=${String.format("%.2f", renderFps)} " +
        "worstRelMs=${fmtMs(hitchWorstRelUs)} worstPtsMs=${fmtMs(hitchWorstPtsUs)}",
    )
    // This runs on the frame listener's thread, not necessarily the main looper.
    onHitchReport?.invoke(hitchRenderPerMin, renderFps)
    hitchWindowStartMs = nowElapsed
    hitchFrames = 0L; hitchRender = 0L; hitchSource = 0L
    hitchWorstRelUs = 0L; hitchWorstPtsUs = 0L
  }

  /** Attach to [exo] and start measuring once playback is settled. Call after the player exists. */
  fun attach(exo: ExoPlayer) {
    // release() unhooks any previous player and cancels pending runnables. released is cleared
    // only afterwards so the new session's callbacks are accepted.
    release()
    released.set(false)
    player = exo
    firstFrameElapsedMs = 0L
    lastPtsUs = Long.MIN_VALUE
    lastReleaseNs = Long.MIN_VALUE
    lastPacingLogElapsedMs = 0L
    hitchFrames = 0L; hitchRender = 0L; hitchSource = 0L
    hitchWorstRelUs = 0L; hitchWorstPtsUs = 0L; hitchWindowStartMs = 0L
    synchronized(lock) {
      deltasUs.clear()
      releaseDeltasUs.clear()
    }
    measuring = false
    measureStartedElapsedMs = 0L
    reportedFps = Double.NaN
    pendingChangeFps = Double.NaN
    pendingChangeSinceElapsedMs = 0L
    // The listener is set last, so the first frame finds the reset baselines.
    exo.setVideoFrameMetadataListener(frameListener)
    Log.i(TAG, "attached settleMs=$SETTLE_MS measureMs=$MEASURE_WINDOW_MS")
  }

  /**
   * Restarts measurement after a possible rate change: drops any pending candidate and the
   * collected samples and opens a new measure window. A new rate is still only reported once
   * it is sustained.
   */
  fun notePossibleRateChange(reason: String) {
    if (released.get()) return
    Log.i(TAG, "possible_rate_change reason=$reason — keep listening for sustained shift")
    pendingChangeFps = Double.NaN
    pendingChangeSinceElapsedMs = 0L
    synchronized(lock) {
      deltasUs.clear()
      releaseDeltasUs.clear()
    }
    // Unlike beginMeasureWindow, this restarts a window that is already open. reportedFps is kept,
    // so a new rate still has to be sustained.
    measuring = true
    measureStartedElapsedMs = SystemClock.elapsedRealtime()
    mainHandler.removeCallbacks(measureTimeoutRunnable)
    mainHandler.postDelayed(measureTimeoutRunnable, MEASURE_WINDOW_MS + 500L)
  }

  /** Detaches from the player and cancels all pending work. */
  fun release() {
    released.set(true)
    mainHandler.removeCallbacks(settleRunnable)
    mainHandler.removeCallbacks(measureTimeoutRunnable)
    // Failures while detaching are ignored so the remaining cleanup always runs.
    try {
      player?.clearVideoFrameMetadataListener(frameListener)
    } catch (_: Exception) {
    }
    player = null
    synchronized(lock) {
      deltasUs.clear()
      releaseDeltasUs.clear()
    }
  }
}
