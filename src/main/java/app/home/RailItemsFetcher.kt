/*
 * Fetches a rail's items from its first chunk URL; a successful result is mapped to the item list,
 * and a failure passes through unchanged.
 */
package app.home

import com.drareza.data.model.VodRailItem

/**
 * レール一覧を取得するフェッチャ。
 * chunk1Url を getVodRailItemsByUrl に渡した結果をそのまま返す。
 */
internal class RailItemsFetcher(
    private val viewModel: HomeViewModel,
    private val request: CategoryRail
) {
    suspend operator fun invoke(): Result<List<VodRailItem>> {
        return viewModel.contentRepository.getVodRailItemsByUrl(request.chunk1Url).map { it.itemList() }
    }
}
