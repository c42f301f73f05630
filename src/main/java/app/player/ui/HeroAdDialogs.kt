/*
 * Shows the message dialog whenever a state is supplied, and moves focus to its button when that
 * state first appears or changes. Also holds the shared colours that the content composable
 * imports.
 */
package app.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

internal object HeroAdDialogs {
    /**
     * Colours are given as packed ARGB long values.
     */
    val accentColor: Color = Color(4278233313L)
    val borderColor: Color = Color(4280559142L)
    val overlayColor: Color = Color(4282010207L)

    @Composable
    fun showDialog(
        state: SportEventMessageDialogState?,
        onDismiss: () -> Unit
    ) {
        // A null state draws nothing, so the dialog exists only while a state is present.
        if (state == null) return
        val focusRequester = remember { FocusRequester() }
        val visibleState = remember { mutableStateOf(false) }
        // Keyed on the state, so focus is requested again each time a different message is shown.
        LaunchedEffect(state) {
            focusRequester.requestFocus()
        }
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            HeroAdDialogContent(1, state, focusRequester, onDismiss, visibleState)
        }
    }
}
