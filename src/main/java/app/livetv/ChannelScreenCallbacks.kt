package app.livetv

import androidx.lifecycle.viewModelScope
import com.drareza.data.model.LiveChannel
import kotlinx.coroutines.launch

class ChannelScreenCallbacks(
    private val viewModel: LiveTvViewModel,
    private val callbackType: Int
) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any? {
        when (callbackType) {
            0 -> {
                val regionName = param as String
                if (viewModel.regionMode) {
                    val region = viewModel.sections.firstOrNull { section ->
                        section.region == regionName
                    }
                    if (region != null) {
                        viewModel.contentRepository.saveRegionForLiveTv(regionName)
                        viewModel.regionFlow.value = regionName
                        viewModel.categoryMap =
                            region.categories
                                .associateBy { category -> category.categoryId }
                        viewModel.categoriesFlow.value = region.categories.map { category ->
                            category.toCategory()
                        }
                        viewModel.selectCategory(
                            region.categories.firstOrNull()?.categoryId ?: "MY_CHANNELS"
                        )
                    }
                }
                return Unit
            }

            1, 2 -> {
                param as String
                return viewModel.isFavorite(param)
            }

            3 -> {
                val liveChannel = param as LiveChannel
                val streamId = liveChannel.streamId
                val channel = viewModel.visibleChannelsFlow.value
                    .firstOrNull { channelItem -> channelItem.streamId == streamId }
                if (channel != null) {
                    val revision = viewModel.rowStamp
                    if (viewModel.hasCachedEpg(streamId)) {
                        viewModel.publishRowState(revision, streamId)
                    } else {
                        val epgUrl = channel.epgUrl?.trim().orEmpty()
                        if (LiveTvViewModel.isHttpUrl(epgUrl)) {
                            viewModel.viewModelScope
                                .launch(block = EpgFetchJob(viewModel, revision, streamId))
                        }
                    }
                }
                viewModel.loadNowNext(liveChannel)
                return Unit
            }

            4 -> {
                val scrollState = param as ChannelRange
                viewModel.viewModelScope
                    .launch(block = RangeValidateJob(viewModel, scrollState))
                return Unit
            }

            else -> {
                val liveChannel = param as LiveChannel
                viewModel.loadNowNext(liveChannel)
                return Unit
            }
        }
    }
}
