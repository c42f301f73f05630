/*
 * Suspends while it collects source.events into a ListStateCollector built from a new empty list,
 * 6 and the sink state.
 */
package app.collect

import androidx.compose.runtime.MutableState
import app.flow.ListStateCollector

class ListCollectTask(private val source: EventSource, private val sink: MutableState<Any?>) {
    suspend fun run() {
        source.events.collect(ListStateCollector(mutableListOf<Any>(), 6, sink))
    }
}
