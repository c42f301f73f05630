/*
 * Opens each request through a fresh CronetDataSource built with the engine, executor and default
 * request headers that CronetManager returns for that URL. Reads, the URI and the response headers
 * are then forwarded to that delegate. The factory holds no state. Each RoutedDataSource stores
 * its transfer listeners because its delegate only exists after open, so every delegate it builds
 * gets all listeners registered so far.
 */
package com.drareza.player

import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cronet.CronetDataSource
import com.drareza.network.CronetManager

/**
 * Opens each progressive TS URL through the Cronet engine and headers that [CronetManager] picks for that URL.
 */
@OptIn(UnstableApi::class)
class ProgressiveTsUrlRoutedDataSourceFactory(
    private val cronet: CronetManager,
) : DataSource.Factory {

    override fun createDataSource(): DataSource = RoutedDataSource(cronet)

    class RoutedDataSource(
        private val cronet: CronetManager,
    ) : DataSource {

        // Every listener is kept here and attached to each delegate built at open.
        private val pendingListeners = mutableListOf<TransferListener>()
        private var delegate: DataSource? = null
        private var openedUrl: String? = null

        // A listener added before open is only stored. One added while a delegate is live is also
        // attached to it at once.
        override fun addTransferListener(transferListener: TransferListener) {
            pendingListeners.add(transferListener)
            delegate?.addTransferListener(transferListener)
        }

        override fun open(dataSpec: DataSpec): Long {
            val url = dataSpec.uri.toString()
            val engine = cronet.getProgressiveTsEngineForUrl(url)
            val headers = cronet.getProgressivePlaybackHttpHeaders(url)
            Log.i(TAG, "progressive open host=${dataSpec.uri.host} mode=QUIC_HTTPS")
            // Connection and read timeouts are both 65 seconds. The headers are set as defaults on
            // every request this delegate makes.
            val factory = CronetDataSource.Factory(engine, cronet.getExecutor())
                .setDefaultRequestProperties(headers)
                .setConnectionTimeoutMs(65_000)
                .setReadTimeoutMs(65_000)
            val ds = factory.createDataSource()
            pendingListeners.forEach { ds.addTransferListener(it) }
            // The delegate is stored before its open runs, so a failing open still leaves it in
            // place for close to release.
            delegate = ds
            openedUrl = url
            return ds.open(dataSpec)
        }

        // Reading before open or after close throws rather than reporting end of input.
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            return delegate?.read(buffer, offset, length)
                ?: throw IllegalStateException("ProgressiveTs RoutedDataSource not open")
        }

        override fun getUri() = delegate?.uri

        override fun getResponseHeaders(): Map<String, List<String>> =
            delegate?.responseHeaders ?: emptyMap()

        override fun close() {
            try {
                delegate?.close()
            } finally {
                // Clearing in finally resets the state even when the delegate's close throws, so a
                // later read fails as not open.
                delegate = null
                openedUrl = null
            }
        }
    }

    companion object {
        private const val TAG = "ProgTsUrlRoutedDs"
    }
}
