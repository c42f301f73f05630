/*
 * Acts on a message when center or Enter is released. It adds the message id to a persisted string
 * set and to in-memory state, then updates the sheet. Mode 1 records deletions and other modes
 * record reads. Mode 0 sets the sheet to false and other modes set it to MessageCenterIdle.
 */
package app.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.core.content.edit

class MessageCenterKeyHandler(private val context: Context, private val messageId: String, private val tmpMsgIds: MutableState<Set<String>>, private val showSheet: MutableState<Any>, private val mode: Int) : Function1<KeyEvent, Boolean> {
    override fun invoke(kw: KeyEvent): Boolean {
        // Only KeyUp is handled, so the KeyDown of the same press returns false.
        if (kw.type == KeyEventType.KeyUp && (kw.key == Key.DirectionCenter || kw.key == Key.Enter)) {

            // Mode 1 marks the message deleted, the other modes mark it read
            val setKey = if (mode == 1) "deleted_message_ids" else "read_message_ids"
            val messagePrefs = context.getSharedPreferences("message_center_v2", android.content.Context.MODE_PRIVATE)
            // The stored set is copied before adding, because the set returned by
            // SharedPreferences must not be modified in place.
            val originalDeletedSet =
                messagePrefs.getStringSet(setKey, emptySet())?.toMutableSet() ?: LinkedHashSet()
            originalDeletedSet.add(messageId)
            messagePrefs.edit {
                putStringSet(setKey, originalDeletedSet)
            }
            // Update state, trigger recomposition
            tmpMsgIds.value += messageId

            if (mode == 0) {
                showSheet.value = false
            } else {
                showSheet.value = MessageCenterIdle
            }
            return true

        }
        return false
    }
}
