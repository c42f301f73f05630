/*
 * Wraps the entries map and the view model's now/next fetcher in a NowNextBatchTask and returns
 * the reminders C_2.g yields.
 */
package app.catalog2

import Y4.C_2
import app.epg.NowNextBatchTask
import com.drareza.data.model.LiveChannel

internal class EntriesSaver(
    private val viewModel: SearchViewModel,
    private val entries: LinkedHashMap<String, LiveChannel>
) {
    suspend fun save(): List<NormalizedProgramAiringReminder> {
        val fetcher = viewModel.epgNowNextFetcher
        return C_2.g(NowNextBatchTask(entries, fetcher, null))
    }
}
