/*
 * Wraps an upstream DataSource factory so that each source it creates registers itself in a shared
 * concurrent set while open. This lets forceCloseActive close all open sources at once.
 * TrackingDataSource adds itself on open, removes itself on close, and forwards reads, URI,
 * headers and listeners unchanged. forceCloseActive snapshots and empties the set under the set's
 * lock, then closes each entry outside it. The returned count includes only closes that did not
 * throw.
 */
package com.drareza.player.liveness

import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.util.concurrent.ConcurrentHashMap

@UnstableApi
class TrackingDataSourceFactory(
    private val upstream: DataSource.Factory,
    private val tag: String,
) : DataSource.Factory {

    /**
     * Shared by reference with every created source, and both sides also synchronize on it for
     * add, remove and snapshot.
     */
    private val active = ConcurrentHashMap.newKeySet<DataSource>()

    override fun createDataSource(): DataSource =
        TrackingDataSource(upstream.createDataSource(), active, tag)

    /** Tutup paksa semua upstream aktif; mengembalikan jumlah yang berhasil ditutup. */
    fun forceCloseActive(reason: String): Int {
        // Clearing together with the copy means a source's own close, which runs later and also
        // locks the set, finds nothing to remove.
        val snapshot = synchronized(active) {
            val copy = active.toList()
            active.clear()
            copy
        }
        var closed = 0
        for (ds in snapshot) {
            try {
                ds.close()
                closed++
            } catch (e: Exception) {
                Log.w(TAG, "forceCloseActive tag=$tag reason=$reason: ${e.message}")
            }
        }
        Log.i(TAG, "forceCloseActive tag=$tag reason=$reason closed=$closed snapshot=${snapshot.size}")
        return closed
    }

    @UnstableApi
    class TrackingDataSource(
        private val upstream: DataSource,
        private val active: MutableSet<DataSource>,
        private val tag: String,
    ) : DataSource {

        @Volatile
        private var registered: Boolean = false

        override fun open(dataSpec: DataSpec): Long {
            // registered stops a source from adding itself twice across opens; close resets it, so
            // a reopened source registers again.
            if (!registered) {
                synchronized(active) { active.add(this) }
                registered = true
            }
            return try {
                upstream.open(dataSpec)
            } catch (e: Exception) {
                // A failed open still closes the upstream and leaves the set before rethrowing, so
                // no failed source stays tracked.
                close()
                throw e
            }
        }

        override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int =
            upstream.read(buffer, offset, readLength)

        override fun getUri(): Uri? = upstream.uri

        override fun close() {
            try {
                upstream.close()
            } finally {
                // Inside finally, so the source leaves the set even when the upstream close
                // throws.
                if (registered) {
                    synchronized(active) { active.remove(this) }
                    registered = false
                }
            }
        }

        override fun addTransferListener(transferListener: TransferListener) {
            upstream.addTransferListener(transferListener)
        }

        override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders
    }

    companion object {
        private const val TAG = "TrackingDsFactory"
    }
}
