/*
 * Implements one Function1 whose behavior is picked by kind on each call, casting the argument and
 * state to the types that kind expects. Most kinds are focus-change handlers that write a Boolean
 * into state. Others read state as a BrowseUiState, a String callback or a Boolean. A cast throws
 * ClassCastException when the argument or state does not match the kind.
 */
package app.browse

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusState
import app.effects.DisposeAction
import app.player.ui.readBooleanState

/**
 * Shared lambda selected by [kind]: focus-change handlers that store the focus flag in [state],
 * a progress lookup by id, a dispose effect and speech-recognition result handlers.
 */
internal class ActionLambda(private val kind: Int, private val state: androidx.compose.runtime.MutableState<Any>) : kotlin.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Stores isFocused; kinds 22, 23 and any unlisted kind handle the argument the same
            // way.
            1, 0, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 16, 21, 24, 25, 26, 27, 28 -> {
                val focusState = p1 as FocusState
                focusState.isFocused.also { state.value = it }
                Unit
            }
            3 -> {
                // Returns the progress for this id, or null when progressById has no entry for it.
                val id = p1 as String
                (state.value as BrowseUiState).progressById[id]
            }
            4 -> {
                // The argument is only type-checked; the returned DisposeAction wraps this same
                // state.
                p1 as DisposableEffectScope
                DisposeAction(state, 2)
            }
            14, 15 -> {
                val value = p1 as String
                (state.value as kotlin.Function1<String, Any?>).invoke(value)
                Unit
            }
            17 -> {
                val focusState = p1 as FocusState
                // hasFocus is also true when a descendant holds focus, unlike isFocused in the
                // other focus kinds.
                focusState.hasFocus.also { state.value = it }
                Unit
            }
            18 -> {
                val properties = p1 as FocusProperties
                properties.canFocus = readBooleanState(state)
                Unit
            }
            19 -> {
                val focusState = p1 as FocusState
                // Clears the flag only on focus loss, and writes only when it is currently true.
                if (!focusState.isFocused) {
                    if (readBooleanState(state)) {
                        state.value = false
                    }
                }
                Unit
            }
            20 -> {
                val result = p1 as androidx.activity.result.ActivityResult
                if (result.resultCode == android.app.Activity.RESULT_OK) {
                    val data = result.data
                    // Takes the first recognized phrase, trimmed; when the data or the result list
                    // is missing, the value is empty, so a blank or whitespace-only phrase never
                    // reaches the callback.
                    val spoken = data?.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                        ?.trim().orEmpty()
                    if (spoken.isNotBlank()) {
                        (state.value as kotlin.Function1<String, Any?>).invoke(spoken)
                    }
                }
                Unit
            }
            22, 23 -> {
                val focusState = p1 as FocusState
                focusState.isFocused.also { state.value = it }
                Unit
            }
            else -> {
                val focusState = p1 as FocusState
                focusState.isFocused.also { state.value = it }
                Unit
            }
        }
    }
}
