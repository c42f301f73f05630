/*
 * Runs a coroutine that waits FIRST_SAMPLE_MS, then repeatedly copies the current SurfaceView
 * frame into a bitmap through PixelCopy on the main looper and fingerprints it with
 * OffAirSlateFingerprint.analyze. Each successful sample goes to onSampled, and the first matching
 * one also goes to onDetected. start() cancels any earlier job before storing the new stream
 * identity, and the loop ends on a match, after MAX_ATTEMPTS samples, or when stop() cancels it.
 */
package com.drareza.player

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceView

/** Periodically samples the live SurfaceView and reports when a frame matches the off-air slate. */
internal class OffAirSlateDetector(
    private val scope: CoroutineScope,
    private val surfaceProvider: () -> SurfaceView?,
) {
    /**
     * One sample's fingerprint result, tagged with the stream identity stored by start() and a
     * 1-based attempt number.
     */
    data class Detection(
        val streamId: String,
        val streamName: String,
        val attempt: Int,
        val result: OffAirSlateFingerprint.MatchResult,
    )

    /**
     * Invoked at most once per start() run, for the first sample whose result is matched, because
     * reported is set before the call.
     */
    var onDetected: ((Detection) -> Unit)? = null

    /** Fired after every successful sample (match or no match). */
    var onSampled: ((Detection) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var job: Job? = null
    private var streamId: String = ""
    private var streamName: String = ""
    /**
     * Set on the first match; it ends the loop, skips the trailing delay and suppresses the
     * no-match log line.
     */
    private var reported = false

    val isRunning: Boolean get() = job?.isActive == true

    fun start(
        liveStreamId: String,
        liveStreamName: String,
    ) {
        // Cancels the previous loop before the fields change, because captureAndAnalyze reads
        // streamId and streamName at sample time and an old loop would otherwise tag samples with
        // the new stream.
        stop()
        this.streamId = liveStreamId
        this.streamName = liveStreamName
        reported = false
        Log.i(
            TAG,
            "detector_start streamId=$liveStreamId streamName=$liveStreamName " +
                "ref_dhash=${OffAirSlateFingerprint.formatHash(11499860474518288383uL)} " +
                "ref_phash=${OffAirSlateFingerprint.formatHash(263882774086403uL, 12)} " +
                "thresholds dhash<=24 phash<=12",
        )
        job = scope.launch {
            // With these constants, samples fall at about 8, 12, 16, 20, 24 and 28 seconds after
            // start. After a sixth non-matching sample the loop waits another 4 seconds before its
            // condition ends it.
            delay(FIRST_SAMPLE_MS)
            var attempt = 0
            while (isActive && attempt < MAX_ATTEMPTS && !reported) {
                attempt += 1
                val detection = captureAndAnalyze(attempt)
                // A null detection means the surface was missing or invalid, or the copy failed;
                // it still uses up an attempt.
                if (detection != null) {
                    logSample(detection)
                    onSampled?.invoke(detection)
                    if (detection.result.matched && !reported) {
                        reported = true
                        Log.w(
                            TAG,
                            "MATCH streamId=${detection.streamId} streamName=${detection.streamName} " +
                                "attempt=${detection.attempt} " +
                                "dhash=${OffAirSlateFingerprint.formatHash(detection.result.dhash64x36)} " +
                                "dhash_dist=${detection.result.dhashHamming} " +
                                "phash=${OffAirSlateFingerprint.formatHash(detection.result.phashCenter64x36, 12)} " +
                                "phash_dist=${detection.result.phashHamming} " +
                                "size=${detection.result.sampleWidth}x${detection.result.sampleHeight}",
                        )
                        onDetected?.invoke(detection)
                    }
                } else {
                    Log.w(TAG, "sample_failed streamId=$streamId attempt=$attempt surface_missing_or_pixelcopy_failed")
                }
                if (!reported) {
                    delay(SAMPLE_INTERVAL_MS)
                }
            }
            if (!reported) {
                Log.i(TAG, "detector_finished_no_match streamId=$streamId attempts=$attempt")
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        reported = false
    }

    private suspend fun captureAndAnalyze(attempt: Int): Detection? {
        val view = surfaceProvider() ?: return null
        if (!view.holder.surface.isValid) return null
        // Keeps createBitmap valid before layout, so a view of width 0 is sampled into a
        // 64-pixel-wide bitmap.
        val width = view.width.coerceAtLeast(64)
        val height = view.height.coerceAtLeast(64)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (!copyPixels(view, bitmap)) {
            bitmap.recycle()
            return null
        }
        // The finally block recycles the bitmap even if analyze throws.
        return try {
            Detection(
                streamId = streamId,
                streamName = streamName,
                attempt = attempt,
                result = OffAirSlateFingerprint.analyze(bitmap),
            )
        } finally {
            bitmap.recycle()
        }
    }

    private suspend fun copyPixels(view: SurfaceView, bitmap: Bitmap): Boolean {
        // The coroutine suspends on this deferred until the PixelCopy callback or the exception
        // handler completes it, with true only on PixelCopy.SUCCESS.
        val copied = CompletableDeferred<Boolean>()
        // The request is posted to the main looper, and its callback is delivered through
        // mainHandler.
        mainHandler.post {
            try {
                PixelCopy.request(view, bitmap, { result ->
                    copied.complete(result == PixelCopy.SUCCESS)
                }, mainHandler)
            } catch (e: Exception) {
                Log.e(TAG, "pixelcopy_request_failed", e)
                copied.complete(false)
            }
        }
        return copied.await()
    }

    private fun logSample(sample: Detection) {
        val result = sample.result
        Log.i(
            TAG,
            "sample streamId=${sample.streamId} attempt=${sample.attempt} " +
                "matched=${result.matched} " +
                "dhash=${OffAirSlateFingerprint.formatHash(result.dhash64x36)} dhash_dist=${result.dhashHamming} " +
                "phash=${OffAirSlateFingerprint.formatHash(result.phashCenter64x36, 12)} phash_dist=${result.phashHamming} " +
                "size=${result.sampleWidth}x${result.sampleHeight}",
        )
    }

    companion object {
        private const val TAG = "OFF_AIR_SLATE_DETECT"
        private const val FIRST_SAMPLE_MS = 8_000L
        private const val SAMPLE_INTERVAL_MS = 4_000L
        private const val MAX_ATTEMPTS = 6
    }
}
