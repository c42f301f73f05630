/*
 * Counts bytes from every transfer it is attached to as a Media3 TransferListener. It keeps a
 * process-wide running total and the elapsedRealtime moment of the latest arrival, and ignores
 * start, end and initializing callbacks. The AtomicLong and the volatile field let other threads
 * read both values while transfers update them.
 */
package com.drareza.player

import android.os.SystemClock

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

import java.util.concurrent.atomic.AtomicLong

/**
 * Global transferred-byte counter that also records when the last bytes arrived.
 */
object VodTransferMeter : TransferListener {
    private val bytes = AtomicLong()

    @Volatile
    var lastByteAtMs: Long = 0L
        private set

    fun totalBytes(): Long = bytes.get()

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int,
    ) {
        // Zero or negative counts are skipped, so they neither change the total nor refresh the
        // timestamp.
        if (bytesTransferred <= 0) return
        bytes.addAndGet(bytesTransferred.toLong())
        lastByteAtMs = SystemClock.elapsedRealtime()
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
}
