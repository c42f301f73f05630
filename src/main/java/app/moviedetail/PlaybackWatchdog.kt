package app.moviedetail

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.drareza.data.model.MovieData
import kotlinx.coroutines.delay

/**
 * If movie data is present and [playing] is set, scrolls back to the top,
 * re-requests focus and clears [playing].
 */
class PlaybackWatchdog(
    private val session: ScrollState,
    private val playButtonRequester: FocusRequester,
    private val movieData: MutableState<MovieData?>,
    private val playing: MutableState<Boolean>
) {
    /**
     * Suspend function: if movie data is present and playing state is true,
     * sleeps 100ms, scrolls back to the top, re-requests focus on
     * [playButtonRequester], sleeps 50ms, scrolls to 0 and clears [playing].
     */
    suspend fun run() {
        val md = movieData.value
        // No-op unless movie data exists and playing is set; playing is left unchanged on this
        // path.
        if (md == null || !playing.value) {
            return
        }

        delay(100L)
        session.scrollBy(-session.value.toFloat())
        try { playButtonRequester.requestFocus() } catch (e: Exception) {}
        delay(50L)

        // A second pass to 0 after the focus request, animated this time.
        session.animateScrollTo(0)
        
        // Cleared only after both scrolls; cancellation during a delay leaves playing true.
        playing.value = false
    }
}
