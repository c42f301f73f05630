/*
 * Waits 350 ms, then pushes the trimmed query as a search key, with the query in quotes as its
 * label.
 */
package app.browse

import kotlinx.coroutines.delay

class SearchQueryDebouncer(private val query: String, private val viewModel: BrowseViewModel) {

    suspend fun run() {
        delay(350)
        val trimmed = query.trim()
        viewModel.pushSearch(SearchKey(trimmed), "\"$trimmed\"")
    }
}
