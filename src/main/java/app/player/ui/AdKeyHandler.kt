/*
 * Handles remote-control keys in one of two ways, chosen by which constructor built it, and is
 * used as a plain (KeyEvent) -> Boolean function. In the first mode, left and right presses move a
 * shared index around the ad list, and a confirm release passes the current ad to onAction. In the
 * second mode, a confirm release saves the message id as read in shared preferences and in the
 * in-memory read set, then publishes the message detail. The return value is true when the event
 * was consumed.
 */
package app.player.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.home.MessageDetail
import app.home.MessageItem
import com.drareza.data.model.HeroAd
import java.util.LinkedHashSet

internal class AdKeyHandler : (KeyEvent) -> Boolean {
    /**
     * Both modes share one set of fields, and each constructor fills only its own mode's fields
     * and nulls the rest, so the !! reads below rely on mode matching the constructor used.
     */
    private val mode: Int; private val ads: List<HeroAd>?; private val onAction: ((HeroAd) -> Unit)?
    private val visibleState: MutableState<Boolean>?; private val navigatedState: MutableState<Boolean>?; private val index: MutableIntState?
    private val readState: MutableState<MessageDetail?>?
    private val context: Context?; private val messageId: String?; private val message: MessageItem?; private val callback: MutableState<Set<String>>?

    constructor(ads: List<HeroAd>, onAction: (HeroAd) -> Unit, visibleState: MutableState<Boolean>, navigatedState: MutableState<Boolean>, index: MutableIntState) {
        mode = 0; this.ads = ads; this.onAction = onAction; this.visibleState = visibleState; this.navigatedState = navigatedState; this.index = index
        this.readState = null; this.context = null; this.messageId = null; this.message = null; this.callback = null
    }

    constructor(context: Context, messageId: String, message: MessageItem, readIdsState: MutableState<Set<String>>, readState: MutableState<MessageDetail?>) {
        mode = 1; this.ads = null; this.onAction = null; this.visibleState = null; this.navigatedState = null; this.index = null; this.readState = readState
        this.context = context; this.messageId = messageId; this.message = message; this.callback = readIdsState
    }

    override fun invoke(event: KeyEvent): Boolean {
        return if (mode == 0) {
            handleAdKey(event)
        } else {
            var active = false
            // Only the release of Enter or the centre key counts, so key-down events and every
            // other key return false and pass through.
            if (event.type == KeyEventType.KeyUp && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
                val ctx = context!!; val msgId = messageId!!
                val pref = ctx.getSharedPreferences("message_center_v2", 0)
                val stored = pref.getStringSet("read_message_ids", emptySet<String>())
                // The stored set is copied before adding, because the platform requires that the
                // set returned by getStringSet not be modified.
                val ids = stored?.toMutableSet() ?: LinkedHashSet()
                ids.add(msgId)
                pref.edit().putStringSet("read_message_ids", ids).apply()
                // A new set is assigned rather than the old one mutated, so readers of the Compose
                // state see the change.
                callback!!.value = callback.value + msgId
                readState!!.value = MessageDetail(message!!.data)
                active = true
            }
            active
        }
    }

    // Left/right cycle through the ads, confirm opens the current one
    private fun handleAdKey(event: KeyEvent): Boolean {
        val current = visibleState!!; val items = ads!!; val callback = onAction!!
        val navigated = navigatedState!!; val position = index!!
        // While the visible flag is false, the handler declines every key and lets it reach other
        // handlers.
        if (!current.value) return false
        return if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
            // With one ad or none, left and right are still consumed but leave the index as it is.
            if (items.size > 1) {
                navigated.value = true
                // The index wraps backwards: with 3 ads, 1 becomes 0 and 0 becomes 2.
                position.intValue = (if (position.intValue > 0) position.intValue else items.size) - 1
            }
            true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            if (items.size > 1) {
                navigated.value = true
                // The index wraps forwards: with 3 ads, 1 becomes 2 and 2 becomes 0.
                position.intValue = if (position.intValue < items.size - 1) position.intValue + 1 else 0
            }
            true
        } else if (event.type == KeyEventType.KeyUp && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
            // getOrNull skips the callback when the index is outside the list, for example when
            // the list is empty, but the key is still consumed.
            items.getOrNull(position.intValue)?.let { callback(it) }
            true
        } else {
            false
        }
    }
}
