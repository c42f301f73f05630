/*
 * Copies each non-null focus neighbour (left, right, up, down) onto a Compose FocusProperties
 * scope and leaves every null direction as the scope already had it. Being a
 * Function1<FocusProperties, Unit>, an instance can serve as the block of a focusProperties
 * modifier.
 */
package app.player.ui

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Applies the given focus neighbours, where set, to a focusProperties scope. */
class FocusRedirect(private val left: FocusRequester?, private val right: FocusRequester?, private val up: FocusRequester?, private val down: FocusRequester?, private val kind: Int) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        // Both branches run the same assignments, so the value of kind does not change the
        // outcome.
        when (kind) {
            0 -> {
                val context = focusProperties
                val left = this.left;
                val right = this.right;
                val up = this.up;
                val down = this.down
                // A null neighbour is skipped rather than written, so that direction keeps the
                // scope's prior value.
                if (left != null) context.left = left
                if (right != null) context.right = right
                if (up != null) context.up = up
                if (down != null) context.down = down
                return
            }
            else -> {
                val context = focusProperties
                val left = this.left;
                val right = this.right;
                val up = this.up;
                val down = this.down
                if (left != null) context.left = left
                if (right != null) context.right = right
                if (up != null) context.up = up
                if (down != null) context.down = down
            }
        }
    }
}
