/*
 * Holds the state of a person screen as read-only StateFlows (the person, their series, their
 * movies and three loading flags) backed by internal mutable flows that code in this package can
 * write. loadPerson launches a PersonDetailLoader in viewModelScope at most once per id in a row.
 * The helpers it can reach fetch a person's detail through the repository and search series by
 * name. Companion extensions format titles and build cache keys.
 */
package app.content

import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import androidx.lifecycle.viewModelScope
import app.catalog.ImageUrls
import kotlinx.coroutines.launch
import com.drareza.data.repository.ContentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.nio.charset.StandardCharsets

class ActorDetailViewModel(private val contentRepository: ContentRepository) : ViewModel() {
    /**
     * Starts null, meaning no person state has been set yet; the public flow below is a read-only
     * view of it.
     */
    internal val _uiState = MutableStateFlow<PersonUiState?>(null)
    val uiState: StateFlow<PersonUiState?> = _uiState.asStateFlow()
    internal val _series = MutableStateFlow<List<SeriesItem>>(emptyList())
    val series: StateFlow<List<SeriesItem>> = _series.asStateFlow()
    internal val _movies = MutableStateFlow<List<VodMovie>>(emptyList())
    val movies: StateFlow<List<VodMovie>> = _movies.asStateFlow()
    internal val _loadingDetails = MutableStateFlow(false)
    val loadingDetails: StateFlow<Boolean> = _loadingDetails.asStateFlow()
    internal val _loadingSeries = MutableStateFlow(false)
    val loadingSeries: StateFlow<Boolean> = _loadingSeries.asStateFlow()
    internal val _loadingMovies = MutableStateFlow(false)
    val loadingMovies: StateFlow<Boolean> = _loadingMovies.asStateFlow()
    
    /**
     * Holds the last requested person id, not a detail object; loadPerson compares against it to
     * skip repeats.
     */
    internal var cachedDetail: Int? = null
    
    // Ids whose cached person detail has already been force-refreshed
    private val refreshedPersonIds = LinkedHashSet<Int>()

    /**
     * Loads the person once per id (SeriesRefreshCoroutine): the id is recorded before the load
     * starts, so a repeated call with the same id does nothing.
     */
    fun loadPerson(personId: Int, personName: String) {
        // Only the most recent id is kept. Loading A, then B, then A again reloads A.
        if (cachedDetail == personId) return
        cachedDetail = personId
        // The loader is invoked with the launched coroutine's scope, so its work is cancelled when
        // viewModelScope is cleared with the ViewModel.
        viewModelScope.launch { PersonDetailLoader(this@ActorDetailViewModel, personId, personName)(this) }
    }

    /**
     * The url is the key for both the repository lookup and the cache invalidation; personId gates
     * the single forced refresh.
     */
    internal suspend fun fetchPersonDetail(url: String, personId: Int): CdnPersonDetail? =
        refreshStalePersonCache(url, personId)

    /**
     * Trims before searching, so "  Tom Hanks " is searched as "Tom Hanks".
     */
    internal suspend fun searchSeries(name: String): List<SeriesItem> =
        searchSeriesFallback(name.trim())

    // A rail item's own title; blank gives null so the caller shows the id.
    internal fun titleFromDetails(item: VodRailItem): String? = item.title.takeIf { it.isNotBlank() }?.let { item.titleWithYear() }

    /**
     * Only the exact type "series" picks the series poster; any other value, including an unknown
     * one, gets the movie poster.
     */
    internal fun coverUrl(item: VodRailItem): String? =
        if (item.type == "series") ImageUrls.seriesPosterUrl(item.id) else ImageUrls.moviePosterUrl(item.id)
    
    companion object {
        // Appends "(yyyy)" from the release date unless the title already carries it
        private fun VodRailItem.titleWithYear(): String {
            // Example: title "Dune" with releaseDate "2021-10-22" gives "Dune (2021)". A title
            // already holding "(2021)" is unchanged, and a date shorter than four characters adds
            // nothing.
            var t = title
            val y = releaseDate?.take(4)?.takeIf { it.length == 4 }
            if (y != null && !t.contains("($y)")) t = "$t ($y)"
            return t
        }
        
        // Null and blank input both give null. Otherwise the result is "url:" plus Base64 of the
        // UTF-8 bytes, where flag 10 is Android's URL_SAFE (8) plus NO_WRAP (2).
        private fun String?.encodeCacheKey(): String? {
            if (this == null) return null
            val url = if (isBlank()) null else this
            return url?.let {
                val b = Base64.encodeToString(it.toByteArray(StandardCharsets.UTF_8), 10)
                "url:$b"
            }
        }
    }
    
    // A cached detail with movies but no series is treated as stale and re-fetched once per id
    private suspend fun refreshStalePersonCache(personId: String, tmdbId: Int): CdnPersonDetail? {
        // A failed lookup becomes null, and a null detail is returned as is without a refresh.
        var det = contentRepository.getCdnPersonDetailByUrl(personId).getOrNull()
        
        // A missing series list counts as empty, but a missing movie list does not count as
        // non-empty.
        val cdnOnlyEmpty = (det?.series?.isEmpty() ?: true) && 
                           (det?.movies ?: emptyList()).isNotEmpty()
        
        val shouldForceRefresh = det != null && cdnOnlyEmpty && tmdbId !in refreshedPersonIds
        
        if (!shouldForceRefresh) return det
        
        // The id is recorded before the forced fetch, so a failing refresh is not tried again for
        // that id.
        refreshedPersonIds += tmdbId
        contentRepository.invalidateJsonCache(personId)
        
        // If the forced fetch fails, the first detail is returned instead of null.
        det = contentRepository.getCdnPersonDetailByUrl(personId, forceRefresh = true)
            .getOrNull() ?: det
        
        Log.i("ActorDetailVM", "Refreshed stale person cache for id=$tmdbId sr=${det?.series?.size ?: 0}")
        return det
    }
    
    private suspend fun searchSeriesFallback(normalizedName: String): List<SeriesItem> {
        // A failed search is treated like zero hits.
        val hits = contentRepository.searchSeries(normalizedName, 1, 50)
            .getOrNull()
            .orEmpty()
        
        if (hits.isEmpty()) return emptyList()
        
        Log.i("ActorDetailVM", "Series search fallback for '$normalizedName': ${hits.size} hits")
        
        return hits.map { it.toSeriesItem() }.map { s ->
            val tmdbId = s.tmdbId
            // Only hits whose tmdbId parses as an Int get a built details URL, and a seriesId
            // keyed from it. An id like "tt123" leaves the item unchanged.
            if (tmdbId != null) {
                val tm = tmdbId.toIntOrNull()
                if (tm != null) {
                    val url = "https://cdn.example/v11/77/11/c1/a5/00/e2/9b/41/d4/v1/7PqX2sNwKd/$tm.json"
                    // Because the URL is never blank here, the fallback to the old seriesId is not
                    // reached.
                    val sid = url.encodeCacheKey() ?: s.seriesId
                    s.copy(detailsUrl = url, seriesId = sid)
                } else s
            } else s
        }
    }
}
