/*
 * For each favorites list, requests a channel reload only while "MY_CHANNELS" is selected; the
 * list is ignored.
 */
package app.livetv

class MyChannelsObserver(
    private val viewModel: LiveTvViewModel
) : suspend (List<*>) -> Unit {
    override suspend fun invoke(value: List<*>) {
        if (viewModel.selectedCategoryIdFlow.value == "MY_CHANNELS") {
            viewModel.requestChannelReload()
        }
    }
}
