/*
 * Renders one cell of a lazy grid: the lazy list calls `invoke` with an item index, and `invoke`
 * picks a focus modifier, reads items[index] and draws either a movie card or a SeriesCard. Movie
 * mode (kind 0) accepts VodMovie and VodRailItem, while series mode (kind 1) accepts SeriesItem
 * and looks its progress up in a map. For every drawn item, a click wrapper, a focus wrapper and a
 * long-click wrapper are cached in the composer's remembered slots. Each wrapper is rebuilt only
 * when its inputs change. Items of any other type emit an empty group and draw nothing.
 */
package app.category

import app.catalog.ImageUrls
import app.home.MovieClickAction
import app.home.MovieInvokeAction
import app.home.RailItemClickAction
import app.home.RailItemInvokeAction
import app.home.SeriesClickAction
import app.home.SeriesInvokeAction
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress
import app.series.SeriesCard
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Grid item content: movies and rail items (kind 0) or series (kind 1).
 *
 * In the series variant [progressProvider] holds the click action, [onClick] the long-click action
 * and [extra] the progress map keyed by TMDB id or series id. In the movie variant [extra] holds
 * the long-click action.
 */
class ContentItemContent private constructor(
    val kind: Int,
    val items: List<Any?>,
    val focusIndex: Int,
    val focusModifier: FocusRequester,
    val focusOnFirst: Boolean,
    val fallbackFocusModifier: FocusRequester?,
    val isSelectedProvider: (Any?) -> Boolean,
    val scope: CronetImageLoader,
    val isFavoriteProvider: (Any?) -> Boolean,
    val showProgress: Boolean,
    val progressProvider: (Any?) -> Any?,
    val onSelect: (Int, Any?) -> Unit,
    val onClick: (Any?) -> Unit,
    val extra: Any?,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Movie-mode constructor. It takes the same number of parameters as the series constructor
     * below, so calls are told apart by the sixth argument: a CronetImageLoader here and a
     * progress map there. Its positional order differs from the primary constructor, with scope
     * coming before isSelectedProvider.
     */
    constructor(
        items: List<Any?>,
        focusIndex: Int,
        focusModifier: FocusRequester,
        focusOnFirst: Boolean,
        fallbackFocusModifier: FocusRequester?,
        scope: CronetImageLoader,
        isSelectedProvider: (Any?) -> Boolean,
        isFavoriteProvider: (Any?) -> Boolean,
        progressProvider: (Any?) -> Any?,
        showProgress: Boolean,
        onClick: (Any?) -> Unit,
        onSelect: (Int, Any?) -> Unit,
        onLongClick: (Any?) -> Unit,
    ) : this(
        kind = 0,
        items = items,
        focusIndex = focusIndex,
        focusModifier = focusModifier,
        focusOnFirst = focusOnFirst,
        fallbackFocusModifier = fallbackFocusModifier,
        isSelectedProvider = isSelectedProvider,
        scope = scope,
        isFavoriteProvider = isFavoriteProvider,
        showProgress = showProgress,
        progressProvider = progressProvider,
        onSelect = onSelect,
        onClick = onClick,
        extra = onLongClick,
    )

    /**
     * Series-mode constructor. The progress map is stored untyped and read back in invoke with a
     * cast to Map<*, *>. Its String keys are matched against a series' tmdbId first and its
     * seriesId second.
     */
    constructor(
        items: List<Any?>,
        focusIndex: Int,
        focusModifier: FocusRequester,
        focusOnFirst: Boolean,
        fallbackFocusModifier: FocusRequester?,
        progressMap: Map<String, ScreenNavigationEffect>,
        isSelectedProvider: (Any?) -> Boolean,
        scope: CronetImageLoader,
        isFavoriteProvider: (Any?) -> Boolean,
        showProgress: Boolean,
        onClick: (Any?) -> Any?,
        onSelect: (Int, Any?) -> Unit,
        onLongClick: (Any?) -> Unit,
    ) : this(
        kind = 1,
        items = items,
        focusIndex = focusIndex,
        focusModifier = focusModifier,
        focusOnFirst = focusOnFirst,
        fallbackFocusModifier = fallbackFocusModifier,
        isSelectedProvider = isSelectedProvider,
        scope = scope,
        isFavoriteProvider = isFavoriteProvider,
        showProgress = showProgress,
        progressProvider = onClick,
        onSelect = onSelect,
        onClick = onLongClick,
        extra = progressMap,
    )

    /**
     * The lazy list calls this for each visible index, and item is not used. The caller's change
     * bits in changed are merged with this call's own check of index before deciding whether to
     * skip.
     */
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // When bits 0x30 of changed are clear, the caller has not reported on index, so the
        // composer compares it with the stored value and adds 32 if it changed or 16 if not.
        // Example: changed = 0 and a new index give dirty = 32.
        val dirty = if ((changed and 0x30) == 0) {
            changed or (if (composer.changed(index)) 32 else 16)
        } else {
            changed
        }
        // Skipping requires dirty to have bit 16 (index unchanged) and bit 0x80 set, with bit 0x01
        // clear. When index changed, only 32 is added and 16 stays clear, so the body always
        // reruns.
        if ((dirty and 0x91) == 144 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The explicit focus target wins over the fallback, so if focusIndex is 0, item 0 gets
        // focusModifier even when focusOnFirst is true. Example: focusIndex = -1, focusOnFirst =
        // true and a non-null fallback give item 0 the fallback requester and every other item a
        // plain Modifier.
        val modifier = when {
            index == focusIndex -> {
                Modifier.focusRequester(focusModifier)
            }

            focusOnFirst && index == 0 && fallbackFocusModifier != null -> {
                Modifier.focusRequester(fallbackFocusModifier)
            }

            else -> {
                Modifier
            }
        }
        // index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val itemData = items[index]
        if (kind == 0) {
            // The long-click callback is recast from extra on every call, before the item's type
            // is checked.
            val longClick = extra as (Any?) -> Unit
            if (itemData is VodMovie) {
                // Each branch opens its own replace group with a distinct key. When an index
                // switches from a movie to a rail item, the old branch's remembered slots are
                // replaced rather than reused by the other branch.
                composer.startReplaceGroup(-1049838061)
                val imageUrl = ImageUrls.moviePosterUrl(itemData.tmdbId)
                val name = itemData.name
                val isWatched = isSelectedProvider(itemData)
                val isFavorite = isFavoriteProvider(itemData)
                val progress = progressProvider(itemData) as ScreenNavigationEffect?
                val playChanged = composer.changed(onClick) or composer.changedInstance(itemData)
                // The three rememberedValue reads take consecutive slots in this group, so their
                // order must stay play, focus, long click. Adding or reordering one would hand
                // each wrapper another's cached value. The play wrapper is rebuilt only when
                // onClick or the item instance changes.
                var onPlay = composer.rememberedValue()
                if (playChanged || onPlay === Composer.Empty) {
                    onPlay = MovieClickAction(onClick, itemData, 2)
                    composer.updateRememberedValue(onPlay)
                }
                // The focus wrapper also captures index, so it is rebuilt when dirty reports index
                // changed (bits 0x70 equal to 32). It is also rebuilt when onSelect or the item
                // changes.
                val focusChanged = composer.changed(onSelect) or ((dirty and 0x70) == 32) or
                    composer.changedInstance(itemData)
                var onFocus = composer.rememberedValue()
                if (focusChanged || onFocus === Composer.Empty) {
                    onFocus = MovieInvokeAction(onSelect, index, itemData, 1)
                    composer.updateRememberedValue(onFocus)
                }
                // Rebuilt when the long-click callback taken from extra or the item changes.
                val longClickChanged = composer.changed(longClick) or composer.changedInstance(itemData)
                var onLongClick = composer.rememberedValue()
                if (longClickChanged || onLongClick === Composer.Empty) {
                    onLongClick = MovieClickAction(longClick, itemData, 3)
                    composer.updateRememberedValue(onLongClick)
                }
                movieCard(
                    modifier = modifier,
                    imageUrl = imageUrl,
                    name = name,
                    scope = scope,
                    isWatched = isWatched,
                    isFavorite = isFavorite,
                    progress = progress,
                    showProgress = showProgress,
                    onPlay = onPlay as () -> Unit,
                    onFocus = onFocus as () -> Unit,
                    onLongClick = onLongClick as () -> Unit,
                    composer = composer,
                    changed = 0,
                    mask0 = 0,
                )
                composer.endReplaceGroup()
            } else if (itemData is VodRailItem) {
                composer.startReplaceGroup(-1049035533)
                // Only a type exactly equal to "series" gets a series poster from id. Any other
                // value, including other casings, gets a movie poster from the same id.
                val imageUrl = if (itemData.type == "series") {
                    ImageUrls.seriesPosterUrl(itemData.id)
                } else {
                    ImageUrls.moviePosterUrl(itemData.id)
                }
                val title = itemData.title
                val isWatched = isSelectedProvider(itemData)
                val isFavorite = isFavoriteProvider(itemData)
                val progress = progressProvider(itemData) as ScreenNavigationEffect?
                val playChanged = composer.changed(onClick) or composer.changedInstance(itemData)
                var onPlay = composer.rememberedValue()
                if (playChanged || onPlay === Composer.Empty) {
                    onPlay = RailItemClickAction(onClick, itemData, 2)
                    composer.updateRememberedValue(onPlay)
                }
                val focusChanged = composer.changed(onSelect) or ((dirty and 0x70) == 32) or
                    composer.changedInstance(itemData)
                var onFocus = composer.rememberedValue()
                if (focusChanged || onFocus === Composer.Empty) {
                    onFocus = RailItemInvokeAction(onSelect, index, itemData, 1)
                    composer.updateRememberedValue(onFocus)
                }
                val longClickChanged = composer.changed(longClick) or composer.changedInstance(itemData)
                var onLongClick = composer.rememberedValue()
                if (longClickChanged || onLongClick === Composer.Empty) {
                    onLongClick = RailItemClickAction(longClick, itemData, 3)
                    composer.updateRememberedValue(onLongClick)
                }
                movieCard(
                    modifier = modifier,
                    imageUrl = imageUrl,
                    name = title,
                    scope = scope,
                    isWatched = isWatched,
                    isFavorite = isFavorite,
                    progress = progress,
                    showProgress = showProgress,
                    onPlay = onPlay as () -> Unit,
                    onFocus = onFocus as () -> Unit,
                    onLongClick = onLongClick as () -> Unit,
                    composer = composer,
                    changed = 0,
                    mask0 = 0,
                )
                composer.endReplaceGroup()
            } else {
                // An item of any other type still opens and closes a group, so the slot structure
                // stays consistent while nothing is drawn.
                composer.startReplaceGroup(-1083875410)
                composer.endReplaceGroup()
            }
        } else {
            if (itemData is SeriesItem) {
                composer.startReplaceGroup(1400996187)
                val tmdbId = itemData.tmdbId
                val progressKey = tmdbId ?: ""
                val progressMap = extra as Map<*, *>
                // Progress is looked up by tmdbId first and, only when that yields null, by
                // seriesId.
                var progress = progressMap[progressKey] as ScreenNavigationEffect?
                if (progress == null) {
                    progress = progressMap[itemData.seriesId] as ScreenNavigationEffect?
                }
                // The card receives only position and duration; with no progress entry it receives
                // null.
                val favoriteProgress = progress?.let {
                    VodCardProgress(it.position, it.duration)
                }
                // A series counts as watched if it is selected by seriesId or its progress
                // fraction reaches 0.93. Example: a fraction of 0.95 marks it watched, while 0.90
                // does not unless it is selected. Missing progress counts as 0.
                val isWatched = isSelectedProvider(itemData.seriesId) ||
                    (progress?.fraction() ?: 0f) >= 0.93f
                val imageUrl = ImageUrls.seriesPosterUrl(itemData.tmdbId)
                val title = itemData.name
                val isFavorite = isFavoriteProvider(itemData.seriesId)
                // The click wrapper is keyed on progressProvider, and the long-click wrapper below
                // is keyed on onClick.
                val clickChanged = composer.changed(progressProvider) or composer.changedInstance(itemData)
                var seriesClick = composer.rememberedValue()
                if (clickChanged || seriesClick === Composer.Empty) {
                    seriesClick = SeriesClickAction(progressProvider, itemData, 2)
                    composer.updateRememberedValue(seriesClick)
                }
                val focusChanged = composer.changed(onSelect) or ((dirty and 0x70) == 32) or
                    composer.changedInstance(itemData)
                var seriesFocus = composer.rememberedValue()
                if (focusChanged || seriesFocus === Composer.Empty) {
                    seriesFocus = SeriesInvokeAction(onSelect, index, itemData, 1)
                    composer.updateRememberedValue(seriesFocus)
                }
                val longClickChanged = composer.changed(onClick) or composer.changedInstance(itemData)
                var seriesLongClick = composer.rememberedValue()
                if (longClickChanged || seriesLongClick === Composer.Empty) {
                    seriesLongClick = SeriesClickAction(onClick, itemData, 3)
                    composer.updateRememberedValue(seriesLongClick)
                }
                SeriesCard(
                    modifier = modifier,
                    imageUrl = imageUrl,
                    title = title,
                    scope = scope,
                    isFavorite = isFavorite,
                    isWatched = isWatched,
                    progress = favoriteProgress,
                    showProgress = showProgress,
                    onClick = seriesClick as () -> Unit,
                    onFocus = seriesFocus as () -> Unit,
                    onLongClick = seriesLongClick as () -> Unit,
                    composer = composer,
                    changed = 0,
                    mask0 = 0,
                )
                composer.endReplaceGroup()
            } else {
                // A non-SeriesItem in series mode draws nothing but keeps its own group.
                composer.startReplaceGroup(1370901139)
                composer.endReplaceGroup()
            }
        }
    }
}
