/*
 * Requests the CDN series detail for a SeriesItem, using tmdbId or else seriesId, and discards the
 * result. Other item types and errors are ignored.
 */
package app.series

import android.util.Log
import com.drareza.data.model.SeriesItem

private suspend fun prefetchSeriesCdn(item: Any) {
    try {
        if (item is SeriesItem) {
            val tmdbId = item.tmdbId ?: item.seriesId
            contentRepository.getCdnSeriesDetail(tmdbId)
            Log.i("SeriesViewModel", "📦 Prefetched from CDN: ${item.name}")
        }
    } catch (e: Exception) {
        // Prefetching is best-effort; failures are ignored
    }
}
