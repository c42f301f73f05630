package app.home

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Stores [messageId] in the message-center preferences (deleted ids for mode 0, read ids otherwise),
 * adds it to [messageIds] and updates [resultState].
 */
class MarkMessageAction(
    private val context: Context,
    private val messageId: String,
    private val messageIds: MutableState<Set<String>>,
    private val resultState: MutableState<Any?>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        val key = if (mode == 0) "deleted_message_ids" else "read_message_ids"
        val prefs = context.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)
        // The set from getStringSet must not be modified, so it is copied first; a missing key
        // yields an empty set.
        val ids = prefs.getStringSet(key, emptySet())?.toMutableSet() ?: LinkedHashSet()
        ids.add(messageId)
        prefs.edit().putStringSet(key, ids).apply()
        messageIds.value = messageIds.value + messageId
        // Modes 0 and 1 return to the list view; any other mode stores false.
        resultState.value = if (mode == 0 || mode == 1) MessageListView else false
    }
}
