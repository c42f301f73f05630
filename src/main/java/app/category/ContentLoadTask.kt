/*
 * Debounces a content selection. After a 100 ms wait it reads the selected Content again, and
 * unless DeviceUtil says to skip loading on this device, it starts a ContentDetailsTask in the
 * view model's scope.
 */
package app.category

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.catalog.DeviceUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContentLoadTask(private val valueState: MutableState<Content?>, private val store: MoviesViewModel) {
    suspend fun run() {
        // Returns at once when nothing is selected, so no delay is spent.
        if (valueState.value == null) return
        delay(100)
        // The value is read again after the delay; it may have changed meanwhile.
        val content = valueState.value ?: return
        mapOf(Pair("id", content.id), Pair("tmdbId", content.tmdbId), Pair("type", content.type))
        if (!DeviceUtil.shouldSkipContentLoad(store.context)) {
            mapOf(Pair("contentId", content.id), Pair("contentType", content.type))
            // lastContentId stops the same item from loading twice: selecting id 5 twice in a row
            // launches only one details load.
            if (store.lastContentId != content.id) {
                store.lastContentId = content.id
                store.viewModelScope.launch { ContentDetailsTask(store, content.id).run() }
            }
        }
    }
}
