package app.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Holds a row with [horizontal] and [vertical] padding around it. */
@Composable
fun RowContainer(horizontal: Dp, vertical: Dp, content: @Composable () -> Unit) {
    Box(modifier = Modifier.padding(horizontal = horizontal, vertical = vertical)) {
        content()
    }
}
