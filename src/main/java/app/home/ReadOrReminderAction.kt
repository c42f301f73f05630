/*
 * Builds a no-argument click action in one of two modes, chosen by the constructor: marking a
 * message as read and opening it, or toggling a programme reminder. Both constructors fill the
 * same four Any-typed fields with different types, and invoke casts them back according to kind.
 * The read path writes to SharedPreferences before updating Compose state. The reminder path
 * updates the store's state and saves it, then shows a toast and closes the popup.
 */
package app.home

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.livetv.LiveTvViewModel
import app.livetv.MergedProgram
import com.drareza.data.model.LiveChannel
import com.drareza.data.reminders.ReminderItem

class ReadOrReminderAction : () -> Unit {
    private val kind: Int
    private val context: Context
    /**
     * Holds the message id string for kind 0 and the LiveTvViewModel for kind 1.
     */
    private val stateHolder: Any
    /**
     * Holds the MessageItem for kind 0 and the MergedProgram for kind 1.
     */
    private val payload: Any
    /**
     * Holds the read-id set state for kind 0 and the popup visibility state for kind 1.
     */
    private val source: MutableState<*>
    /**
     * Holds the selected-message state for kind 0 and the current LiveChannel for kind 1.
     */
    private val target: Any

    /**
     * Mark-as-read.
     *  Persists [messageId] to SharedPreferences, adds it to the
     *  [readIds] set, and opens [item] in [selectedItem].
     */
    internal constructor(
        context: Context,
        messageId: String,
        item: MessageItem,
        readIds: MutableState<Set<String>>,
        selectedItem: MutableState<MessageDetail?>,
    ) {
        kind = 0
        this.context = context
        stateHolder = messageId
        payload = item
        source = readIds
        target = selectedItem
    }

    /**
     * Toggles a programme reminder from the programme info popup.
     * If a reminder exists for the programme start and channel it is removed and a toast says
     * "Reminder removed"; otherwise a new [ReminderItem] is built and added, and a toast
     * says "Reminder set". Either way [showProgrammePopup] is set to false.
     */
    internal constructor(
        channel: LiveTvViewModel,
        p: MergedProgram,
        currentChannel: LiveChannel,
        context: Context,
        showProgrammePopup: MutableState<Boolean>,
    ) {
        kind = 1
        stateHolder = channel
        payload = p
        target = currentChannel
        this.context = context
        source = showProgrammePopup
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val context = this.context
                val messageId = stateHolder as String
                val prefs = context.getSharedPreferences("message_center_v2", Context.MODE_PRIVATE)
                // The set returned by getStringSet is copied before anything is added, because
                // Android does not allow that instance to be modified. A null result becomes an
                // empty LinkedHashSet.
                val ids = prefs.getStringSet("read_message_ids", emptySet())?.toMutableSet()
                    ?: LinkedHashSet()
                ids.add(messageId)
                prefs.edit().putStringSet("read_message_ids", ids).apply()
                val readIds = source as MutableState<Set<String>>
                // Assigns a new set, so the state receives a fresh value instead of the current
                // set being changed in place.
                readIds.value = readIds.value + messageId
                val selectedItem = target as MutableState<MessageDetail?>
                selectedItem.value = MessageDetail((payload as MessageItem).id)
            }
            else -> {
                val p = payload as MergedProgram
                val currentChannel = target as LiveChannel
                val channelName = currentChannel.name
                // Reminders are matched on the channel's streamId together with the programme
                // start, not on the channel name.
                val canonicalKey = currentChannel.streamId
                val channel = stateHolder as LiveTvViewModel
                val store = channel.reminderStore
                val start = p.startTimestamp
                val result: String
                if (store.hasReminder(start, canonicalKey)) {
                    // Removes every reminder with this channel and start, so any duplicates are
                    // dropped together.
                    val updated = store.reminders.value.filterNot {
                        it.channelId == canonicalKey && it.startTimestamp == start
                    }
                    store.reminders.value = updated
                    store.save()
                    result = "Reminder removed"
                } else {
                    val reminder = ReminderItem(
                        programTitle = p.title,
                        channelName = channelName,
                        channelId = canonicalKey,
                        startTimestamp = start,
                        stopTimestamp = p.endTimestamp,
                    )
                    val channelId = reminder.channelId
                    val startTimestamp = reminder.startTimestamp
                    val exists = store.hasReminder(startTimestamp, channelId)
                    if (!exists) {
                        val newList = store.reminders.value + listOf(reminder)
                        store.reminders.value = newList
                        store.save()
                    }
                    result = "Reminder set"
                }
                // The toast and the popup close run on both branches, after the store has been
                // saved.
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
                val popup = source as MutableState<Boolean>
                popup.value = false
            }
        }
    }
}
