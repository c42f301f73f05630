/*
 * Copies source into target after a 400 ms delay. Source is read again when writing, and a null
 * source does nothing.
 */
package app.category

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class StateSyncTask(private val source: MutableState<Content?>, private val target: MutableState<Content?>) {
    suspend fun run() {
        if (source.value != null) {
            delay(400)
            target.value = source.value
        }
    }
}
