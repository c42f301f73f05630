/*
 * A single function object whose behaviour is chosen by kind, with owner and target holding
 * different types in each case. Kinds 0 to 2 handle keys: each accepts a valid event whose packed
 * key code matches either activation key, runs its action and returns true. Otherwise it returns
 * false, so the event is not consumed. Any other kind dispatches two Items through a Dispatcher
 * and returns Unit. Every branch casts owner and target unchecked, so callers must pair each kind
 * with the matching types.
 */
package app.home

import android.content.Context
import androidx.compose.runtime.MutableState
import app.compose.util.packSize
import app.input.KeyCode
import app.input.KeyEventWrapper
import app.moviedetail.PersonFilmography
import app.ui.isEventValid
import app.util.Dispatcher
import app.util.Item

internal class KeyEventHandler2(
    private val owner: Any,
    private val kind: Int,
    private val target: Any,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val e = (input as KeyEventWrapper).keyEvent
                // Events that isEventValid rejects go straight to false without any key
                // comparison.
                if (e.isEventValid("event", e, 1)) {
                    val code = e.keyCode.packSize()
                    val handled = code.sameKey(KeyCode.ACTIVATE_PRIMARY) || code.sameKey(KeyCode.ACTIVATE_SECONDARY)
                    if (handled) {
                        val owner = owner as Context
                        // Records that the welcome overlay was shown in private preferences, then
                        // hides it by setting target to false; apply writes asynchronously.
                        val welcomeVersion = owner.getSharedPreferences("drareza_welcome", 0)
                        welcomeVersion.edit()
                            .putBoolean("welcome_overlay_shown_v3", true)
                            .apply()
                        (target as MutableState<Boolean>).value = false
                        return true
                    }
                }
                return false
            }

            1 -> {
                val e = (input as KeyEventWrapper).keyEvent
                if (e.isEventValid("event", e, 1)) {
                    val code = e.keyCode.packSize()
                    val handled = code.sameKey(KeyCode.ACTIVATE_PRIMARY) || code.sameKey(KeyCode.ACTIVATE_SECONDARY)
                    if (handled) {
                        // Opens the message by storing a new MessageDetail built from the item id
                        // in target.
                        val owner = MessageDetail((owner as MessageItem).id)
                        val pattern = seasonEpisodePattern
                        (target as MutableState<MessageDetail>).value = owner
                        return true
                    }
                }
                return false
            }

            2 -> {
                val e = (input as KeyEventWrapper).keyEvent
                if (e.isEventValid("event", e, 1)) {
                    val code = e.keyCode.packSize()
                    val handled = code.sameKey(KeyCode.ACTIVATE_PRIMARY) || code.sameKey(KeyCode.ACTIVATE_SECONDARY)
                    if (handled) {
                        val target = target as PersonFilmography
                        val name = target.tmdbId
                        (owner as Function2<Int?, String?, Any>).invoke(name, target.name)
                        return true
                    }
                }
                return false
            }

            else -> {
                val second = input as Item
                val dispatcher = owner as Dispatcher
                val item = target as Item
                dispatcher.dispatch(item, second)
                return Unit
            }
        }
    }
}
