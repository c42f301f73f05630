package app.ralravik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import ralravik.SportEventItem

/**
 * When a category item is selected, waits 400 ms then copies the
 * current category selection to the section selection.
 */
suspend fun SyncSelectionJob(source: MutableState<SportEventItem?>, target: MutableState<SportEventItem?>) {
    source.value?.let {
        delay(400)
        // Source is read again after the delay, so a newer value, even null, is copied.
        target.value = source.value
    }
}
