package app.catalog2

// Cancels the running search and starts a new one for the trimmed query
internal fun SearchViewModel.searchQueryCollector(): suspend (String) -> Unit = { query ->
    searchJob?.cancel()
    performSearch(query.trim())
}
