/*
 * Builds the content of one movie item in a lazy list: each call takes the movie at the given
 * index, wraps the click and play handlers in callbacks that are remembered per movie, and hands
 * them to MovieThumbnail together with the shared image loader and focus requesters. The index
 * must lie within movies, or the lookup throws.
 */
package app.moviedetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import android.content.Context
import app.browse.DeferredActionLambda
import app.content.MovieStreamCallback
import app.image.CronetImageLoader
import com.drareza.data.model.VodMovie

/**
 * Lambda content for Movies in a LazyList.
 */
class MovieItemContent(
    private val movies: List<VodMovie>,
    private val imageLoader: CronetImageLoader,
    private val onClick: Function1<Any, Unit>,
    private val onPlay: Function2<Any, Any, Unit>,
    private val context: Context,
    private val modifier: FocusRequester,
    private val trailingModifier: FocusRequester,
    private val footerModifier: FocusRequester
) {

    /**
     * Being an operator, an instance can be called like a (scope, index) item lambda. The scope
     * argument is not used in the body.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = movies[index]

        // Keyed on onClick and movie, so recompositions reuse the same callback object until
        // either of them changes.
        val clickCallback = remember(onClick, movie) {
            MovieStreamCallback(onClick, movie, 3)
        }
        // Context is a key here as well, because the lambda is built with it.
        val playCallback = remember(onPlay, movie, context) {
            DeferredActionLambda(onPlay, movie, context, 2)
        }
        
        // Every item gets the same trailing and footer requesters.
        MovieThumbnail(
            movie = movie,
            imageLoader = imageLoader,
            onClick = clickCallback,
            onPlay = playCallback,
            // Only the first item takes the focus requester.
            modifier = if (index == 0) Modifier.focusRequester(modifier) else Modifier,

            trailingModifier = trailingModifier,
            footerModifier = footerModifier
        )

    }
}
