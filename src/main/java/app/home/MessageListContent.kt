/*
 * Builds the message list by appending items to a LazyListScope in a fixed order: a top item, then
 * the unread, engagement and episode sections, then one header and section per message group, then
 * the grid items, and last a bottom item. Section items are added only when showSections is set
 * and their list is not empty. Grid items are added only when showGrid is set. Most of the state
 * holders are not read here; they are passed on to the section and grid composables, which use
 * them to track selection, focus, expansion and scrolling.
 */
package app.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.image.CronetImageLoader

/**
 * Content of the message list: when [showSections] is set, a leading item, the unread, engagement
 * and episode sections (each only when its list is not empty) and one section per message group;
 * when [showGrid] is set, one item per grid message; always a trailing item.
 */
class MessageListContent(
    private val showSections: Boolean,
    private val groupedMessages: List<Pair<MessageGroup, List<Message>>>,
    private val showGrid: Boolean,
    private val unreadMessages: MutableState<List<Message>>,
    private val imageLoader: CronetImageLoader,
    private val isTv: Boolean,
    private val viewModel: HomeViewModel,
    private val onMessageSelected: (Message) -> Unit,
    private val context: Context,
    private val listState: LazyListState,
    private val focusRequester: FocusRequester,
    private val selectedMessage: MutableState<Message?>,
    private val focusedMessageId: MutableState<String?>,
    private val expandedMessageId: MutableState<String?>,
    private val lastFocusedIndex: MutableState<Int?>,
    private val restoreFocus: MutableState<Boolean>,
    private val isScrolling: MutableState<Boolean>,
    private val keepFocusInList: MutableState<Boolean>,
    private val engagementMessages: MutableState<List<Message>>,
    private val episodeMessages: MutableState<List<Message>>,
    private val onMessageAction: (Message) -> Unit,
    private val onMessageDismiss: (Message) -> Unit,
    private val focusedGroupKey: MutableState<String?>,
    private val gridMessages: MutableState<List<Message>>,
    private val gridFocusedIndex: MutableState<Int?>,
    private val gridExpandedIndex: MutableState<Int?>,
    private val gridFocusedUrl: MutableState<String?>,
    private val gridFocusMode: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    // Items appear in the order they are added, so these blocks set the on-screen order. For
    // example, with sections on, no unread messages and two non-empty groups, the list is: top,
    // engagement and episode headers with their sections (if non-empty), two group header and
    // section pairs, then bottom.
    override fun invoke(scope: LazyListScope) {
        if (showSections) {
            // The top item is added only with sections, but the bottom item is always added, so
            // with both flags off the list holds just that one item.
            scope.item(content = RailItem.listTop)
        }

        // The header and the section are separate items, and both are skipped when the list is
        // empty, so a header never shows without its section.
        if (showSections && unreadMessages.value.isNotEmpty()) {
            scope.item(content = RailItem.unreadHeader)
            scope.item {
                UnreadMessagesSection(
                    imageLoader, isTv, viewModel, onMessageSelected, context, listState, focusRequester,
                    unreadMessages, selectedMessage, focusedMessageId, expandedMessageId, lastFocusedIndex,
                    restoreFocus, isScrolling, keepFocusInList
                )
            }
        }

        if (showSections && engagementMessages.value.isNotEmpty()) {
            scope.item(content = RailItem.engagementHeader)
            scope.item {
                // Also receives the unread list, and the episode section below receives both the
                // unread and engagement lists.
                EngagementMessagesSection(
                    imageLoader, viewModel, onMessageSelected, context, listState, focusRequester,
                    engagementMessages, selectedMessage, keepFocusInList, unreadMessages
                )
            }
        }

        if (showSections && episodeMessages.value.isNotEmpty()) {
            scope.item(content = RailItem.episodesHeader)
            scope.item {
                EpisodeMessagesSection(
                    imageLoader, viewModel, onMessageSelected, context, listState, focusRequester,
                    episodeMessages, selectedMessage, keepFocusInList, unreadMessages, engagementMessages
                )
            }
        }

        if (showSections) {
            for ((group, messages) in groupedMessages) {
                // A group with no messages adds nothing, not even its header; the groups keep the
                // order of groupedMessages.
                if (messages.isNotEmpty()) {
                    scope.item { MessageGroupHeader(group) }
                    scope.item {
                        MessageGroupSection(
                            group, messages, imageLoader, viewModel, isTv, onMessageSelected, onMessageAction,
                            onMessageDismiss, context, listState, selectedMessage, focusedGroupKey,
                            focusedMessageId, expandedMessageId, lastFocusedIndex, restoreFocus, isScrolling,
                            keepFocusInList
                        )
                    }
                }
            }
        }

        if (showGrid) {
            // Each grid item is keyed by message id, so ids in gridMessages must be unique,
            // because duplicate keys in a lazy list fail at runtime. The key lambda reads the
            // state when it is called, so it indexes the current list.
            scope.items(
                count = gridMessages.value.size,
                key = { index -> gridMessages.value[index].id }
            ) { index ->
                MessageGridItem(
                    index, viewModel, imageLoader, showSections, focusRequester, onMessageAction,
                    onMessageDismiss, gridFocusedIndex, gridExpandedIndex, gridFocusedUrl, gridMessages,
                    selectedMessage, gridFocusMode, keepFocusInList, focusedGroupKey
                )
            }
        }

        scope.item(content = RailItem.listBottom)
    }
}
