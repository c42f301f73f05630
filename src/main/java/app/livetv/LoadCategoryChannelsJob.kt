package app.livetv

/**
 * Passes [categoryId] and the values of [indices] to
 * [LiveTvViewModel.fillChannelWindow].
 */
internal class LoadCategoryChannelsJob(
    private val vm: LiveTvViewModel,
    private val categoryId: Long,
    private val indices: IntRange,
) {
    suspend operator fun invoke() {
        // The range becomes a list, so an empty range passes an empty list.
        vm.fillChannelWindow(categoryId, indices.toList())
    }
}
