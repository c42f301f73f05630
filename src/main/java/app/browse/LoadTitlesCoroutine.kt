/*
 * Loads one page of titles for a search, rail or tag request at the given offset, asking for 48
 * per page. It turns the response into a TitlesPage whose cards are built by the view model.
 */
package app.browse

import com.drareza.data.api.VodBrowseApiService

internal suspend fun loadTitles(
  viewModel: BrowseViewModel,
  repository: VodBrowseApiService,
  request: NavKey,
  offset: Int,
): Result<TitlesPage> {
  val result =
    when (request) {
      is SearchKey -> repository.search(request.query, 48, offset)
        is RailKey -> repository.rail(request.key, 48, offset)
        is Tag -> repository.byTag(request.slug, 48, offset)
    }
  return result.mapCatching { response ->
  val responseTitles = response.titles.orEmpty()
  val baseApiPageSize = responseTitles.size
  val total = response.total ?: 0
  // A missing or non-positive limit falls back to 48, so limit 0 gives pageSize 48.
  val resultPageSize = if ((response.limit ?: 0) > 0) response.limit!!.toInt() else 48
  val label =
    when (request) {
      is SearchKey ->  null
      is RailKey ->  response.title
      is Tag ->  response.label
    }?.trim()
    ?.takeIf(String::isNotEmpty)
    TitlesPage(
      titles = viewModel.buildSearchResults(responseTitles),
      baseApiPageSize = baseApiPageSize,
      total = total,
      pageSize = resultPageSize,
      label = label,
    )
  }
}
