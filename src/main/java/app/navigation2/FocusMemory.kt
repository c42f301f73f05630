/*
 * Holds process-wide navigation and focus state in one singleton and turns breadcrumb strings into
 * back-stack checks and navigation. A breadcrumb is a "|"-joined, possibly URL-encoded chain of
 * routes. It is decoded, split and trimmed, and loses any "home" entry when the chain starts at a
 * detail route. The result is then either compared with the current entry, normalised by
 * currentRoute into the same string form, or replayed with one navigate call per route. List focus
 * is saved to SharedPreferences and restored by scrolling first and requesting focus a frame
 * later, and the current player entry's arguments can be rewritten in place.
 */
package app.navigation2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.playback.ActivePlaybackSession
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.delay

object FocusMemory {
    @Volatile
    var lastFocusState: ChannelMemory? = null
    @Volatile
    var lastRouteState: FocusRoute? = null
    /**
     * This is the fallback chain that navigateBreadcrumb uses when it gets no usable raw value,
     * and that method clears it on every path.
     */
    @Volatile
    var pendingBreadcrumb: String? = null

    /**
     * The controller is held weakly, so once it has been collected, updatePlayerNavArgs does
     * nothing.
     */
    @Volatile
    var navControllerRef: WeakReference<NavController>? = null

    @JvmField
    var focusRestoreState: NavigationAction? = null

    private fun decodeBreadcrumb(raw: String?): String? {
        // If decoding throws, for example on a malformed "%" sequence, the undecoded text is used
        // unchanged. A null input stays null.
        return raw?.let { value ->
            runCatching { URLDecoder.decode(value, "UTF-8") }.getOrElse { value }
        }
    }

    private fun parseBreadcrumbs(raw: String?): List<String>? {
        if (raw == null) return null
        // For example, " home | movie_detail/42 |" becomes ["home", "movie_detail/42"]. Blank
        // pieces from doubled or trailing separators are dropped.
        return raw.split("|")
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    private fun ensureHomeBase(breadcrumbs: List<String>): List<String> {
        // The first route's query is ignored when testing for a detail base. If it is one, list
        // minus drops every "home" entry: ["movie_detail/7","home","series_detail/3"] becomes
        // ["movie_detail/7","series_detail/3"]. A chain led by "home" is returned as it is.
        if (breadcrumbs.isEmpty()) return breadcrumbs
        val base = breadcrumbs
            .first()
            .substringBefore("?")
        val isDetailBase = base.startsWith("movie_detail") || base.startsWith("series_detail") || base.startsWith("actor_detail")
        return if (isDetailBase) {
            (breadcrumbs - listOf("home"))
        } else {
            breadcrumbs
        }
    }

    fun isAtBreadcrumb(navController: NavController, rawBreadcrumbs: String?): Boolean {
        val decoded = decodeBreadcrumb(rawBreadcrumbs)
        // An empty or null chain counts as being at home, so only the "home" and "my_tv" routes
        // match.
        val breadcrumbs = ensureHomeBase(parseBreadcrumbs(decoded).orEmpty())
        if (breadcrumbs.isEmpty()) {
            val current = navController.currentBackStackEntry?.let(::currentRoute)
            return current == "home" || current == "my_tv"
        }
        val tail = breadcrumbs.last()
        // Only the last breadcrumb matters here, and its query is cut off. Tail
        // "movies?categoryId=5" gives target "movies", which matches a current
        // "movies?categoryId=9" through its base.
        val target = tail.substringBefore("?", tail)
        // This returns false when there is no current entry or its route cannot be rebuilt.
        val current = navController.currentBackStackEntry?.let(::currentRoute) ?: return false
        if (current == target) return true
        val currentBase = current.substringBefore("?", current)
        if (currentBase == target) return true
        // Matches on the part after the first "/" within the same route type. Target
        // "movie_detail/42" accepts only a current "movie_detail" base whose ID is "42".
        if (target.contains("/") &&
            currentBase.substringBefore("/", currentBase) == target.substringBefore("/", target) &&
            currentBase.substringAfter("/", "") == target.substringAfter("/", target)
        ) {
            return true
        }
        return false
    }

    fun focusPrefs(context: Context, prefix: String): SharedPreferences {
        // There is one preferences file per prefix, and it is opened from the application context.
        return context.applicationContext.getSharedPreferences(
            "${prefix}_focus_memory",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Save My TV column focus keyed by rail key + item ID.
     */
    fun saveRailFocus(
        context: Context,
        railKey: String,
        itemId: String,
        columnIndex: Int,
        columnOffset: Int
    ) {
        // A blank item ID skips the save. Otherwise the single stored record is overwritten, and
        // apply() writes it asynchronously.
        if (itemId.isBlank()) return
        // The file name is fixed here, and it equals what focusPrefs would return for the prefix
        // "my_tv".
        context.applicationContext.getSharedPreferences(
            "my_tv_focus_memory", Context.MODE_PRIVATE
        ).edit()
            .putString("rail_key", railKey)
            .putString("item_id", itemId)
            .putInt("column_index", columnIndex)
            .putInt("column_offset", columnOffset)
            .apply()
        "RECORD rail=$railKey item=$itemId col=$columnIndex/$columnOffset"
    }

    fun saveCategoryFocus(
        context: Context,
        prefix: String,
        categoryId: String,
        itemId: String,
        columnIndex: Int,
        columnOffset: Int
    ) {
        // The category ID and the item ID are both required.
        if (categoryId.isBlank() || itemId.isBlank()) return
        focusPrefs(context, prefix).edit()
            .putString("category_id", categoryId)
            .putString("item_id", itemId)
            .putInt("column_index", columnIndex)
            .putInt("column_offset", columnOffset)
            .apply()
        "${prefix}_RECORD cat=$categoryId item=$itemId col=$columnIndex/$columnOffset"
    }

    /**
     * This rebuilds a concrete route from the destination pattern and arguments, so it compares
     * with breadcrumb strings. For example, pattern "series_detail/{seriesId}" with seriesId "12"
     * yields "series_detail/12".
     */
    fun currentRoute(entry: NavBackStackEntry): String? {
        val routePattern = entry.destination.route ?: return null
        return when {
            routePattern.startsWith("search") -> {
                // The search query is URL-encoded again, but categoryId values below are inserted
                // raw.
                val query = entry.arguments?.getString("query")
                if (!query.isNullOrBlank()) {
                    "search?query=${
                        URLEncoder.encode(query, "UTF-8")
                    }"
                } else {
                    "search"
                }
            }

            routePattern.startsWith("movies") -> {
                val categoryId = entry.arguments?.getString("categoryId")
                if (!categoryId.isNullOrBlank()) {
                    "movies?categoryId=$categoryId"
                } else {
                    "movies"
                }
            }

            // "series_detail/..." also starts with "series", so it is excluded here to reach its
            // own branch.
            routePattern.startsWith("series") && !routePattern.startsWith("series_detail/") -> {
                val categoryId = entry.arguments?.getString("categoryId")
                if (!categoryId.isNullOrBlank()) {
                    "series?categoryId=$categoryId"
                } else {
                    "series"
                }
            }

            routePattern.startsWith("movie_detail/") -> {
                // A detail route without its ID argument yields null instead of a partial route.
                val itemId = entry.arguments?.getString("movieId") ?: return null
                "movie_detail/$itemId"
            }

            routePattern.startsWith("series_detail/") -> {
                val itemId = entry.arguments?.getString("seriesId") ?: return null
                "series_detail/$itemId"
            }

            else -> {
                // A known base prefix collapses to the bare base. Any other pattern is returned as
                // is, placeholders included.
                val base = listOf("livetv", "live_sport", "streams_247", "my_tv", "home")
                    .firstOrNull { routePattern.startsWith(it) }
                base ?: routePattern
            }
        }
    }

    fun navigateBreadcrumb(navController: NavController, rawBreadcrumbs: String?) {
        // Already on the target route: nothing to navigate.
        if (isAtBreadcrumb(navController, rawBreadcrumbs)) {
            if (!rawBreadcrumbs.isNullOrBlank()) {
            }
            pendingBreadcrumb = null
            return
        }
        // A non-blank decoded raw value wins. Otherwise the pending chain is used as stored,
        // without decoding.
        val sourceBreadcrumbs = rawBreadcrumbs
            ?.let(::decodeBreadcrumb)
            ?.takeIf(String::isNotBlank)
            ?: pendingBreadcrumb
        // The chain is cleared before navigating, so it cannot be replayed by a later call.
        pendingBreadcrumb = null
        val breadcrumbs = ensureHomeBase(parseBreadcrumbs(sourceBreadcrumbs).orEmpty())
        if (breadcrumbs.isEmpty()) {
            navController.navigate("home") { NumberParser(17)(this) }
            return
        }
        // The routes are navigated in order, so the last breadcrumb ends on top. Each call gets
        // its index and the whole list. For example, "home%7Cmovie_detail%2F42" navigates "home"
        // and then "movie_detail/42".
        breadcrumbs.forEachIndexed { index, route ->
            navController.navigate(route) { RailNavAction(index, breadcrumbs)(this) }
        }
    }

    suspend fun restoreFocus(
        listState: LazyListState,
        targetIndex: Int,
        focusRequester: FocusRequester,
        debugTag: String?
    ) {
        // A negative index means there is nothing to restore.
        if (targetIndex < 0) return
        try {
            listState.scrollToItem(targetIndex)
            // Let the scrolled item be composed before requesting focus.
            withFrameNanos { NumberParser(16)(it) }
            // An extra 32 ms wait follows the frame before focus is requested.
            delay(32L)
            focusRequester.requestFocus()
            debugTag?.let { "$it restoreFocus OK index=$targetIndex" }
        } catch (e: Exception) {
            debugTag?.let { "$it restoreFocus FAILED index=$targetIndex err=${e.message}" }
        }
    }

    @Composable
    fun FocusRestoreEffect(
        capturedArgumentValue: Any?,
        listState: LazyListState,
        focusRequester: FocusRequester,
        debugEnabled: Boolean,
        targetIndex: Int,
        debugTag: String?,
    ) {
        // The effect restarts only when capturedArgumentValue changes. A new targetIndex or
        // focusRequester alone does not rerun it. The debug tag is passed only when debugging is
        // enabled.
        LaunchedEffect(capturedArgumentValue) {
            restoreFocus(listState, targetIndex, focusRequester, if (debugEnabled) debugTag else null)
        }
    }

    /**
     * Updates the arguments of the current player back-stack entry in place
     * (bundle.putX) with the given playback session.
     */
    fun updatePlayerNavArgs(session: ActivePlaybackSession) {
        // Each missing piece returns silently: a collected controller, no entry, a non-player
        // route or no argument bundle.
        val controller = navControllerRef?.get() ?: return
        val entry = controller.currentBackStackEntry ?: return
        val route = entry.destination.route ?: ""
        if (!route.startsWith("player")) return
        val bundle = entry.arguments ?: return
        try {
            bundle.putString("streamType", session.streamType)
            bundle.putString("streamId", session.streamId)
            bundle.putString("streamName", session.streamName)
            // A missing seriesId is removed so the previous one does not remain. streamIcon,
            // extension and tmdbId are written only when present, so their old values otherwise
            // stay.
            session.seriesId?.let { bundle.putString("seriesId", it) }
                ?: bundle.remove("seriesId")
            session.streamIcon?.let { bundle.putString("streamIcon", it) }
            session.extension?.let { bundle.putString("extension", it) }
            session.tmdbId?.let { bundle.putString("tmdbId", it) }
            // An absent season or episode is stored as -1.
            session.seasonNumber?.let { bundle.putInt("seasonNumber", it) }
                ?: bundle.putInt("seasonNumber", -1)
            session.episodeNumber?.let { bundle.putInt("episodeNumber", it) }
                ?: bundle.putInt("episodeNumber", -1)
            // A negative start position is clamped to 0.
            bundle.putLong("startPosition", session.startPositionMs.coerceAtLeast(0L))
            bundle.remove("streamUrl")
            Log.i(
                "PlayerNavArgBridge",
                "Updated Nav player args streamId=${session.streamId} posMs=${session.startPositionMs}"
            )
        } catch (e: Exception) {
            Log.w("PlayerNavArgBridge", "Failed to update Nav player args: ${e.message}")
        }
    }
}
