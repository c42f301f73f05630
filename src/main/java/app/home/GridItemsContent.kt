/*
 * Returns the per-index content lambda for a lazy grid, rendering each entry of a mixed List<Any>
 * as a poster card. The supported item types are VodMovie, SeriesItem and VodRailItem, and any
 * other type renders nothing. Only the cell whose index equals focusedIndex gets the
 * FocusRequester, so the caller can move focus to that one cell. Watch progress from progressMap
 * drives both the progress bar and the completed flag. Every callback receives the original item,
 * and the focus callback also receives its index.
 */
package app.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.catalog.ImageUrls
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import com.drareza.data.repository.WatchHistoryEntry as WatchProgressEntry
import app.home.renderPosterCard

/**
 * items() { } に渡す content ブロック。
 */
internal fun gridItemsContent(
    items: List<Any>,
    focusedIndex: Int?,
    focusRequester: FocusRequester,
    progressMap: Map<String, WatchProgressEntry>,
    isFavorite: (Any) -> Boolean,
    isWatched: (Any) -> Boolean,
    imageLoader: CronetImageLoader,
    onItemClick: (Any) -> Unit,
    onItemFocused: (Int, Any) -> Unit,
    onItemLongClick: (Any) -> Unit,
    onUserInteraction: () -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val modifier = if (focusedIndex != null && index == focusedIndex) Modifier.focusRequester(focusRequester) else Modifier
    when (item) {
        is VodMovie -> {
            // A null progress entry means the card gets no progress bar, and completion rests on
            // isWatched alone.
            val progress = lookupItemProgress(item, progressMap)
            // The year is shown only when the first four characters of releaseDate are all digits:
            // "2019-05-03" gives "2019", while "19" or a null date gives no year.
            renderPosterCard(
                modifier = modifier,
                posterUrl = ImageUrls.moviePosterUrl(item.tmdbId),
                title = item.name,
                imageLoader = imageLoader,
                year = item.releaseDate?.take(4)?.takeIf { it.length == 4 && it.all { c -> c.isDigit() } },
                rating = formatRating(item.rating, item.rating5Based),
                isFavorite = isFavorite(item),
                isCompleted = isItemCompleted(item, isWatched, progress),
                progress = progress?.let { VodCardProgress(it.position, it.duration) },
                onClick = { onItemClick(item) },
                onFocused = { onItemFocused(index, item) },
                onLongClick = { onItemLongClick(item) },
                onUserInteraction = onUserInteraction,
            )
        }

        is SeriesItem -> {
            // The series branch mirrors the movie branch, differing only in the poster URL builder
            // it uses.
            val progress = lookupItemProgress(item, progressMap)
            renderPosterCard(
                modifier = modifier,
                posterUrl = ImageUrls.seriesPosterUrl(item.tmdbId),
                title = item.name,
                imageLoader = imageLoader,
                year = item.releaseDate?.take(4)?.takeIf { it.length == 4 && it.all { c -> c.isDigit() } },
                rating = formatRating(item.rating, item.rating5Based),
                isFavorite = isFavorite(item),
                isCompleted = isItemCompleted(item, isWatched, progress),
                progress = progress?.let { VodCardProgress(it.position, it.duration) },
                onClick = { onItemClick(item) },
                onFocused = { onItemFocused(index, item) },
                onLongClick = { onItemLongClick(item) },
                onUserInteraction = onUserInteraction,
            )
        }

        is VodRailItem -> {
            // Rail items carry a bare id plus a type string; only "series" selects the series
            // poster, and any other value is treated as a movie.
            val posterUrl = if (item.type == "series") {
                ImageUrls.seriesPosterUrl(item.id)
            } else {
                ImageUrls.moviePosterUrl(item.id)
            }
            // Unlike movie and series cards, rail cards are given no rating argument.
            val progress = lookupItemProgress(item, progressMap)
            // レール項目には評価を表示しない
            renderPosterCard(
                modifier = modifier,
                posterUrl = posterUrl,
                title = item.title,
                imageLoader = imageLoader,
                year = item.releaseDate?.take(4)?.takeIf { it.length == 4 && it.all { c -> c.isDigit() } },
                isFavorite = isFavorite(item),
                isCompleted = isItemCompleted(item, isWatched, progress),
                progress = progress?.let { VodCardProgress(it.position, it.duration) },
                onClick = { onItemClick(item) },
                onFocused = { onItemFocused(index, item) },
                onLongClick = { onItemLongClick(item) },
                onUserInteraction = onUserInteraction,
            )
        }

        else -> {}
    }
}
