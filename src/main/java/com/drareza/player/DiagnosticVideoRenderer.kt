package com.drareza.player

import android.content.Context
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Format
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import java.nio.ByteBuffer

/**
 * Diagnostic subclass of MediaCodecVideoRenderer. Counts input, output, render
 * and drop events and logs their rates (100ms ticks for the first 5s after the
 * first input, then 1s ticks), logs codec and format details, and forces
 * max-input-size to 0 in the codec MediaFormat.
 */
class DiagnosticVideoRenderer(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory,
    mediaCodecSelector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: VideoRendererEventListener?,
    maxDroppedFramesToNotify: Int,
) : MediaCodecVideoRenderer(
    context,
    codecAdapterFactory,
    mediaCodecSelector,
    allowedJoiningTimeMs,
    enableDecoderFallback,
    eventHandler,
    eventListener,
    maxDroppedFramesToNotify
) {
    // Set externally; supplies codec buffer counters for the rate log.
    @Volatile var censusAdapter: CensusMediaCodecAdapter? = null

    // Counters
    @Volatile private var inputCount = 0L
    @Volatile private var outputProcessedCount = 0L  // processOutputBuffer entries
    @Volatile private var renderedCount = 0L         // renderOutputBuffer entries
    @Volatile private var dropLateCount = 0L         // shouldDropOutputBuffer → true
    @Volatile private var dropToKeyCount = 0L        // shouldDropBuffersToKeyframe → true
    @Volatile private var dropToKeyBulkFrames = 0L
    @Volatile private var lastDropEarlyUs = 0L
    @Volatile private var lastRenderEarlyUs = 0L     // (releaseTimeNs - System.nanoTime()) in µs
    // Snapshots for drop-to-key rates
    @Volatile private var lastDropToKeySnap = 0L
    @Volatile private var lastDropToKeyBulkSnap = 0L
    // Number of DROP_TO_KEY stacks logged so far
    @Volatile private var dropToKeyStacksLogged = 0

    // Codec and format descriptions
    @Volatile private var diagCodecName = "?"
    @Volatile private var diagCodecAdapterClass = "?"
    @Volatile private var diagTunneling = false
    @Volatile private var diagFormat = "?"

    // Counter snapshots for per-second rate deltas
    @Volatile private var lastInputSnap = 0L
    @Volatile private var lastOutputSnap = 0L
    @Volatile private var lastRenderedSnap = 0L
    @Volatile private var lastDropLateSnap = 0L
    // census inDeq counter snapshots
    private var lastInDeqOkSnap = 0L
    private var lastInDeqNeg1Snap = 0L
    // Timestamps
    @Volatile private var lastTickMs = 0L

    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "BP_CODEC_DIAG"

        // Fine-sampling window after first input arrives: 100ms ticks for 5s,
        // then switch to 1s ticks.
        private const val FINE_WINDOW_MS  = 5_000L
        private const val FINE_TICK_MS    = 100L

        // First N DROP_TO_KEY stacks to log (Throwable stack traces).
        private const val DROP_TO_KEY_STACK_LIMIT = 8

        // Test-mode switches; MAX_INPUT_SIZE_TEST_MODE = 2 forces
        // max-input-size=0 in getMediaFormat.
        private const val HEIGHT_TEST_MODE = 0
        private const val MAX_INPUT_SIZE_TEST_MODE = 2
        // Mode 0: leave Media3's priority setting untouched.
        private const val PRIORITY_TEST_MODE = 0
    }

    private val ticker = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            // lastTickMs is 0 on the first run after a fresh start, so that run only records the
            // time. The coerce keeps dtSec above zero for the divisions in logRates.
            if (lastTickMs > 0) logRates("SEC", (now - lastTickMs).coerceAtLeast(1L))
            lastTickMs = now
            mainHandler.postDelayed(this, 1000)
        }
    }

    // Fine-window state. armFineTickerIfNeeded runs lazily on first onQueueInputBuffer.
    @Volatile private var fineArmed = false
    @Volatile private var fineStartElapsedMs = 0L

    /**
     * Posted once at construction. It is the only path to the 1s ticker when no input buffer is
     * ever queued.
     */
    init {
        // If no input has arrived after 2s, start the 1s ticker directly.
        mainHandler.postDelayed({
            // Read on the main thread. If input arrived within 2s, the fine ticker starts the 1s
            // ticker itself when its window ends.
            if (!fineArmed) {
                Log.i(TAG, "FINE_ARM_FALLBACK — no input yet, starting 1s ticks")
                mainHandler.post(ticker)
            }
        }, 2000L)
    }

    private fun armFineTickerIfNeeded() {
        if (fineArmed) return
        fineArmed = true
        fineStartElapsedMs = SystemClock.elapsedRealtime()
        // Zeroing lastTickMs makes the first fine tick take snapshots instead of logging a delta
        // over an unknown interval.
        lastTickMs = 0L
        Log.i(TAG, "FINE_ARM first_input — ${FINE_TICK_MS}ms ticks for ${FINE_WINDOW_MS}ms")
        mainHandler.post(fineTicker)
    }

    private val fineTicker = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            // Returns without rescheduling, so the fine loop stops here if the flag is false.
            if (!fineArmed) return
            // The 2s fallback may already have started the 1s ticker; only one chain may run.
            mainHandler.removeCallbacks(ticker)
            val tMs = now - fineStartElapsedMs
            if (lastTickMs > 0) logRates("FINE tMs=$tMs", (now - lastTickMs).coerceAtLeast(1L))
            else {
                // First tick: initialize snapshot, skip logging (dtMs unknown)
                lastInputSnap = inputCount
                lastOutputSnap = outputProcessedCount
                lastRenderedSnap = renderedCount
                lastDropLateSnap = dropLateCount
                lastDropToKeySnap = dropToKeyCount
                lastDropToKeyBulkSnap = dropToKeyBulkFrames
            }
            lastTickMs = now
            // With 100ms ticks over 5000ms this runs about 50 times. The 1s ticker's first run
            // then logs a SEC line over the gap since the last fine tick, because lastTickMs is
            // already set.
            if (tMs < FINE_WINDOW_MS) mainHandler.postDelayed(this, FINE_TICK_MS)
            else {
                Log.i(TAG, "FINE_WINDOW_DONE elapsedMs=$tMs — switching to 1s ticks")
                mainHandler.post(ticker)
            }
        }
    }

    private fun logRates(tag: String, dtMs: Long) {
        // Example: dtMs=100 gives dtSec=0.1, so 7 new inputs log inPerSec=70.0.
        val dtSec = dtMs / 1000.0
        val inRate = (inputCount - lastInputSnap) / dtSec
        val outRate = (outputProcessedCount - lastOutputSnap) / dtSec
        val rndRate = (renderedCount - lastRenderedSnap) / dtSec
        val dropLateRate = (dropLateCount - lastDropLateSnap) / dtSec
        // This is the delta over dtMs, not over one second; the log line divides it by dtSec.
        val droppedThisSecond = dropToKeyCount - lastDropToKeySnap
        val bulkFramesThisSecond = dropToKeyBulkFrames - lastDropToKeyBulkSnap
        // census adapter inDeq rate computation
        val ad = censusAdapter
        // With no adapter these read 0. The snapshots start at 0, so the first line after an
        // adapter is attached counts all of its earlier dequeues in one interval.
        val inDeqOkNow   = ad?.inDeqOk?.get()   ?: 0L
        val inDeqNeg1Now = ad?.inDeqNeg1?.get() ?: 0L
        val inDeqOkRate   = (inDeqOkNow   - lastInDeqOkSnap)   / dtSec
        val inDeqNeg1Rate = (inDeqNeg1Now - lastInDeqNeg1Snap) / dtSec
        // -1 marks "no adapter" and is distinct from zero held buffers.
        val outHeld = ad?.outOutstanding?.get() ?: -1
        Log.i(TAG, "$tag dtMs=$dtMs inPerSec=${"%.1f".format(inRate)} outPerSec=${"%.1f".format(outRate)} renderedPerSec=${"%.1f".format(rndRate)} dropLatePerSec=${"%.1f".format(dropLateRate)} dropToKeyEventsPerSec=${"%.1f".format(droppedThisSecond / dtSec)} dropToKeyFramesPerSec=${"%.1f".format(bulkFramesThisSecond / dtSec)} cumIn=$inputCount cumOut=$outputProcessedCount cumRend=$renderedCount cumDropLate=$dropLateCount cumDropToKey=$dropToKeyCount lastDropEarlyUs=$lastDropEarlyUs lastRenderEarlyUs=$lastRenderEarlyUs outHeld=$outHeld inDeqOkPerSec=${"%.1f".format(inDeqOkRate)} inDeqNeg1PerSec=${"%.1f".format(inDeqNeg1Rate)} codecInBufs=${ad?.codecInputBufferCount ?: -1} codecOutBufs=${ad?.codecOutputBufferCount ?: -1} codec=$diagCodecName adapterClass=$diagCodecAdapterClass")
        // Snapshots are taken after logging, so the next delta starts from the values just
        // printed.
        lastInputSnap = inputCount
        lastOutputSnap = outputProcessedCount
        lastRenderedSnap = renderedCount
        lastDropLateSnap = dropLateCount
        lastDropToKeySnap = dropToKeyCount
        lastDropToKeyBulkSnap = dropToKeyBulkFrames
        lastInDeqOkSnap = inDeqOkNow
        lastInDeqNeg1Snap = inDeqNeg1Now
    }

    /**
     * getInteger throws when the key is missing or stored with another type; -1 marks both cases
     * in the logs.
     */
    private fun safeInt(mf: MediaFormat, key: String): Int = try { mf.getInteger(key) } catch (_: Exception) { -1 }

    // Removes a key from MediaFormat's backing map via reflection.
    private fun stripKeyApi28(mf: MediaFormat, key: String) {
        try {
            // mMap is a private field of MediaFormat. On any failure the error is logged and the
            // key stays in place.
            val f = MediaFormat::class.java.getDeclaredField("mMap").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST") val map = f.get(mf) as MutableMap<String, Any?>
            map.remove(key)
        } catch (e: Exception) { Log.e(TAG, "stripKeyApi28 failed key=$key: ${e.javaClass.simpleName} ${e.message}") }
    }

    override fun getMediaFormat(
        format: Format,
        codecMimeType: String,
        codecMaxValues: MediaCodecVideoRenderer.CodecMaxValues,
        codecOperatingRate: Float,
        deviceNeedsNoPostProcessWorkaround: Boolean,
        tunnelingAudioSessionId: Int,
    ): MediaFormat {
        // The stock format is built first; the override only edits and logs it.
        val mf = super.getMediaFormat(format, codecMimeType, codecMaxValues, codecOperatingRate, deviceNeedsNoPostProcessWorkaround, tunnelingAudioSessionId)
        Log.i(TAG, "PRIORITY_TEST_MODE=$PRIORITY_TEST_MODE stock (Media3 sets priority=0)")
        // Test mode 2: force max-input-size=0.
        if (MAX_INPUT_SIZE_TEST_MODE == 2) {
            // Read before the overwrite so the log shows both the value Media3 chose and the
            // read-back after setting 0.
            val was = safeInt(mf, MediaFormat.KEY_MAX_INPUT_SIZE)
            mf.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0)
            val now = safeInt(mf, MediaFormat.KEY_MAX_INPUT_SIZE)
            val w = safeInt(mf, MediaFormat.KEY_WIDTH)
            val h = safeInt(mf, MediaFormat.KEY_HEIGHT)
            val mw = safeInt(mf, MediaFormat.KEY_MAX_WIDTH)
            val mh = safeInt(mf, MediaFormat.KEY_MAX_HEIGHT)
            Log.i(TAG, "MAX_INPUT_SIZE_TEST_F set KEY_MAX_INPUT_SIZE 0 (VLC parity) was=$was now=$now w=$w h=$h maxW=$mw maxH=$mh")
        }
        return mf
    }

    // onCodecInitialized: one-time codec init log (INFO).
    // Logs the selected codec name, adapter class, tunneling, codec init
    // duration and the MediaFormat the codec was configured with.
    override fun onCodecInitialized(
        name: String,
        configuration: MediaCodecAdapter.Configuration,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // Super runs first, before this method reads renderer state such as codecInfo.
        super.onCodecInitialized(name, configuration, initializedTimestampMs, initializationDurationMs)
        diagCodecName = name
        val info = codecInfo
        diagTunneling = info?.tunneling ?: false
        // Reflect renderer's `codec` field: superclass.superclass (MediaCodecRenderer).
        var adapterClass = "reflection_failed"
        try {
            // getDeclaredField does not search superclasses, so this hops two levels to
            // MediaCodecRenderer, where `codec` is declared. Any exception leaves
            // "reflection_failed"; a null value gives "?".
            val mrClass = DiagnosticVideoRenderer::class.java.superclass?.superclass
            val codecField = mrClass?.getDeclaredField("codec")
            codecField?.isAccessible = true
            val adapterObj = codecField?.get(this)
            adapterClass = if (adapterObj != null)
                adapterObj.javaClass.simpleName else "?"
        } catch (_: Exception) {}
        diagCodecAdapterClass = adapterClass
        // Read back values from the MediaFormat given to the codec.
        val mf = configuration.mediaFormat
        // getFloat throws when the key is absent or stored as another type, so -1 marks either
        // case.
        val frameRate = try { mf.getFloat(MediaFormat.KEY_FRAME_RATE) } catch (_: Exception) { -1f }
        val operatingRate = try { mf.getFloat(MediaFormat.KEY_OPERATING_RATE) } catch (_: Exception) { -1f }
        val configWidth = try { mf.getInteger(MediaFormat.KEY_WIDTH) } catch (_: Exception) { -1 }
        val configHeight = try { mf.getInteger(MediaFormat.KEY_HEIGHT) } catch (_: Exception) { -1 }
        Log.i(TAG, "CODEC_INIT name=$name adapterClass=$adapterClass tunneling=$diagTunneling initDurMs=$initializationDurationMs hwAccelerated=${info?.hardwareAccelerated} softwareOnly=${info?.softwareOnly}")
        Log.i(TAG, "MEDIAFORMAT_AT_CONFIGURE KEY_FRAME_RATE=$frameRate KEY_OPERATING_RATE=$operatingRate KEY_WIDTH=$configWidth KEY_HEIGHT=$configHeight fullFormat=${mf}")
    }

    // onInputFormatChanged:
    // - Dumps the Media3 Format object (width/height/fps/bitrate/codec/etc.)
    // - Returns the base class's DecoderReuseEvaluation unchanged.
    override fun onInputFormatChanged(formatHolder: FormatHolder): DecoderReuseEvaluation? {
        // Super runs first and its evaluation is returned untouched, so decoder reuse is
        // unchanged.
        val r = super.onInputFormatChanged(formatHolder)
        val f = formatHolder.format
        // The holder's format can be null; in that case nothing is updated or logged.
        if (f != null) {
            diagFormat = "${f.width}x${f.height}@${f.frameRate}fps bitrate=${f.bitrate} peak=${f.peakBitrate} codec=${f.codecs ?: "?"} interlaced=n/a"
            // logging-only — no behavior change
            Log.i(TAG, "FORMAT_CONFIGURED width=${f.width} height=${f.height} frameRate=${f.frameRate} bitrate=${f.bitrate} peakBitrate=${f.peakBitrate} codecs=${f.codecs} sampleMimeType=${f.sampleMimeType} pixelWidthHeightRatio=${f.pixelWidthHeightRatio} colorInfo=${f.colorInfo} initializationData=${f.initializationData?.size ?: 0} interlaced=n/a (Format has no interlacing field)")
        }
        return r
    }

    // Counts queued input buffers; the first one arms the fine ticker.
    override fun onQueueInputBuffer(buffer: DecoderInputBuffer) {
        super.onQueueInputBuffer(buffer)
        // Counted only after super returns normally; the first count arms the fine ticker.
        inputCount++
        armFineTickerIfNeeded()
    }

    // processOutputBuffer: counts each call; the buffer details are unused.
    override fun processOutputBuffer(
        positionUs: Long, elapsedRealtimeUs: Long, codec: MediaCodecAdapter?,
        buffer: ByteBuffer?, bufferIndex: Int, bufferFlags: Int, sampleCount: Int,
        bufferPresentationTimeUs: Long, isDecodeOnlyBuffer: Boolean, isLastBuffer: Boolean, format: Format,
    ): Boolean {
        // Counted before super, so every call is counted whatever super returns.
        outputProcessedCount++
        return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, sampleCount, bufferPresentationTimeUs, isDecodeOnlyBuffer, isLastBuffer, format)
    }

    // Counts rendered output buffers.
    override fun renderOutputBuffer(codec: MediaCodecAdapter, index: Int, presentationTimeUs: Long) {
        // Shares renderedCount with the V21 path so renderedPerSec covers both render paths.
        renderedCount++
        super.renderOutputBuffer(codec, index, presentationTimeUs)
    }

    override fun renderOutputBufferV21(codec: MediaCodecAdapter, index: Int, presentationTimeUs: Long, releaseTimeNs: Long) {
        // Microseconds until the scheduled release time.
        // Positive = render scheduled N µs in future; negative = already late
        lastRenderEarlyUs = (releaseTimeNs - System.nanoTime()) / 1000L
        renderedCount++
        super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTimeNs)
    }

    // shouldDropBuffersToKeyframe: counts drop-to-keyframe decisions.
    override fun shouldDropBuffersToKeyframe(earlyUs: Long, elapsedRealtimeUs: Long, isLastBuffer: Boolean): Boolean {
        val r = super.shouldDropBuffersToKeyframe(earlyUs, elapsedRealtimeUs, isLastBuffer)
        if (r) {
            // Counted only when super decided to drop. lastDropEarlyUs is shared with late
            // single-frame drops, so it holds whichever came last.
            dropToKeyCount++
            lastDropEarlyUs = earlyUs
            // Log stack traces for the first DROP_TO_KEY_STACK_LIMIT events only.
            val stacksLogged = dropToKeyStacksLogged
            // The logged index is the value before the increment, so lines run from #0 to #7.
            if (stacksLogged < DROP_TO_KEY_STACK_LIMIT) {
                dropToKeyStacksLogged = stacksLogged + 1
                // The Throwable is created only to capture the stack and is never thrown. Only 12
                // frames are kept to bound line length.
                val st = Throwable("dropToKey_earlyUs=$earlyUs").stackTrace
                val topFrames = st.take(12).joinToString(" <- ") { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" }
                val snap = censusAdapter?.snapshotLine() ?: "census=null"
                Log.i(TAG, "DROP_TO_KEY#$stacksLogged earlyUs=$earlyUs elapsedRealtimeUs=$elapsedRealtimeUs isLast=$isLastBuffer $snap stack=$topFrames")
            }
        }
        return r
    }

    // shouldDropOutputBuffer: single-frame late drop.
    override fun shouldDropOutputBuffer(earlyUs: Long, elapsedRealtimeUs: Long, isLastBuffer: Boolean): Boolean {
        val r = super.shouldDropOutputBuffer(earlyUs, elapsedRealtimeUs, isLastBuffer)
        if (r) {
            dropLateCount++
            lastDropEarlyUs = earlyUs
        }
        return r
    }

    fun stopDiagnostics() {
        // A null token removes every pending fine tick, 1s tick and the 2s fallback posted through
        // this handler, and nothing posted by other handlers on the main looper.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
