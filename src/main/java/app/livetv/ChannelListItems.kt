/*
 * Builds one row of a lazy channel list for a given index. It picks the focus requester for that
 * row and cleans the display name. It wraps the row's callbacks in remembered objects and passes
 * everything to ThumbnailCard. Only the first row of a list with firstItemFocus set also receives
 * onFocusRequester.
 */
package app.livetv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.drareza.data.model.LiveChannel

class ChannelListItems(
    private val channels: List<LiveChannel>,
    private val selectedIndex: Int,
    private val initialFocusModifier: FocusRequester?,
    private val firstItemFocus: Boolean,
    private val firstItemFocusModifier: FocusRequester,
    private val isFavorite: (String) -> Boolean,
    private val onItemClick: (LiveChannel, Int) -> Unit,
    private val onFavoriteToggle: (LiveChannel) -> Unit,
    private val onPlay: () -> Unit,
    private val onSelect: (LiveChannel) -> Unit,
    private val onFocusRequester: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
        index: Int
    ) {
        // index must lie inside channels, or this lookup throws.
        val channel = channels[index]
        var channelItem = Modifier as Modifier
        // The selected row wins over the first-item rule. With selectedIndex 0 and a non-null
        // initialFocusModifier, row 0 gets that requester even when firstItemFocus is true.
        channelItem = when {
            index == selectedIndex && initialFocusModifier != null -> channelItem.focusRequester(initialFocusModifier)
            firstItemFocus && index == 0 -> channelItem.focusRequester(firstItemFocusModifier)
            else -> channelItem
        }
        // Example: "  XXX: News " becomes "News", and "XXXX:Sport" becomes "Sport". "XXX:" does
        // not match "XXXX:" because the fourth character differs.
        val displayName =
            channel.name.trim().removePrefix("XXX:").removePrefix("XXXX:").trim()
        val isFav = isFavorite(channel.streamId)

        // Keyed remember calls keep the same callback objects across recompositions until one of
        // their keys changes.
        val itemClick = remember(onItemClick, channel, index) {
            { onItemClick(channel, index) }
        }
        val onFav = remember(onFavoriteToggle, channel, onPlay, index) {
            ChannelAction(
                onFavoriteToggle,
                channel,
                onPlay,
                index
            )
        }
        val onSel = remember(onSelect, channel) {
            ChannelInvoker(
                onSelect,
                channel,
                0
            )
        }
        // Same as onSel except for the last argument, 1 instead of 0.
        val onDet = remember(onSelect, channel) {
            ChannelInvoker(
                onSelect,
                channel,
                1
            )
        }

        ThumbnailCard(
            channelItem,
            displayName,
            isFav,
            itemClick,
            onFav,
            onSel,
            onDet,
            if (firstItemFocus && index == 0) {
                onFocusRequester
            } else {
                null
            }
        )
    }
}
