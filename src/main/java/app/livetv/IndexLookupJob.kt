/*
 * Writes the stream's index among items into indexState, 0 when absent; skipped entirely when
 * count is not positive.
 */
package app.livetv

import androidx.compose.runtime.MutableState

internal class IndexLookupJob(
    private val count: Int,
    private val items: List<Pair<String, *>>,
    private val streamId: String,
    private val indexState: MutableState<Int?>
) {
    suspend fun execute() {
        if (count > 0) {
            indexState.value = items.indexOfFirst { it.first == streamId }.takeIf { it >= 0 } ?: 0
        }
    }
}
