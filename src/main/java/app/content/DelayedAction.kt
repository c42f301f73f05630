package app.content

import K.d0_2
import app.focus.o_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Delayed focus jump: when the observed state holds a value, waits 150 ms
 * and then requests focus on the target.
 */
class DelayedAction(
    private val targetId: o_2,
    private val readyState: d0_2<*>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null value returns at once without waiting.
        if (readyState.value == null) return
        delay(150)
        // Any exception from the request is swallowed, so the coroutine completes normally.
        try {
            targetId.b()
        } catch (
            e: Exception) {
            // Failures of the focus request are ignored
        }
    }
}
