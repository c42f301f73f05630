/*
 * Keeps an observable list of the current profile's favourites, fed from the local store and
 * edited optimistically when favourites change. syncFavorites starts one collector on an IO scope
 * that copies the store into the StateFlow, newest first. toggleFavorite edits the flow first,
 * then writes to the local store and the saves repository, and restores the flow if either call
 * throws. favoriteKey builds the matching key, and toContentId turns a category and id into a
 * playback content id. removeFavorites drops items from the flow and, in the background, sends
 * channel-type items to the repository.
 */
package favorites

import android.util.Log
import app.catalog.ContentIds
import app.playback.ContentType
import app.playback.LocalStore
import app.playback.ContentIds as PlaybackIds
import favorites.ContentType as StreamCategory
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.SavesV2Repository
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesManager(
    internal val profileManager: Lazy<ProfileManager>,
    internal val localDataStore: LocalStore,
    internal val savesV2Repository: SavesV2Repository,
) {
    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope, so later syncs and
     * resends still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Written by the sync collector, toggleFavorite and removeFavorites; each store emission
     * replaces whatever the direct edits left.
     */
    internal val _favorites = MutableStateFlow<List<FavoriteItem>>(emptyList())
    val favorites: StateFlow<List<FavoriteItem>> = _favorites.asStateFlow()

    private var syncJob: Job? = null

    /**
     * Each call replaces the previous collector. Nothing loads while there is no current profile.
     */
    fun syncFavorites() {
        syncJob?.cancel()
        syncJob = scope.launch {
            // The profile is read once when the job starts, so a later profile change needs
            // another syncFavorites call.
            val profileAccountNumber = profileManager.get().currentProfileAccountNumber ?: run {
                return@launch
            }
            // Entries whose toFavoriteItem gives null are dropped, and the rest are sorted by
            // addedAt, largest first.
            localDataStore.observeFavorites(profileAccountNumber)
                .map { list -> withContext(Dispatchers.IO) { list.mapNotNull { it.toFavoriteItem() }.sortedByDescending { it.addedAt } } }
                .collect { items -> _favorites.value = items }
        }
    }

    suspend fun toggleFavorite(
        id: String, type: StreamCategory, name: String, imageUrl: String,
        streamId: String? = null,
        tmdbId: String? = null,
    ): Boolean {
        // For a movie with id " 123 " that the resolver cannot map, the key is "123"; channel ids
        // are only trimmed.
        val favoriteKey = favoriteKey(type, id, tmdbId)
        // Stored items are matched by rebuilding their key from their own id and tmdbId, within
        // the same category.
        val existing = _favorites.value.find { it.type == type && favoriteKey(it.type, it.id, it.tmdbId) == favoriteKey }
        // Without a profile, this returns false before the flow is touched.
        val profileAccountNumber = profileManager.get().currentProfileAccountNumber ?: run {
            Log.w("FavoritesManager", "No profile account number, cannot toggle favorite")
            return false
        }

        if (existing == null) {
            val addedAt = System.currentTimeMillis()
            // For movies and series the tmdbId field holds the key itself; other categories keep
            // the tmdbId passed in.
            val newFavorite = FavoriteItem(favoriteKey, type, name, imageUrl, streamId, addedAt, if (type == StreamCategory.MOVIE || type == StreamCategory.SERIES) favoriteKey else tmdbId, null, null)
            // The new item is appended unsorted; the next store emission restores the newest-first
            // order.
            _favorites.value = _favorites.value + newFavorite

            try {
                localDataStore.writeFavourite(
                    profileAccountNumber,
                    type.toContentType(),
                    toContentId(type, favoriteKey, favoriteKey),
                    addedAt,
                    name,
                )
                savesV2Repository.addFavorite(type, toContentId(type, favoriteKey, favoriteKey), name, imageUrl, favoriteKey)
                // True means the item is now a favourite.
                return true
            } catch (e: Exception) {
                Log.e("FavoritesManager", "Failed to add favorite locally", e)
                // This runs whether the local write or the repository call threw.
                _favorites.value = _favorites.value.filter { it != newFavorite }
                return false
            }
        } else {
            _favorites.value = _favorites.value.filter { it != existing }

            try {
                val contentId = toContentId(type, favoriteKey, favoriteKey)
                localDataStore.removeFavourite(profileAccountNumber, type.toContentType(), contentId)
                savesV2Repository.removeFavorite(type, toContentId(type, favoriteKey, favoriteKey), favoriteKey)
                // A removal that completes returns false, meaning the item is no longer a
                // favourite.
                return false
            } catch (e: Exception) {
                Log.e("FavoritesManager", "Failed to remove favorite locally", e)
                _favorites.value = _favorites.value + existing
                return false
            }
        }
    }

    suspend fun resendChannelFavourite(type: StreamCategory, id: String, name: String, imageUrl: String?) {
        // Only channel categories are sent; movies and series return without any call.
        if (type != StreamCategory.LIVE_TV && type != StreamCategory.SPORT && type != StreamCategory.STREAM_247) return
        try {
            val cId = toContentId(type, id, id)
            savesV2Repository.addFavorite(type, cId, name, imageUrl, null)
        } catch (e: Exception) {
            Log.e("FavoritesManager", "resendChannelFavouriteToServer failed id=$id type=$type", e)
        }
    }

    /**
     * The key is built with a null tmdbId, so a movie or series matches only if the resolver gives
     * the same key from the id alone.
     */
    fun isFavorite(id: String, type: StreamCategory): Boolean { val key = favoriteKey(type, id, null); return _favorites.value.any { it.type == type && favoriteKey(it.type, it.id, it.tmdbId) == key } }

    fun removeFavorites(gone: List<FavoriteItem>) {
        if (gone.isEmpty()) return
        // Items are matched by category and raw id, not by the normalized key.
        val toDeleteKeys = gone.map { it.type to it.id }.toSet()
        _favorites.value = _favorites.value.filterNot { (it.type to it.id) in toDeleteKeys }
        scope.launch {
            gone.forEach { item -> resendChannelFavourite(item.type, item.id, item.name, item.imageUrl) }
        }
    }

    companion object {
        // Movies and series are keyed by their resolved catalog id, everything else by the trimmed id.
        private fun favoriteKey(type: StreamCategory, id: String, tmdbId: String?): String {
            return when (type) {
                StreamCategory.MOVIE, StreamCategory.SERIES -> {
                    // If the resolver returns null, the trimmed id is used.
                    ContentIds.resolveContentId(if (type == StreamCategory.MOVIE) "movie" else "series", id, tmdbId, null, null)
                        ?: id.trim()
                }
                else -> id.trim()
            }
        }

        internal fun StreamCategory.toContentType(): ContentType = when (this) {
            StreamCategory.LIVE_TV -> ContentType.LINEAR
            StreamCategory.MOVIE -> ContentType.VOD_MOVIE
            StreamCategory.SERIES -> ContentType.VOD_TV
            StreamCategory.SPORT -> ContentType.FAST_SPORT
            StreamCategory.STREAM_247 -> ContentType.FAST_TV
        }

        fun toContentId(type: StreamCategory, id: String, tmdbId: String?): String {
            return when (type) {
                StreamCategory.LIVE_TV,
                StreamCategory.SPORT,
                StreamCategory.STREAM_247 -> PlaybackIds.forContentId(type.toContentType(), focusedShortId = id)
                StreamCategory.MOVIE,
                StreamCategory.SERIES -> {
                    val canonical = ContentIds.resolveContentId(
                        if (type == StreamCategory.MOVIE) "movie" else "series",
                        id,
                        tmdbId,
                        null,
                        null,
                    )
                    // Uses the resolved catalog id, or the untrimmed id when the resolver returns
                    // null.
                    PlaybackIds.forContentId(type.toContentType(), catalogUid = canonical ?: id)
                }
            }
        }
    }
}
