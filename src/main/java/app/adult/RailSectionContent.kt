/*
 * Draws one entry of a lazy list by index. Rail mode shows a titled header above a row of the
 * rail's titles, converted to channels, and message mode shows a focusable card for one message.
 * Each public constructor stores its arguments in untyped slots plus a mode flag, and Content
 * casts them back, so slot order and casts must agree. In rail mode, the header click and the
 * row's more action both call the rail click callback.
 */
package app.adult

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import app.home.KeyEventHandler
import app.home.MessageItem
import app.home.MessageRow
import app.image.CronetImageLoader
import app.player.ui.VodCardProgress
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.XAdultHomeRail
import com.drareza.data.model.toLiveChannel

// Content of one item: a rail with its header, or a message.
internal class RailSectionContent private constructor(
    private val mode: Int,
    private val items: List<*>,
    private val onClick: Function1<*, *>,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) {

    /**
     * In rail mode, first holds the channel click, second the image loader and third the progress
     * lookup, an order that differs from the parameter list.
     */
    constructor(
        rails: List<XAdultHomeRail>,
        onRailClick: (XAdultHomeRail) -> Unit,
        imageLoader: CronetImageLoader,
        progressFor: (String, Int?) -> VodCardProgress,
        onChannelClick: (LiveChannel) -> Unit,
    ) : this(0, rails, onRailClick, onChannelClick, imageLoader, progressFor)

    /**
     * In message mode, first is the focus requester, second the read ids state and third the
     * message state.
     */
    constructor(
        messages: List<MessageItem>,
        firstFocus: FocusRequester,
        readIds: MutableState<*>,
        messageState: MutableState<*>,
        onMessageClick: Function1<*, *>,
    ) : this(1, messages, onMessageClick, firstFocus, readIds, messageState)

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content(index: Int) {
        when (mode) {
            0 -> {
                val rail = items[index] as XAdultHomeRail
                val onRailClick = onClick as (XAdultHomeRail) -> Unit
                Column {
                    // Underscores in the tag become spaces for display, so big_news shows as big
                    // news.
                    val title = rail.tag.replace('_', ' ')
                    val onHeaderClick = remember(onRailClick, rail) { { onRailClick(rail) } }
                    RailHeader(title, true, onHeaderClick)
                    val channels: List<LiveChannel> = rail.titles.map { it.toLiveChannel() }
                    // Titles of the rail that are not loaded yet.
                    val remaining = (rail.count - rail.titles.size).coerceAtLeast(0)
                    val onMoreClick = remember(onRailClick, rail) { { onRailClick(rail) } }
                    // The remaining value passed here is the rail count minus the loaded titles,
                    // clamped at zero. A count of 10 with 4 titles passes 6, and a count of 3 with
                    // 5 titles passes 0.
                    ContentRow(
                        channels,
                        second as CronetImageLoader,
                        third as (String, Int?) -> VodCardProgress,
                        first as (LiveChannel) -> Unit,
                        remaining,
                        onMoreClick,
                    )
                }
            }

            else -> {
                val msg = items[index] as MessageItem
                // Focus state is remembered per message id, so it starts over when this index
                // shows a different message.
                var isFocused by remember(msg.id) { mutableStateOf(false) }
                // A message counts as unread while its id is absent from the read ids set, and the
                // cast requires that state to hold a Set.
                val isUnread = !((second as MutableState<*>).value as Set<*>).contains(msg.id)
                // A focused card gets a brighter translucent white, with alpha 0.12 instead of
                // 0.05.
                val color = if (isFocused) Color.White.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.05f)
                // Only the first message takes the focus requester.
                val base = Modifier.fillMaxWidth()
                    .then(if (index == 0) Modifier.focusRequester(first as FocusRequester) else Modifier)
                val messageState = third as MutableState<*>
                // The key handler is rebuilt only when the message changes.
                val onKey = remember(msg) { KeyEventHandler(msg, 1, messageState) }
                Surface(
                    modifier = base
                        .onFocusChanged { isFocused = it.isFocused }
                        .focusable(true, null)
                        .onKeyEvent(onKey),
                    shape = RoundedCornerShape(12),
                    color = color,
                ) {
                    MessageRow(isUnread, onClick, msg)
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
