@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.graphics.Bitmap
import app.qrcode.QrEncoder
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.repository.AppMessagesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The message centre of the home screen: the messages the device status delivered
// (AppMessagesManager, prefs "app_messages"; their receipts are sent there) listed newest first,
// read and deleted ids kept in prefs "message_center_v2" (LoadMessageStateAction, MarkMessageAction,
// ReadOrReminderAction), one message opened in MessageDetailContent.

/** Season/episode marks ("S01E02", "S1 E2") that ChannelInfoContent strips from channel names. */
val seasonEpisodePattern = Regex("\\bS\\d{1,3}\\s*E\\d{1,4}\\b", RegexOption.IGNORE_CASE)

/**
 * A message id's time and index: "1700000000-3" -> (1700000000, 3) (the id's part before the first
 * "-" is its time in Unix seconds, as pruneExpiredMessages reads it); parts that are no numbers count 0.
 */
fun parseIdAndIndex(id: String): Pair<Long, Int> {
    val time = id.substringBefore("-").toLongOrNull() ?: 0L
    val index = if (id.contains("-")) id.substringAfterLast("-").toIntOrNull() ?: 0 else 0
    return Pair(time, index)
}

/** Sets a Boolean state (the flags the home's jobs raise). */
fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** The stored messages as the message centre shows them (newest first, by [parseIdAndIndex]). */
internal fun loadMessageItems(context: Context): List<MessageItem> =
    AppMessagesManager.getStoredMessagesStatic(context)
        .map { MessageItem(it.id, it.from, it.subject, it.body) }
        .sortedByDescending { parseIdAndIndex(it.id).let { (t, i) -> t * 10000 + i } }

private fun messagePrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)

private fun addMessageId(context: Context, key: String, messageId: String) {
    val prefs = messagePrefs(context)
    // The set getStringSet returns must not be modified: copy it first.
    val ids = prefs.getStringSet(key, emptySet())?.toMutableSet() ?: LinkedHashSet()
    ids.add(messageId)
    prefs.edit().putStringSet(key, ids).apply()
}

/**
 * Reply: the TV has no keyboard reply; the message centre points the user at the support page of
 * the account instead (the status line under the buttons).
 */
internal fun replyToMessage(context: Context, messageId: String, replyInProgress: MutableState<Boolean>, statusText: MutableState<String?>) {
    if (replyInProgress.value) return
    replyInProgress.value = true
    statusText.value = "To reply, contact support from your account on the website."
    replyInProgress.value = false
}

/** Mark as Read: the id joins the read ids; the status line says so. */
internal fun markMessageRead(context: Context, messageId: String, actionInProgress: MutableState<Boolean>, statusText: MutableState<String?>) {
    if (actionInProgress.value) return
    actionInProgress.value = true
    addMessageId(context, "read_message_ids", messageId)
    statusText.value = "Marked as read"
    actionInProgress.value = false
}

/** Delete: the id joins the deleted ids; [deleteResult] tells the screen to go back to the list. */
internal fun deleteMessage(context: Context, messageId: String, actionInProgress: MutableState<Boolean>, deleteResult: MutableState<String?>) {
    if (actionInProgress.value) return
    actionInProgress.value = true
    addMessageId(context, "deleted_message_ids", messageId)
    deleteResult.value = messageId
    actionInProgress.value = false
}

/**
 * Next: the shown message counts as read and the next one is asked for (key "open_message_id",
 * which the open message centre follows).
 */
internal fun openNextMessage(context: Context, messageId: String, nextMessage: MessageItem, actionInProgress: MutableState<Boolean>, statusText: MutableState<String?>) {
    if (actionInProgress.value) return
    actionInProgress.value = true
    addMessageId(context, "read_message_ids", messageId)
    messagePrefs(context).edit().putString("open_message_id", nextMessage.id).apply()
    statusText.value = null
    actionInProgress.value = false
}

/** The message text with its fades and scroll bar (ParagraphListContent). */
@Composable
internal fun MessageBody(hasOverflow: Boolean, scrollState: ScrollState, canScrollUp: Boolean, canScrollDown: Boolean, message: MessageItem) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        ParagraphListContent(hasOverflow, scrollState, canScrollUp, canScrollDown, message)(this)
    }
}

/** One row of the message list: unread dot, sender and subject. */
@Composable
internal fun MessageRow(isUnread: Boolean, onClick: (MessageItem) -> Unit, msg: MessageItem) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick(msg) }.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(
            Modifier.size(10.dp).background(if (isUnread) AccentColor else Color.Transparent, CircleShape)
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                msg.subject,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = if (isUnread) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(msg.from ?: "DrareZa", color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, maxLines = 1)
        }
    }
}

/**
 * The message centre: the list of messages not deleted (OK opens one: ReadOrReminderAction marks it
 * read and selects it), or the open message (MessageDetailContent). Back closes the message, then
 * the centre ([onClose]). [detail] is the open message, shared with the home's jobs
 * (HomeMessagesUpdater opens the newest unread one).
 */
@Composable
fun MessageCenter(detail: MutableState<MessageDetail?>, onClose: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val version = remember { mutableStateOf<Any?>(null) }
    val readIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val deletedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val currentView = remember { mutableStateOf<Any?>(null) }
    val loaded = remember { mutableStateOf<Any?>(null) }
    LaunchedEffect(Unit) {
        @Suppress("UNCHECKED_CAST")
        LoadMessageStateAction(
            context, version, readIds as MutableState<Any?>, deletedIds as MutableState<Any?>, currentView, loaded, 0,
        ).invoke()
    }
    val messages = remember(version.value) { loadMessageItems(context) }
    val shown = messages.filter { it.id !in deletedIds.value }

    // "Next" asks for another message through the prefs.
    DisposableEffect(context) {
        val prefs = messagePrefs(context)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
            if (key == "open_message_id") {
                val id = p.getString(key, null)
                if (id != null) {
                    p.edit().remove(key).apply()
                    readIds.value = readIds.value + (p.getStringSet("read_message_ids", emptySet()) ?: emptySet())
                    detail.value = MessageDetail(id)
                }
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    val open = detail.value?.let { d -> messages.firstOrNull { it.id == d.messageId } }
    Column(modifier.fillMaxSize().background(PanelBackground).testTag("message_center")) {
        if (open != null) {
            BackHandler { detail.value = null }
            MessageDetailView(open, shown, readIds, deletedIds, detail)
        } else {
            BackHandler { onClose() }
            MessageListView(shown, readIds, detail, onClose)
        }
    }
}

/**
 * The list with its buttons: Show All / Show Unread filter it, Contact Support shows the support
 * card (QrSupportContent), Close Messages closes the centre.
 */
@Composable
private fun MessageListView(allMessages: List<MessageItem>, readIds: MutableState<Set<String>>, detail: MutableState<MessageDetail?>, onClose: () -> Unit) {
    val context = LocalContext.current
    val firstFocus = remember { FocusRequester() }
    var unreadOnly by remember { mutableStateOf(false) }
    val support = remember { mutableStateOf(false) }
    val messages = if (unreadOnly) allMessages.filter { it.id !in readIds.value } else allMessages
    Box(Modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize().padding(horizontal = 56.dp, vertical = 40.dp)) {
        Text("DrareZa Message Center", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MessageCenterButton("Show All") { unreadOnly = false }
            MessageCenterButton("Show Unread") { unreadOnly = true }
            MessageCenterButton("Contact Support") { support.value = true }
            MessageCenterButton("Close Messages", onClose)
        }
        Spacer(Modifier.height(16.dp))
        if (messages.isEmpty()) {
            Text("No messages", color = Color.White.copy(alpha = 0.6f), fontSize = 15.sp)
            return@Column
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            items(messages, key = { it.id }) { msg ->
                var focused by remember(msg.id) { mutableStateOf(false) }
                val open = remember(msg) { ReadOrReminderAction(context, msg.id, msg, readIds, detail) }
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (msg === messages.first()) Modifier.focusRequester(firstFocus) else Modifier)
                        .onFocusChanged { focused = it.isFocused }
                        .focusable()
                        .onKeyEvent { e ->
                            // OK (released) opens the message, as the row's click does.
                            if (e.type == KeyEventType.KeyUp && (e.key == Key.DirectionCenter || e.key == Key.Enter)) {
                                open(); true
                            } else false
                        }
                        .testTag("message:" + msg.id),
                    shape = RoundedCornerShape(12),
                    color = if (focused) Color.White.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.05f),
                ) {
                    MessageRow(msg.id !in readIds.value, { open() }, msg)
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
    if (support.value) {
        val closeFocus = remember { FocusRequester() }
        val qrBitmap = remember { supportQrBitmap(RemoteConfigHolder.config.web.support) }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            QrSupportContent(qrBitmap, closeFocus, support, remember { mutableStateOf(false) })
        }
        LaunchedEffect(Unit) { runCatching { closeFocus.requestFocus() } }
    }
    }
    LaunchedEffect(messages.isNotEmpty()) {
        if (messages.isNotEmpty()) runCatching { firstFocus.requestFocus() }
    }
}

@Composable
private fun MessageCenterButton(label: String, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Surface(
        onClick = onClick,
        modifier = Modifier.onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(50),
        color = if (focused) AccentColor else Color.White.copy(alpha = 0.08f),
    ) {
        Text(label, Modifier.padding(horizontal = 12.dp, vertical = 5.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/** The support address as a QR code; null without one. */
private fun supportQrBitmap(url: String): Bitmap? = runCatching {
    val matrix = QrEncoder.encode(url, 250, 250, null)
    Bitmap.createBitmap(250, 250, Bitmap.Config.RGB_565).apply {
        for (x in 0 until 250) for (y in 0 until 250) setPixel(x, y, if (matrix.get(x, y)) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }
}.getOrNull()

@Composable
private fun MessageDetailView(
    message: MessageItem,
    messages: List<MessageItem>,
    readIds: MutableState<Set<String>>,
    deletedIds: MutableState<Set<String>>,
    detail: MutableState<MessageDetail?>,
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val bodyFocus = remember { FocusRequester() }
    val replyFocus = remember { FocusRequester() }
    val markReadFocus = remember { FocusRequester() }
    val deleteFocus = remember { FocusRequester() }
    val nextFocus = remember { FocusRequester() }
    val bodyFocused = remember { mutableStateOf(false) }
    val replyFocused = remember { mutableStateOf(false) }
    val markReadFocused = remember { mutableStateOf(false) }
    val deleteFocused = remember { mutableStateOf(false) }
    val nextFocused = remember { mutableStateOf(false) }
    val replyInProgress = remember { mutableStateOf(false) }
    val actionInProgress = remember { mutableStateOf(false) }
    val statusText = remember(message.id) { mutableStateOf<String?>(null) }
    val deleteResult = remember(message.id) { mutableStateOf<String?>(null) }
    // The next message is the one after this in the list, unread ones first.
    val index = messages.indexOfFirst { it.id == message.id }
    val nextMessage = messages.drop(index + 1).firstOrNull { it.id !in readIds.value }
        ?: messages.getOrNull(index + 1)
    val date = remember(message.id) {
        val time = parseIdAndIndex(message.id).first
        if (time > 0) SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(Date(time * 1000)) else ""
    }
    LaunchedEffect(deleteResult.value) {
        val id = deleteResult.value ?: return@LaunchedEffect
        deletedIds.value = deletedIds.value + id
        detail.value = null
    }
    LaunchedEffect(statusText.value) {
        readIds.value = readIds.value + (messagePrefs(context).getStringSet("read_message_ids", emptySet()) ?: emptySet())
    }
    Column(Modifier.fillMaxSize().testTag("message_detail")) {
        Column(Modifier.weight(1f)) {
            MessageDetailContent(
                scrollState, bodyFocus, nextMessage != null, message, date,
                nextFocus, deleteFocus, bodyFocused, replyFocus, context, markReadFocus, nextMessage, replyFocused,
                replyInProgress, statusText, markReadFocused, actionInProgress, deleteFocused, deleteResult, nextFocused,
            )
        }
        statusText.value?.let {
            Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, modifier = Modifier.padding(start = 56.dp, bottom = 16.dp))
        }
    }
    LaunchedEffect(message.id) { runCatching { replyFocus.requestFocus() } }
}
