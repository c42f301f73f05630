/*
 * Lays out the inside of a settings card: a focusable header surface, then a divider, then the
 * caller's extra content. Focus is written into a state that the caller owns, and the header
 * recolors and outlines itself from that state.
 */
package app.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SwitchItemContent(
    checked: Boolean,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    focusedState: MutableState<Boolean>,
    label: String,
    rowIndex: Int,
    colIndex: Int,
    locked: Boolean
) {
    Column {
        val focused by focusedState
        // The click is forwarded only while checked is true; otherwise a tap does nothing. The top
        // corners match the card's 12 dp so the header fills the card's top edge.
        Surface(
            onClick = { if (checked) onClick() },
            modifier = Modifier.fillMaxWidth().onFocusChanged { focusedState.value = it.isFocused },
            shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
            color = if (focused) ThemeColors.Primary else ThemeColors.Surface,
            border = if (focused) BorderStroke(1.5.dp, Color.White) else null
        ) {
            renderSelectionRow(label, rowIndex, colIndex, checked, locked, focusedState)
        }
        CardDivider()
        content()
    }
}
