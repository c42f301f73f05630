/*
 * Packs the arguments of one of several screen pieces into one two-argument function object and
 * replays them when it is invoked. A secondary constructor stores its parameters in six untyped
 * slots plus an int. invoke then casts each slot back and forwards it according to kind. Most
 * kinds re-call a composable with a Composer and the saved arguments. Kind 5 instead handles focus
 * reaching an item in a home rail: it loads more items near the rail's end and publishes the
 * focused item into shared state.
 */
package app.player.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewModelScope
import app.image.CronetImageLoader
import app.home.FocusedItem
import app.home.HomeViewModel
import app.home.LoadMoreRailCoroutine
import app.invoice.ItaliaViewModel
import app.login.showTimeExpiredScreen
import app.moviedetail.DetailScreenComponents
import app.content.MovieCard
import app.content.SeriesCard
import app.adult.tagChipList
import app.seriesdetail.SeriesDetailScreens
import app.settings2.SettingsScreen
import app.settings2.SettingsViewModel
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import java.util.regex.Pattern
import kotlinx.coroutines.launch

/**
 * Which slot a value lands in depends on the constructor that made the instance, so each branch of
 * invoke must read the slots in that constructor's order. flags holds changed bits for composable
 * kinds but the rail index for kind 5.
 */
class WrappedLambda private constructor(val kind: Int,
    val first: Any?, val second: Any?, val third: Any?,
    val fourth: Any?, val fifth: Any?, val sixth: Any?,
    val flags: Int
): Function2<Any?, Any?, Any?> {

    constructor(railIndex: Int, vm: HomeViewModel,
                railIdx: MutableState<Int>, prevRail: MutableState<Int>,
                prevIdx: MutableState<Int>, focusedId: MutableState<String?>,
                focusedItem: MutableState<FocusedItem?>)
        : this(5, vm, railIdx, prevRail, prevIdx, focusedId, focusedItem, railIndex)

    /**
     * callback goes to the third slot and focusRequester to the sixth, where kinds 0, 2, 3 and 8
     * read a callback and a FocusRequester.
     */
    constructor(first: Any?, second: Any?, callback: Function<*>, focusRequester: FocusRequester,
                fourth: Any?, fifth: Any?, changed: Int, kind: Int)
        : this(kind, first, second, callback, fourth, fifth, focusRequester, changed)

    /**
     * Stores the callbacks out of parameter order, with onDown first, requestSettingsFocus second
     * and onRight third; the final branch of invoke puts them back in order.
     */
    constructor(onRight: () -> Unit, onLeft: () -> Unit, onUp: () -> Unit,
                onDown: () -> Unit, requestSettingsFocus: () -> Unit, vm: SettingsViewModel, changed: Int)
        : this(9, onDown, requestSettingsFocus, onRight, onLeft, onUp, vm, changed)

    /**
     * rowFocus goes to the fifth slot and item0Focus to the sixth; kind 7 swaps them back for the
     * detail movie card.
     */
    constructor(m: VodMovie, imageLoader: CronetImageLoader, onItemClick: () -> Unit,
                onItemClick1: () -> Unit, item0Focus: FocusRequester, rowFocus: FocusRequester, changed: Int)
        : this(7, m, imageLoader, onItemClick, onItemClick1, rowFocus, item0Focus, changed)

    /**
     * label and value are stored swapped, and imeAction comes before onValueChange; kind 1 undoes
     * both when calling SearchField.
     */
    constructor(value: String, label: String, focusRequester: FocusRequester,
                onValueChange: Function1<*, *>, imeAction: () -> Unit, modifier: Modifier, changed: Int)
        : this(1, label, value, imeAction, onValueChange, modifier, focusRequester, changed)

    constructor(title: String, message: String, primaryLabel: String,
                secondaryLabel: String, onAction: () -> Unit, vm: ItaliaViewModel, changed: Int)
        : this(6, message, title, onAction, primaryLabel, secondaryLabel, vm, changed)

    constructor(items: List<*>, tags: List<*>, imageLoader: CronetImageLoader,
                onItemClick: Function2<*, *, *>, onTagFocus: Function1<*, *>, onTagClick: Function1<*, *>, changed: Int)
        : this(4, items, tags, imageLoader, onItemClick, onTagFocus, onTagClick, changed)

    /**
     * p1 is a Composer for every kind except 5, where it is the focused item's index and p2 is the
     * item itself. The composable kinds cast p2 to Int, never use it, and return Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val composer = p1 as Composer; p2 as Int
                // Sets the low bit of the saved changed flags and normalizes them with
                // updateChangedFlags before recomposing; each composable branch repeats this step.
                val changed = updateChangedFlags(flags or 1)
                iconButton(first as ImageVector, second as String, third as () -> Unit, sixth as FocusRequester, fourth as () -> Unit, fifth as () -> Unit, composer, changed)
                Unit
            }
            1 -> {
                val composer = p1 as Composer
                p2 as Int
                val changed = updateChangedFlags(flags or 1)
                SearchField(second as String, first as String, sixth as FocusRequester, fourth as Function1<*, *>, third as () -> Unit, fifth as Modifier, composer, changed)
                Unit
            }
            2 -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                MovieCard(first as VodMovie, second as CronetImageLoader, third as () -> Unit, sixth as FocusRequester, fourth as FocusRequester, fifth as FocusRequester, composer, changed)
                Unit
            }
            3 -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                SeriesCard(first as SeriesItem, second as CronetImageLoader, third as () -> Unit, sixth as FocusRequester, fourth as FocusRequester, fifth as FocusRequester, composer, changed)
                Unit
            }
            4 -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                tagChipList(first as List<*>, second as List<*>, third as CronetImageLoader, fourth as Function2<*, *, *>, fifth as Function1<*, *>, sixth as Function1<*, *>, composer, changed)
                Unit
            }
            5 -> {
                val itemIndex = p1 as Int
                // The rail index fixed at construction is written to both the second and third
                // slots.
                val railIndex = flags
                (second as MutableState<Any?>).value = railIndex
                val viewModel = first as HomeViewModel
                val rail = viewModel.railsState.value.getOrNull(railIndex)
                if (rail != null) {
                    // Request the next chunk when focus reaches the last two items of a rail that has more.
                    if (itemIndex >= rail.items.size - 2 && rail.hasMore) {
                        // shownRailIndexes acts as a guard. add returns false if the rail is
                        // already recorded, so focusing the last items again does not start a
                        // second load. Each branch that declines to load removes the index, so a
                        // later focus can retry.
                        if (viewModel.shownRailIndexes.add(railIndex)) {
                            // The rail is read again after taking the guard. A missing rail, one
                            // with hasMore false, or one whose currentChunk has reached
                            // totalChunks all release the guard; the last two also call
                            // resetRailItem.
                            val latestRail = viewModel.railsState.value.getOrNull(railIndex)
                            if (latestRail == null) viewModel.shownRailIndexes.remove(railIndex)
                            else if (!latestRail.hasMore) { viewModel.shownRailIndexes.remove(railIndex); viewModel.resetRailItem(railIndex) }
                            else {
                                val total = latestRail.totalChunks; val current = latestRail.currentChunk
                                if (current >= total) { viewModel.shownRailIndexes.remove(railIndex); viewModel.resetRailItem(railIndex) }
                                else {
                                    val nextChunk = current + 1
                                    // Example: currentChunk 3 gives nextChunk 4 and the suffix
                                    // "_04.json". padStart only pads to two digits, so chunk 12
                                    // gives "_12.json".
                                    val chunkSuffix = "_${nextChunk.toString().padStart(2, '0')}.json"
                                    // Swaps the trailing underscore, digits and ".json" of
                                    // chunk1Url for the new suffix, so "_01.json" becomes
                                    // "_04.json". A URL without that ending passes through
                                    // unchanged.
                                    val chunkUrl = Pattern.compile("_\\d+\\.json$")
                                        .matcher(latestRail.chunk1Url).replaceAll(chunkSuffix)
                                    viewModel.viewModelScope.launch(
                                        block = LoadMoreRailCoroutine(viewModel, chunkUrl, latestRail, railIndex, nextChunk))
                                }
                            }
                        }
                    }
                    // Prefetches the following rail whenever the focused rail exists, whether or
                    // not a load was started.
                    if (railIndex >= 0) HomeViewModel.prefetchRailChunk(viewModel, railIndex + 1)
                }
                (third as MutableState<Any?>).value = railIndex
                (fourth as MutableState<Any?>).value = itemIndex
                // Any item that is neither a movie nor a series leaves both the focused id and the
                // focused item null.
                val isMovie = p2 is VodMovie
                (fifth as MutableState<Any?>).value = if (isMovie) (p2 as VodMovie).streamId else (p2 as? SeriesItem)?.seriesId
                (sixth as MutableState<Any?>).value = when {
                    isMovie -> {
                        val movie = p2 as VodMovie
                        // take(4) keeps the leading year, so "2021-05-03" gives "2021", and a null
                        // date stays null.
                        FocusedItem(movie.streamId, movie.name, movie.landscapeImage, movie.rating, movie.rating5Based, movie.releaseDate?.take(4), movie.duration, movie.genre, movie.plot, "movie", movie.tmdbId)
                    }
                    p2 is SeriesItem -> {
                        val series = p2 as SeriesItem
                        // Uses the first backdrop path, or the cover when that list is null or
                        // empty; series carry no duration.
                        FocusedItem(series.seriesId, series.name, series.backdropPath?.firstOrNull() ?: series.cover, series.rating, series.rating5Based, series.releaseDate?.take(4), null, series.genre, series.plot, "series", series.tmdbId)
                    }
                    else -> null
                }
                Unit
            }
            6 -> {
                val composer = p1 as Composer
                p2 as Int
                val changed = updateChangedFlags(flags or 1)
                showTimeExpiredScreen(second as String, first as String, fourth as String, fifth as String, third as () -> Unit, sixth as ItaliaViewModel, composer, changed)
                Unit
            }
            7 -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                DetailScreenComponents.MovieCard(first as VodMovie, second as CronetImageLoader, third as () -> Unit, fourth as () -> Unit, sixth as FocusRequester, fifth as FocusRequester, composer, changed)
                Unit
            }
            8 -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                SeriesDetailScreens.SeasonTabRow(first as List<*>, second as Season, third as Function1<*, *>, sixth as FocusRequester, fourth as FocusRequester, fifth as FocusRequester, composer, changed)
                Unit
            }
            else -> {
                val composer = p1 as Composer; p2 as Int
                val changed = updateChangedFlags(flags or 1)
                // Restores the settings constructor's order. Any kind not matched by the branches
                // above also lands here.
                SettingsScreen(third as () -> Unit, fourth as () -> Unit, fifth as () -> Unit, first as () -> Unit, second as () -> Unit, sixth as SettingsViewModel, composer, changed)
                Unit
            }
        }
    }
}
