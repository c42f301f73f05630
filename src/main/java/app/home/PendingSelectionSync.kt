/*
 * After 900 ms, copies the pending selection into the selected item; the sync flag and the pending
 * value are checked both before and after the wait.
 */
package app.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun pendingSelectionSync(
    pendingSelectionSync: MutableState<Boolean>,
    pendingSelection: MutableState<FocusedItem?>,
    selectedItem: MutableState<FocusedItem?>
) {
    if (!pendingSelectionSync.value) return
    if (pendingSelection.value == null) return
    delay(900L)
    if (!pendingSelectionSync.value) return
    if (pendingSelection.value == null) return
    selectedItem.value = pendingSelection.value
}
