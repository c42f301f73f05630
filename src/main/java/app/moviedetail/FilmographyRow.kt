/*
 * Adds movie cards and then series cards to one lazy list, with each click and long-click handler
 * bound to its item. Focus is shared across both groups. The first card gets
 * firstItemFocusRequester: the first movie, or the first series when there are no movies. Every
 * other card uses itemFocusRequester, and all cards take upFocusRequester.
 */
package app.moviedetail

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import app.image.CronetImageLoader
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie

fun LazyListScope.filmographyRowItems(
    movies: List<VodMovie>, series: List<SeriesItem>, imageLoader: CronetImageLoader,
    onMovieClick: (VodMovie) -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    onMovieLongClick: (VodMovie, Context) -> Unit,
    context: Context, firstItemFocusRequester: FocusRequester,
    itemFocusRequester: FocusRequester, upFocusRequester: FocusRequester
) {
    // Keys must be unique across the whole list, so the "movie_" and "series_" prefixes keep a
    // movie and a series with the same id apart.
    items(movies, key = { "movie_${it.streamId}" }) { movie ->
        val onClick = remember(onMovieClick, movie) { { onMovieClick(movie) } }
        val onLongClick = remember(onMovieLongClick, movie) { { onMovieLongClick(movie, context) } }
        // A card whose movie equals the list's first entry receives firstItemFocusRequester.
        VodMovieCard(
            movie, imageLoader, onClick, onLongClick,
            if (movie == movies.first()) firstItemFocusRequester else itemFocusRequester,
            upFocusRequester
        )
    }

    itemsIndexed(series, key = { _, item -> "series_${item.seriesId}" }) { index, item ->
        val onClick = remember(onSeriesClick, item) { { onSeriesClick(item) } }
        // The first series card takes initial focus only when no movie precedes it
        val modifier = if (index == 0 && movies.isEmpty()) Modifier.focusRequester(firstItemFocusRequester) else Modifier
        SeriesItemCard(item, imageLoader, onClick, modifier, itemFocusRequester, upFocusRequester)
    }
}
