package com.drareza.player

import android.media.MediaCodec
import android.util.Log
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Delegating [MediaCodecAdapter] that counts BUFFER OWNERSHIP so we can see who is
 * stuck between the codec and us.
 *
 * This wrapper measures the ledger directly:
 *   - `outOutstanding` = dequeued-but-not-yet-released output buffers.
 *   - dequeue hit/miss (incl. -1 "no free buffer"), release count, and the codec's
 *     real input/output buffer-array sizes.
 *
 * Pure observation: no buffer is modified or dropped.
 */
class CensusMediaCodecAdapter(private val delegate: MediaCodecAdapter) : MediaCodecAdapter by delegate {

    val outDeqOk = AtomicLong(0)
    val outDeqTryAgain = AtomicLong(0)   // dequeueOutputBufferIndex == -1 (INFO_TRY_AGAIN_LATER)
    val inDeqOk = AtomicLong(0)
    val inDeqNeg1 = AtomicLong(0)        // dequeueInputBufferIndex == -1 (no free input buffer)
    val outReleased = AtomicLong(0)
    val outOutstanding = AtomicInteger(0) // dequeued - released (retention ledger)

    /**
     * Stays -1 until the first successful output dequeue probes the codec.
     */
    @Volatile var codecInputBufferCount = -1
        private set
    @Volatile var codecOutputBufferCount = -1
        private set
    @Volatile var outputFormatDump: String = "?"
        private set
    @Volatile private var buffersProbed = false

    override fun dequeueInputBufferIndex(): Int {
        val i = delegate.dequeueInputBufferIndex()
        // Every negative index is counted in inDeqNeg1, not only -1.
        if (i >= 0) inDeqOk.incrementAndGet() else inDeqNeg1.incrementAndGet()
        return i
    }

    override fun dequeueOutputBufferIndex(bufferInfo: MediaCodec.BufferInfo): Int {
        val i = delegate.dequeueOutputBufferIndex(bufferInfo)
        when {
            i >= 0 -> { outDeqOk.incrementAndGet(); outOutstanding.incrementAndGet(); probeBufferCountsOnce() }
            i == MediaCodec.INFO_TRY_AGAIN_LATER -> outDeqTryAgain.incrementAndGet()
            i == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                try {
                    outputFormatDump = delegate.outputFormat.toString()
                    Log.i(TAG, "CODEC_OUTPUT_FORMAT_CHANGED $outputFormatDump")
                } catch (e: Exception) {
                }
            }
        }
        return i
    }

    override fun releaseOutputBuffer(index: Int, render: Boolean) {
        // The delegate goes first, so a release that throws is never counted.
        delegate.releaseOutputBuffer(index, render)
        // Clamped at zero because a buffer dequeued before a flush is still released afterwards.
        // For example, 2 held, a flush resets to 0, then 2 releases arrive and the ledger stays at
        // 0 instead of reaching -2.
        outReleased.incrementAndGet(); outOutstanding.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    override fun releaseOutputBuffer(index: Int, renderTimeStampNs: Long) {
        delegate.releaseOutputBuffer(index, renderTimeStampNs)
        outReleased.incrementAndGet(); outOutstanding.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    override fun flush() {
        delegate.flush()
        // After a codec flush all pending dequeued buffers are invalidated by the codec;
        // reset the ledger so a seek flush doesn't leave a permanent false "retained".
        outOutstanding.set(0)
    }

    private fun probeBufferCountsOnce() {
        if (buffersProbed) return
        // Set before the try so a failing probe is attempted and logged once, not on every
        // dequeue.
        buffersProbed = true
        try {
            // Reads a field named "codec" on the delegate's runtime class; if it is absent or
            // inaccessible, the exception is logged below and the counts stay -1.
            val f = delegate.javaClass.getDeclaredField("codec").apply { isAccessible = true }
            val codec = f.get(delegate) as? MediaCodec ?: return
            val ib = codec.inputBuffers; val ob = codec.outputBuffers
            codecInputBufferCount = ib.size; codecOutputBufferCount = ob.size
            // Capacities of every input buffer and of the first three output buffers.
            val inCaps = ib.mapIndexed { idx, b -> "in[$idx]=${b?.capacity() ?: -1}" }.joinToString(",")
            val outCaps = ob.take(3).mapIndexed { idx, b -> "out[$idx]=${b?.capacity() ?: -1}" }.joinToString(",")
            outputFormatDump = try {
                codec.outputFormat.toString()
            } catch (e: Exception) {
                "unavailable"
            }
            Log.i(TAG, "CODEC_BUFFER_PORTS codecInBufs=$codecInputBufferCount codecOutBufs=$codecOutputBufferCount " +
                "inCaps=$inCaps outCapsSample=$outCaps outputFormat=$outputFormatDump")
        } catch (e: Exception) {
            Log.w(TAG, "CODEC_BUFFER_PORTS probe_failed=${e.javaClass.simpleName}:${e.message}")
        }
    }

    /**
     * Each counter is read separately, so the line is not one atomic snapshot. After a flush,
     * outHeld can differ from outDeqOk minus outReleased: 5 dequeued, 2 released, flush gives
     * outHeld=0, not 3.
     */
    fun snapshotLine(): String =
        "outHeld=${outOutstanding.get()} inDeqOk=${inDeqOk.get()} inDeqNeg1=${inDeqNeg1.get()} " +
            "outDeqOk=${outDeqOk.get()} outDeqTryAgain=${outDeqTryAgain.get()} " +
            "outReleased=${outReleased.get()} codecInBufs=$codecInputBufferCount codecOutBufs=$codecOutputBufferCount"

    class Factory(
        private val inner: MediaCodecAdapter.Factory,
        private val onCreated: (CensusMediaCodecAdapter) -> Unit,
    ) : MediaCodecAdapter.Factory {
        override fun createAdapter(configuration: MediaCodecAdapter.Configuration): MediaCodecAdapter {
            val adapter = CensusMediaCodecAdapter(inner.createAdapter(configuration))
            // Runs synchronously before the adapter is returned to the caller.
            onCreated(adapter)
            return adapter
        }
    }

    companion object {
        private const val TAG = "BP_CODEC_DIAG"
    }
}
