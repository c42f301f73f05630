/*
 * Wraps an upstream DataSource and passes each read through unchanged. Along the way it scans the
 * bytes for 188-byte TS packets, which Uf1Wire.parseTsPacket turns into markers. Packets may span
 * reads, so unaligned tail bytes are carried into the next scan. noteBurst fires onMarker for an
 * epoch after two markers in a row with it, where markers of the epoch already reported are
 * ignored. close resets the carry and burst state, but lastEpoch persists across opens.
 */
package com.drareza.player

import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import java.util.concurrent.atomic.AtomicLong

/**
 * Passes upstream bytes through and scans the TS packets in them for UF1 markers. A new epoch is
 * reported once BURST_NEED markers with that epoch have been seen.
 */
@OptIn(UnstableApi::class)
class Uf1TsSwapScanDataSource private constructor(
    private val upstream: DataSource,
    private val onMarker: (Uf1Wire.Marker) -> Unit,
) : BaseDataSource(true) {

    private var carry = ByteArray(0)
    private val lastEpoch = AtomicLong(Long.MIN_VALUE)
    private var burstEpoch = Long.MIN_VALUE
    private var burstCount = 0
    private var transferOpen = false

    private fun noteBurst(marker: Uf1Wire.Marker) {
        if (marker.epoch == lastEpoch.get()) return
        when {
            marker.epoch != burstEpoch -> {
                burstEpoch = marker.epoch
                burstCount = 1
            }
            else -> {
                burstCount += 1
                // Example: epoch 7 arrives, then 7 again. The count goes 1 then 2, which reaches
                // BURST_NEED, so 7 is recorded and reported, and any further 7s return early.
                if (burstCount >= BURST_NEED) {
                    lastEpoch.set(marker.epoch)
                    Log.i(TAG, "UF1 marker reason=${marker.reason} epoch=${marker.epoch} (pid=0x1FFE burst)")
                    // A throwing callback is only logged, so the read that triggered it still
                    // returns its bytes.
                    try {
                        onMarker.invoke(marker)
                    } catch (e: Exception) {
                        Log.w(TAG, "onMarker failed: ${e.message}")
                    }
                }
            }
        }
    }

    private fun scan(buffer: ByteArray, offset: Int, length: Int) {
        val combined = if (carry.isEmpty()) {
            buffer.copyOfRange(offset, offset + length)
        } else {
            ByteArray(carry.size + length).also {
                System.arraycopy(carry, 0, it, 0, carry.size)
                System.arraycopy(buffer, offset, it, carry.size, length)
            }
        }
        var i = 0
        // The scan resyncs byte by byte until a 0x47 sync byte starts a full packet. From a sync
        // byte it jumps a whole packet, whether or not parsing found a marker.
        while (i + TS_PACKET_BYTES <= combined.size) {
            if (combined[i].toInt() and 0xFF != 0x47) {
                i++
                continue
            }
            Uf1Wire.parseTsPacket(combined, i)?.let { noteBurst(it) }
            i += TS_PACKET_BYTES
        }
        // The leftover is always under 188 bytes and becomes the prefix of the next scan. Example:
        // 400 bytes aligned at 0 hold two packets and leave 24 carried.
        carry = if (i < combined.size) combined.copyOfRange(i, combined.size) else ByteArray(0)
    }

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val len = upstream.open(dataSpec)
        transferStarted(dataSpec)
        transferOpen = true
        return len
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val n = upstream.read(buffer, offset, length)
        // Only positive counts are scanned, so end of input leaves the carry untouched.
        if (n > 0) {
            scan(buffer, offset, n)
            bytesTransferred(n)
        }
        return n
    }

    override fun getUri(): Uri? = upstream.uri

    override fun close() {
        carry = ByteArray(0)
        burstEpoch = Long.MIN_VALUE
        burstCount = 0
        try {
            upstream.close()
        } finally {
            // transferEnded is reported only after open reached transferStarted, so a failed
            // upstream open ends no transfer.
            if (transferOpen) {
                transferOpen = false
                transferEnded()
            }
        }
    }

    companion object {
        private const val BURST_NEED = 2
        private const val TS_PACKET_BYTES = 188
        private const val TAG = "Uf1TsScan"
        fun factory(upstreamFactory: DataSource.Factory, onMarker: (Uf1Wire.Marker) -> Unit): DataSource.Factory =
            DataSource.Factory { Uf1TsSwapScanDataSource(upstreamFactory.createDataSource(), onMarker) }
    }
}
