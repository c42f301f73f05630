/*
 * Groups the channel screen's view-model callbacks, picked by callbackType: 0 switches region, 1
 * and 2 return whether a stream id is a favorite, 3 handles a focused channel, 4 starts a
 * time-range job, and any other value only reports focus. Every branch casts param to the type it
 * expects, so a wrong type throws.
 */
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
                // A region name is only acted on in a sectioned catalog when a section with that
                // name exists; otherwise nothing changes.
                if (viewModel.isSectionedCatalog) {
                    val region = viewModel.sections.value.firstOrNull { section ->
                        section.region == regionName
                    }
                    if (region != null) {
                        viewModel.contentRepository.saveRegionForLiveTv(regionName)
                        viewModel._regionView.value = regionName
                        // The map, category list and region view are all set before selectCategory
                        // runs. With duplicate category ids, the map keeps the last one. A region
                        // without categories selects "MY_CHANNELS".
                        viewModel.mappedCategoriesById =
                            region.categories
                                .associateBy { category -> category.categoryId }
                        viewModel._categories.value = region.categories.map { category ->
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
                val channel = viewModel.channels.value
                    .firstOrNull { channelItem -> channelItem.streamId == streamId }
                if (channel != null) {
                    // The token is read once and used by both paths below.
                    val revision = viewModel.prefetchToken
                    if (viewModel.hasLoadedEpg(streamId)) {
                        viewModel.emitRowIfLoaded(revision, streamId)
                    } else {
                        // A null or blank epgUrl becomes an empty string. The fetch job is
                        // launched only when isHttpUrl accepts the result.
                        val epgUrl = channel.epgUrl?.trim().orEmpty()
                        if (LiveTvViewModel.isHttpUrl(epgUrl)) {
                            viewModel.viewModelScope
                                .launch { FindIndexJob(viewModel, revision, streamId).execute() }
                        }
                    }
                }
                // Runs even when the channel is not found in the current list.
                viewModel.onChannelFocused(liveChannel)
                return Unit
            }

            4 -> {
                val scrollState = param as TimeRange
                viewModel.viewModelScope
                    .launch { RangeValidateJob(viewModel, scrollState).execute() }
                return Unit
            }

            else -> {
                val liveChannel = param as LiveChannel
                viewModel.onChannelFocused(liveChannel)
                return Unit
            }
        }
    }
}
