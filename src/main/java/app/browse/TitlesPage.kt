package app.browse

/**
 * One page of browse results as loadTitles builds it: the cards, how many titles the server sent
 * ([baseApiPageSize], before de-duplication), the server's [total], the page size asked for or
 * returned ([pageSize]) and the list's label (rail title or tag label; none for a search).
 */
internal data class TitlesPage(
    val titles: List<BrowseCard>,
    val baseApiPageSize: Int,
    val total: Int,
    val pageSize: Int,
    val label: String?,
)
