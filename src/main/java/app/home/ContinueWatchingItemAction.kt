package app.home

/**
 * Hands a selected continue-watching item to the view model together with the callback.
 * Both variants behave the same way.
 */
class ContinueWatchingItemAction(
    private val viewModel: HomeViewModel,
    private val onNavigate: (String) -> Unit,
    private val mode: Int
) : (ContinueWatchingItem) -> Unit {
    /**
     * Only the item's fields and onNavigate are forwarded, always in the same order.
     */
    override fun invoke(item: ContinueWatchingItem) {
        // Mode 0 and every other value make the identical call, so mode does not change what the
        // view model receives.
        when (mode) {
            0 -> viewModel.openContinueWatchingItem(
                item.type,
                item.id,
                item.name,
                item.tmdbId,
                item.seasonNumber,
                item.episodeNumber,
                item.position,
                onNavigate
            )
            else -> viewModel.openContinueWatchingItem(
                item.type,
                item.id,
                item.name,
                item.tmdbId,
                item.seasonNumber,
                item.episodeNumber,
                item.position,
                onNavigate
            )
        }
    }
}
