package app.ralravik

import androidx.compose.runtime.MutableState
import app.navigation2.GridFocusTarget
import kotlinx.coroutines.delay
import androidx.compose.foundation.lazy.LazyListState
import ralravik.SportEventSection

/**
 * Scrolls the section LazyColumn to the rail containing the restored
 * target. Runs once per entry, gated by [done].
 */
suspend fun OuterScrollJob(selection: GridFocusTarget?, done: MutableState<Boolean>, sections: MutableState<List<SportEventSection>>, loader: LazyListState) {
    if (done.value) return
    val target = selection ?: return
    val secs = sections.value
    if (secs.isEmpty()) return

    // Compute rail index from flattened section+rail list.
    var flatIndex = 0
    var found = false
    outer@ for (section in secs) {
        flatIndex++ // section header
        for (rail in section.leagues) {
            val key = combineKeys(section.sportName, rail.leagueName)
            if (key == target.categoryId) {
                found = true
                break@outer
            }
            flatIndex++ // each rail
        }
    }
    // When not found, done stays false, so a later run can still scroll.
    if (!found) flatIndex = -1
    if (flatIndex < 0) return

    delay(120)
    // Scroll failures are ignored; the job is still marked done.
    runCatching { loader.scrollToItem(flatIndex, 0) }
    delay(80)
    done.value = true
}
