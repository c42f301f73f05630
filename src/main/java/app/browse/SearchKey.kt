package app.browse

/** Route key carrying a search query. */
internal data class SearchKey(val query: String) : NavKey {
    /**
     * Prints the raw query. An empty query gives "Search(query=)".
     */
    override fun toString(): String = "Search(query=$query)"
}
