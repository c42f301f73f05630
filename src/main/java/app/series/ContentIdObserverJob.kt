/*
 * Turns a focused series into hero details. After a short delay it rereads the focused id and
 * skips legacy slow devices and repeats of the last requested id. It then fetches the CDN series
 * detail in the view model's scope and publishes it as HeroContentInfo.
 */
package app.series

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.catalog.DeviceUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContentIdObserverJob(
    private val contentIdFlow: MutableState<FocusedSeries?>,
    private val owner: SeriesViewModel,
) {
    suspend fun run() {
        if (contentIdFlow.value == null) return
        // The value is read again after the delay, so rapid focus changes resolve to the latest
        // series, and the job stops here if focus was cleared.
        delay(100)
        val finalContentId = contentIdFlow.value?.id ?: return
        if (DeviceUtil.isLegacySlowMode(owner.context)) return
        // The key is recorded before the request starts, so a repeated id is skipped even while
        // its fetch is still running.
        if (owner.pendingKey == finalContentId) return
        owner.pendingKey = finalContentId
        // Because this is launched in viewModelScope rather than the caller's coroutine,
        // cancelling run does not cancel a fetch that has already started.
        owner.viewModelScope.launch {
            try {
                val res = owner.contentRepository.getCdnSeriesDetail(finalContentId)
                if (res.isSuccess) {
                    val d = res.getOrThrow()
                    // backdropUrl prefers backdrop over cover; year keeps the first four characters
                    // of releaseDate.
                    owner.selectedKeyState.value =
                        HeroContentInfo(
                            rating5Based = d.rating5Based,
                            id = finalContentId,
                            title = d.name,
                            plot = d.plot,
                            backdropUrl = d.backdrop ?: d.cover,
                            rating = d.rating,
                            year = d.releaseDate?.take(4),
                            genre = d.genre,
                            director = d.director,
                            cast = d.cast,
                            tmdbId = d.tmdbId,
                        )
                }
                res.exceptionOrNull()?.let { e ->
                    Log.w("SeriesViewModel", "CDN series detail failed for $finalContentId: ${e.message}")
                }
            } catch (e: Exception) {
                Log.e("SeriesViewModel", "Error loading hero content info", e)
            }
        }
    }
}
