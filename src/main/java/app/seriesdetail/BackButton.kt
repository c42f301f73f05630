/*
 * Draws a full-width top row holding a single focusable "Go Back" pill for D-pad or keyboard
 * navigation. A remembered focus flag, updated by onFocusChanged, sets the pill's background,
 * border width and colour, and text opacity on each recomposition. Pressing centre or Enter, acted
 * on at key-up, or clicking calls onBack. The caller passes one FocusRequester that can move focus
 * onto the pill and another that receives focus when the user presses down from it.
 */
package app.seriesdetail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object BackButton {
    /**
     * Background of the pill while it has focus; without focus it uses a fixed colour set inline
     * below.
     */
    private val focusedColor = Color(0xFF00A8E1)
    /**
     * Used for the label text in both states; only its alpha changes with focus.
     */
    private val unfocusedColor = Color(0xFFFFFFFF)

    @Composable
    fun renderBackButton(
        onBack: () -> Unit,
        focusRequester: FocusRequester,
        downFocusRequester: FocusRequester
    ) {
        // Starts false and is set only by onFocusChanged below; remember keeps it across
        // recompositions but not after the button leaves the composition.
        var isFocused by remember { mutableStateOf(false) }
        val shape = RoundedCornerShape(20.dp)
        val bgColor = if (isFocused) focusedColor else Color(0xFF2A3A4F)
        val borderColor = if (isFocused) {
            Color.White.copy(alpha = 0.35f)
        } else Color(0xFF3A4A5F)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 48.dp, top = 24.dp, end = 48.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The requester, focusProperties and onFocusChanged come before focusable() so they
            // attach to this box's focus target; focusProperties sends a down press to
            // downFocusRequester instead of the default focus search.
            Box(
                modifier = Modifier
                    .defaultMinSize(minHeight = 40.dp)
                    .focusRequester(focusRequester)
                    .focusProperties { down = downFocusRequester }
                    .onFocusChanged { isFocused = it.isFocused }
                    .focusable()
                    .onKeyEvent { event ->
                        if (event.type == KeyEventType.KeyUp &&
                            (event.key == Key.DirectionCenter || event.key == Key.Enter)
                        ) {
                            // Acting only on KeyUp means one press calls onBack once, not on both
                            // key-down and key-up.
                            onBack()
                            // Returning true marks the key as handled.
                            true
                        } else {
                            // Other keys and all key-down events return false, so directional
                            // presses still move focus.
                            false
                        }
                    }
                    .clickable { onBack() }
            ) {
                Surface(
                    shape = shape,
                    color = bgColor,
                    border = BorderStroke(if (isFocused) 2.dp else 1.dp, borderColor)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Focused text is fully opaque; otherwise its alpha is 0.85.
                        Text(
                            "Go Back",
                            fontSize = 13.sp,
                            color = if (isFocused) unfocusedColor else unfocusedColor.copy(alpha = 0.85f)
                        )
                    }
                }
            }
        }
    }
}
