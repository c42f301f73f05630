package app.content

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.ContentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.nio.charset.StandardCharsets

class ActorDetailViewModel(private val contentRepository: ContentRepository) : ViewModel() {
    private val _detail = MutableStateFlow<CdnPersonDetail?>(null)
    val detail: StateFlow<CdnPersonDetail?> = _detail.asStateFlow()
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()
    private val _series = MutableStateFlow<List<VodRailItem>>(emptyList())
    val series: StateFlow<List<VodRailItem>> = _series.asStateFlow()
    private val _movies = MutableStateFlow<List<VodRailItem>>(emptyList())
    val movies: StateFlow<List<VodRailItem>> = _movies.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val _error = MutableStateFlow(false)
    val error: StateFlow<Boolean> = _error.asStateFlow()
    
    private var cachedDetail: Int? = null
    
    // Ids whose cached person detail has already been force-refreshed
    private val refreshedPersonIds = LinkedHashSet<Int>()
    
    companion object {
        // Appends "(yyyy)" from the release date unless the title already carries it
        private fun VodRailItem.titleWithYear(): String {
            var t = title
            // Keeps the first four characters of the date, e.g. "Heat" with "1995-12-15" becomes
            // "Heat (1995)". Shorter dates add no year.
            val y = releaseDate?.take(4)?.takeIf { it.length == 4 }
            if (y != null && !t.contains("($y)")) t = "$t ($y)"
            return t
        }
        
        private fun String?.encodeCacheKey(): String? {
            if (this == null) return null
            // A blank URL gets no key, the same as null.
            val url = if (isBlank()) null else this
            return url?.let {
                // Flag value 10 is URL_SAFE (8) plus NO_WRAP (2), so the key has no line breaks
                // and uses '-' and '_' instead of '+' and '/'.
                val b = Base64.encodeToString(it.toByteArray(StandardCharsets.UTF_8), 10)
                "url:$b"
            }
        }
    }
    
    // A cached detail with movies but no series is treated as stale and re-fetched once per id
    private suspend fun refreshStalePersonCache(personId: String, tmdbId: Int): CdnPersonDetail? {
        var det = contentRepository.getCdnPersonDetailByUrl(personId).getOrNull()
        
        // A missing detail or a null series list counts as having no series. Movies must still be
        // non-empty.
        val cdnOnlyEmpty = (det?.series?.isEmpty() ?: true) && 
                           (det?.movies ?: emptyList()).isNotEmpty()
        
        val shouldForceRefresh = det != null && cdnOnlyEmpty && tmdbId !in refreshedPersonIds
        
        if (!shouldForceRefresh) return det
        
        // The id is recorded before the refetch, so a failed refetch is not retried for this id.
        refreshedPersonIds += tmdbId
        contentRepository.invalidateJsonCache(personId)
        
        // If the forced fetch fails, the earlier cached detail is returned.
        det = contentRepository.getCdnPersonDetailByUrl(personId, forceRefresh = true)
            .getOrNull() ?: det
        
        Log.i("ActorDetailVM", "Refreshed stale person cache for id=$tmdbId sr=${det?.series?.size ?: 0}")
        return det
    }
    
    private suspend fun searchSeriesFallback(normalizedName: String): List<SeriesItem> {
        // Asks for page 1 with 50 results. A failed search counts as no hits.
        val hits = contentRepository.searchSeries(normalizedName, 1, 50)
            .getOrNull()
            .orEmpty()
        
        if (hits.isEmpty()) return emptyList()
        
        Log.i("ActorDetailVM", "Series search fallback for '$normalizedName': ${hits.size} hits")
        
        return hits.map { s ->
            val tmdbId = s.tmdbId
            if (tmdbId != null) {
                // A non-numeric tmdbId leaves the item unchanged.
                val tm = tmdbId.toIntOrNull()
                if (tm != null) {
                    val url = "https://cdn.example/v11/77/11/c1/a5/00/e2/9b/41/d4/v1/7PqX2sNwKd/$tm.json"
                    val sid = url.encodeCacheKey() ?: s.seriesId
                    s.copy(detailUrl = url, seriesId = sid)
                } else s
            } else s
        }
    }
}
