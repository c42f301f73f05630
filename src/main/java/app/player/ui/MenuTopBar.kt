/*
 * Draws a rounded, bordered card at most 560 dp wide that holds one clickable "Back to menu"
 * label, and moves focus to that label as soon as the bar enters composition. The label carries
 * the FocusRequester that the one-time effect calls, so keyboard or remote focus lands on it
 * without navigation. Clicking it hands control to the caller through onBackToMenu.
 */
package app.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

val containerColor = Color(0xFF242626)
/**
 * Used here only for the card border, drawn at 25% alpha.
 */
val contentColor = Color(0xFF00A8E1)

// Card with a way back to the menu; takes focus once it is shown
@Composable
fun BackToMenuBar(onBackToMenu: () -> Unit, modifier: Modifier = Modifier) {
    val isVisible = remember { mutableStateOf(true) }
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the bar first composes, not on each recomposition. It
    // relies on the Text below having attached focusRequester during that composition, so the
    // isVisible gate and this request must stay in step.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Surface(
        modifier = modifier.widthIn(max = 560.dp),
        shape = RoundedCornerShape(16.dp),
        color = containerColor,
        border = BorderStroke(1.dp, contentColor.copy(alpha = 0.25f)),
    ) {
        if (isVisible.value) {
            Text(
                "Back to menu",
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .clickable { onBackToMenu() }
            )
        }
    }
}
