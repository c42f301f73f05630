/*
 * Draws one focusable, rounded action button for D-pad navigation, plus the shared colours it
 * uses. A remembered focus flag, updated by the focus-change modifier, picks the background,
 * border colour and border width on each recomposition. Callers can attach a FocusRequester and
 * explicit left, right, up and down neighbours. Selection comes through the Surface's own onClick,
 * and also through a D-pad centre key release when enabled is true.
 */
package app.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color

object ActionButtons {
    @Composable
    fun ActionButton(
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        text: String?,
        icon: ImageVector? = null,
        color: Color? = null,
        contentDescription: String? = null,
        focusRequester: FocusRequester? = null,
        left: FocusRequester? = null,
        right: FocusRequester? = null,
        up: FocusRequester? = null,
        down: FocusRequester? = null,
        enabled: Boolean = false,
        onFocusChanged: ((Boolean) -> Unit)? = null
    ) {
        // Remembered per call site, so each button keeps its own focus flag across recompositions,
        // and any change restyles the button.
        val isFocused = remember { mutableStateOf(false) }
        val backgroundColor =
            if (isFocused.value) ActionButtons.errorColor else ActionButtons.primaryColor
        val shape = RoundedCornerShape(20.0.dp)
        val borderColor = if (isFocused.value) Color.White.copy(
            alpha = 0.35f
        ) else ActionButtons.secondaryColor
        // The border thickens from 1dp to 2dp while focused.
        val borderStrokeWidth = if (isFocused.value) 2.0.dp else 1.0.dp
        // A button with no text gets more side padding, 20dp instead of 16dp.
        val paddingHorizontal = if (text != null) 16.0.dp else 20.0.dp
        // A null color falls back to surfaceColor, which is white, for both the icon tint and the
        // text.
        val contentColor = color ?: ActionButtons.surfaceColor
        Surface(
            onClick = onClick,
            modifier = modifier
                .defaultMinSize(minHeight = 40.dp)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                // Explicit D-pad neighbours, where given
                .focusProperties {
                    // Only non-null neighbours are assigned, so a missing direction keeps the
                    // default focus search.
                    left?.let { this.left = it }
                    right?.let { this.right = it }
                    up?.let { this.up = it }
                    down?.let { this.down = it }
                }
                .onFocusChanged { focusState ->
                    isFocused.value = focusState.isFocused
                    // Forwards every focus change after the local flag is updated, so the caller
                    // sees the same state the button draws with.
                    onFocusChanged?.invoke(focusState.isFocused)
                }
                .focusable()
                .onKeyEvent { event ->
                    if (enabled && event.type == KeyEventType.KeyUp && event.key == Key.DirectionCenter) {
                        // Fires on key release, not key press, so one press of the centre key
                        // gives one click.
                        onClick()
                        true
                    } else {
                        // Returning false leaves the event unconsumed, so other handlers still
                        // receive it. This covers every other key, and the centre key when enabled
                        // is false.
                        false
                    }
                },
            shape = shape,
            color = backgroundColor,
            border = BorderStroke(borderStrokeWidth, borderColor)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = paddingHorizontal),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon comes before the text. With both null, the row is empty but still at
                // least 40dp tall.
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = contentDescription,
                        tint = contentColor
                    )
                }
                if (text != null) {
                    Text(text = text, color = contentColor)
                }
            }
        }
    }

    val primaryColor: Color = Color(4280957519L)

    val secondaryColor: Color = Color(4282010207L)

    val errorColor: Color = Color(4278233313L)

    /**
     * Assigned in the init block below rather than at its declaration. It stays a read-only value
     * once the object is created.
     */
    val surfaceColor: Color

    init {
        surfaceColor = Color.White
    }
}
