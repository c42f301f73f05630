/*
 * Adds one VodMovieCard per movie to a lazy list. Every card shares focusRequester, or
 * fallbackFocusRequester when that is null, plus upFocusRequester.
 */
package app.moviedetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader
import com.drareza.data.model.VodMovie

fun LazyListScope.vodMovieItems(
    movies: List<VodMovie>, imageLoader: CronetImageLoader,
    onMovieClick: (VodMovie) -> Unit, onMovieLongClick: (VodMovie) -> Unit,
    focusRequester: FocusRequester?, fallbackFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester
) {
    // Without a key, items are tracked by position. Including the movie in the remember keys
    // rebuilds the handlers when a different movie lands at an index.
    items(movies) { movie ->
        val onClick = remember(onMovieClick, movie) { { onMovieClick(movie) } }
        // Here the long-click handler receives only the movie, with no Context.
        val onLongClick = remember(onMovieLongClick, movie) { { onMovieLongClick(movie) } }
        VodMovieCard(
            movie, imageLoader, onClick, onLongClick,
            focusRequester ?: fallbackFocusRequester, upFocusRequester
        )
    }
}
