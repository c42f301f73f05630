/*
 * Adapts a dismiss callback into a suspending pointer-input handler by passing it to the tap
 * detector through ActionCallback kind 0, which ignores the tap position.
 */
package app.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

class DismissActionCoroutine(
    private val onDismiss: () -> Unit,
) : suspend (PointerInputScope) -> Unit {

    // Runs onDismiss on every tap.
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onTap = ActionCallback(0, onDismiss))
    }
}
