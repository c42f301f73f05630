/*
 * For each watch-history update, requests a channel reload only while "MY_CHANNELS" is selected;
 * the number is ignored.
 */
package app.livetv

class ReloadOnChangeObserver(
    private val viewModel: LiveTvViewModel
) : suspend (Int) -> Unit {
    override suspend fun invoke(value: Int) {
        if (viewModel.selectedCategoryIdFlow.value == "MY_CHANNELS") {
            viewModel.requestChannelReload()
        }
    }
}
