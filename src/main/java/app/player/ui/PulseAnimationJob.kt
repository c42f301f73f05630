package app.player.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Shakes the PIN row three times, then clears the digits and moves focus to the first one. */
internal suspend fun pulseAnimationJob(shakeXAnim: Animatable<Float, AnimationVector1D>, isPulsing: MutableState<Boolean>, digits: MutableState<List<Int>>, focusedIndex: MutableIntState) {
    // Nothing happens unless a pulse was requested.
    if (isPulsing.value == false) {
        return
    }
    repeat(3) {
        shakeXAnim.animateTo(10f, tween(50))
        shakeXAnim.animateTo(-10f, tween(50))
    }
    // Three swings to ±10 of 50 ms each, then a return to 0, take 350 ms in all.
    shakeXAnim.animateTo(0f, tween(50))
    delay(200)
    // The reset always yields four zero digits, whatever the previous length.
    digits.value = List(4) { 0 }
    focusedIndex.intValue = 0
    isPulsing.value = false
}
