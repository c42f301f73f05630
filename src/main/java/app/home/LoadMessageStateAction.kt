package app.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.drareza.data.repository.AppMessagesManager

/**
 * Mode 0 reads the messages version and the read and deleted message ids of the message center
 * from the context given as [source]; any other mode stores [source] as a string and clears the other states.
 */
class LoadMessageStateAction(
    private val source: Any,
    private val messagesVersion: MutableState<Any?>,
    private val readMessageIds: MutableState<Any?>,
    private val deletedMessageIds: MutableState<Any?>,
    private val currentView: MutableState<Any?>,
    private val isLoaded: MutableState<Any?>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // Mode 0 needs a Context as source; any other type throws ClassCastException.
                val context = source as Context
                messagesVersion.value = AppMessagesManager.getMessagesVersion(context)
                val readIds = context.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)
                    .getStringSet("read_message_ids", emptySet())
                // Copied so the state does not share the set held by the preferences; null becomes
                // empty.
                readMessageIds.value = (readIds ?: emptySet()).toSet()
                val deletedIds = context.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)
                    .getStringSet("deleted_message_ids", emptySet())
                deletedMessageIds.value = (deletedIds ?: emptySet()).toSet()
                currentView.value = MessageListView
                // Set last, after every state it signals has been filled.
                isLoaded.value = true
            }
            else -> {
                // Other modes need a String source; any other type throws ClassCastException.
                messagesVersion.value = source as String
                readMessageIds.value = null
                deletedMessageIds.value = null
                currentView.value = null
                isLoaded.value = null
            }
        }
    }
}
