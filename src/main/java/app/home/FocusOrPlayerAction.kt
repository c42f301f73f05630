/*
 * A callback whose kind decides how target, source and the argument passed to invoke are cast;
 * kinds 0 and 1 return Unit, while other kinds return whatever the overlay setup returns.
 */
package app.home

import app.focus.FocusStateSink
import app.focus.FocusTarget
import com.drareza.player.IPlayer
import com.drareza.ui.screens.player.PlayerActivity

/** Shared callback: kinds 0 and 1 set focus properties, any other kind runs the player's overlay setup. */
class FocusOrPlayerAction(
    val kind: Int,
    val target: Any?,
    val source: Any?,
    val enabled: Boolean
) : (Any?) -> Any {

    /**
     * Always builds kind 0, so target becomes the enter focus, and source becomes the cancel focus
     * only when enabled is true.
     */
    constructor(target: FocusTarget, enabled: Boolean, source: FocusTarget) : this(0, target, source, enabled)

    override operator fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val sink = p1 as FocusStateSink
                sink.setEnterFocus(target as FocusTarget)
                sink.setCancelFocus(if (enabled) source as FocusTarget else FocusTarget.defaultRequester)
                return Unit
            }
            1 -> {
                val sink = p1 as FocusStateSink
                sink.setExitFocus((if (enabled) target else source) as FocusTarget)
                return Unit
            }
            else -> {
                // In this branch the argument is read as a content position in milliseconds, and a
                // non-Long argument makes the cast throw.
                val contentPositionMs = p1 as Long
                val activity = target as PlayerActivity
                val player = source as IPlayer
                return PlayerActivity.dispatchComposeOverlaySetup(enabled, activity, player, contentPositionMs)
            }
        }
    }
}
