/*
 * Fetches home rails, builds them through the view model, and pairs that result with the response
 * epoch, null when the fetch fails.
 */
package app.browse

import com.drareza.data.api.VodBrowseApiService

internal suspend fun loadHome(
  viewModel: BrowseViewModel,
  browseApi: VodBrowseApiService,
): Pair<Result<List<Streams>>, String?> {
  val railsResponse = browseApi.home(12, 24)
  val loadHome = railsResponse.mapCatching { response ->
    viewModel.buildRails((response.rails ?: emptyList()))
  }
  val epoch = railsResponse.getOrNull()?.epoch
  return loadHome to epoch
}
