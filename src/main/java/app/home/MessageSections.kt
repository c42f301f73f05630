@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import android.content.Context
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.CronetImageLoader

// The sections MessageListContent lays out: unread, engagement and episode messages, one section
// per message group, and the grid. Every row is a message card (MessageRow); OK or a click selects
// the message (onMessageSelected, or onMessageAction in groups and the grid).

/** A message as the sectioned list shows it. */
data class Message(val id: String, val from: String?, val subject: String, val body: String)

/** A titled group of messages (its header shows [title]). */
data class MessageGroup(val title: String)

/** The list's fixed items: its heading, the section headers and the closing gap. */
object RailItem {
    @JvmField val listTop: @Composable LazyItemScope.() -> Unit = {
        Text("DrareZa Message Center", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 12.dp))
    }
    @JvmField val unreadHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader("Unread") }
    @JvmField val engagementHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader("For you") }
    @JvmField val episodesHeader: @Composable LazyItemScope.() -> Unit = { SectionHeader("New episodes") }
    @JvmField val listBottom: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(40.dp)) }
}

@Composable
private fun SectionHeader(title: String) {
    Text(title, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 12.dp, bottom = 6.dp))
}

/** A group's header. */
@Composable
fun MessageGroupHeader(group: MessageGroup) {
    SectionHeader(group.title)
}

private fun Message.asItem() = MessageItem(id, from, subject, body)

/** One message card: focusable, OK (released) or a click selects it; [focusRequester] on the first. */
@Composable
private fun MessageCard(
    message: Message,
    isUnread: Boolean,
    focusRequester: FocusRequester?,
    onSelect: (Message) -> Unit,
    onFocused: (Boolean) -> Unit,
) {
    var focused by remember(message.id) { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focused = it.isFocused; onFocused(it.isFocused) }
            .focusable()
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyUp && (e.key == Key.DirectionCenter || e.key == Key.Enter)) {
                    onSelect(message); true
                } else false
            }
            .testTag("message:" + message.id),
        shape = RoundedCornerShape(12),
        color = if (focused) Color.White.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.05f),
    ) {
        MessageRow(isUnread, { onSelect(message) }, message.asItem())
    }
    Spacer(Modifier.height(8.dp))
}

/** The unread messages; the first takes [focusRequester]. Selecting one keeps the list's focus. */
@Composable
fun UnreadMessagesSection(
    imageLoader: CronetImageLoader,
    isTv: Boolean,
    viewModel: HomeViewModel,
    onMessageSelected: (Message) -> Unit,
    context: Context,
    listState: LazyListState,
    focusRequester: FocusRequester,
    unreadMessages: MutableState<List<Message>>,
    selectedMessage: MutableState<Message?>,
    focusedMessageId: MutableState<String?>,
    expandedMessageId: MutableState<String?>,
    lastFocusedIndex: MutableState<Int?>,
    restoreFocus: MutableState<Boolean>,
    isScrolling: MutableState<Boolean>,
    keepFocusInList: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth()) {
        unreadMessages.value.forEachIndexed { index, message ->
            MessageCard(message, true, if (index == 0) focusRequester else null, {
                selectedMessage.value = it
                keepFocusInList.value = true
                onMessageSelected(it)
            }) { focused ->
                if (focused) {
                    focusedMessageId.value = message.id
                    lastFocusedIndex.value = index
                }
            }
        }
    }
}

/** Engagement messages (offers, news); the first takes the focus when no unread message does. */
@Composable
fun EngagementMessagesSection(
    imageLoader: CronetImageLoader,
    viewModel: HomeViewModel,
    onMessageSelected: (Message) -> Unit,
    context: Context,
    listState: LazyListState,
    focusRequester: FocusRequester,
    engagementMessages: MutableState<List<Message>>,
    selectedMessage: MutableState<Message?>,
    keepFocusInList: MutableState<Boolean>,
    unreadMessages: MutableState<List<Message>>,
) {
    Column(Modifier.fillMaxWidth()) {
        engagementMessages.value.forEachIndexed { index, message ->
            val first = index == 0 && unreadMessages.value.isEmpty()
            MessageCard(message, false, if (first) focusRequester else null, {
                selectedMessage.value = it
                keepFocusInList.value = true
                onMessageSelected(it)
            }) {}
        }
    }
}

/** New-episode messages; the first takes the focus when the sections above are empty. */
@Composable
fun EpisodeMessagesSection(
    imageLoader: CronetImageLoader,
    viewModel: HomeViewModel,
    onMessageSelected: (Message) -> Unit,
    context: Context,
    listState: LazyListState,
    focusRequester: FocusRequester,
    episodeMessages: MutableState<List<Message>>,
    selectedMessage: MutableState<Message?>,
    keepFocusInList: MutableState<Boolean>,
    unreadMessages: MutableState<List<Message>>,
    engagementMessages: MutableState<List<Message>>,
) {
    Column(Modifier.fillMaxWidth()) {
        episodeMessages.value.forEachIndexed { index, message ->
            val first = index == 0 && unreadMessages.value.isEmpty() && engagementMessages.value.isEmpty()
            MessageCard(message, false, if (first) focusRequester else null, {
                selectedMessage.value = it
                keepFocusInList.value = true
                onMessageSelected(it)
            }) {}
        }
    }
}

/** A group's messages; selecting one runs [onMessageAction] after [onMessageSelected]. */
@Composable
fun MessageGroupSection(
    group: MessageGroup,
    messages: List<Message>,
    imageLoader: CronetImageLoader,
    viewModel: HomeViewModel,
    isTv: Boolean,
    onMessageSelected: (Message) -> Unit,
    onMessageAction: (Message) -> Unit,
    onMessageDismiss: (Message) -> Unit,
    context: Context,
    listState: LazyListState,
    selectedMessage: MutableState<Message?>,
    focusedGroupKey: MutableState<String?>,
    focusedMessageId: MutableState<String?>,
    expandedMessageId: MutableState<String?>,
    lastFocusedIndex: MutableState<Int?>,
    restoreFocus: MutableState<Boolean>,
    isScrolling: MutableState<Boolean>,
    keepFocusInList: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth()) {
        messages.forEachIndexed { index, message ->
            MessageCard(message, false, null, {
                selectedMessage.value = it
                onMessageSelected(it)
                onMessageAction(it)
            }) { focused ->
                if (focused) {
                    focusedGroupKey.value = group.title
                    focusedMessageId.value = message.id
                    lastFocusedIndex.value = index
                }
            }
        }
    }
}

/** The grid's message at [index]; selecting it runs [onMessageAction]. */
@Composable
fun MessageGridItem(
    index: Int,
    viewModel: HomeViewModel,
    imageLoader: CronetImageLoader,
    showSections: Boolean,
    focusRequester: FocusRequester,
    onMessageAction: (Message) -> Unit,
    onMessageDismiss: (Message) -> Unit,
    gridFocusedIndex: MutableState<Int?>,
    gridExpandedIndex: MutableState<Int?>,
    gridFocusedUrl: MutableState<String?>,
    gridMessages: MutableState<List<Message>>,
    selectedMessage: MutableState<Message?>,
    gridFocusMode: MutableState<Boolean>,
    keepFocusInList: MutableState<Boolean>,
    focusedGroupKey: MutableState<String?>,
) {
    val message = gridMessages.value.getOrNull(index) ?: return
    // Without sections the grid's first message takes the list's focus.
    MessageCard(message, false, if (index == 0 && !showSections) focusRequester else null, {
        selectedMessage.value = it
        onMessageAction(it)
    }) { focused ->
        if (focused) {
            gridFocusedIndex.value = index
            gridFocusMode.value = true
            focusedGroupKey.value = null
        }
    }
}
