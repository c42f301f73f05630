package app.player.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drareza.data.model.HeroAd
import kotlinx.coroutines.delay

/**
 * Advances [jumpIndex] every [autoScrollDelayMs], wrapping back to 0 at the end.
 * Does nothing when [userInteracted] is set or there is at most one item.
 */
suspend fun HeroCarouselAutoScroll(
    heroActions: List<HeroAd>,
    autoScrollDelayMs: Long,
    userInteracted: MutableState<Boolean>,
    triggerJump: MutableState<Boolean>,
    jumpIndex: MutableIntState,
) {
    // userInteracted is checked only once, before the loop starts.
    if (userInteracted.value || heroActions.size <= 1) return
    delay(autoScrollDelayMs)
    // The loop only ends when the coroutine is cancelled, since delay is the cancellation point.
    while (true) {
        triggerJump.value = false
        // The index wraps to the start: with 3 items, 2 becomes (2 + 1) % 3 = 0.
        jumpIndex.intValue = (jumpIndex.intValue + 1) % heroActions.size
        delay(autoScrollDelayMs)
    }
}
