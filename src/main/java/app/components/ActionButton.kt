package app.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The pill button of the detail and account screens: an optional icon and a caption ([label], or
 * [text]; none when [iconOnly]). With [autoFocus] it takes focus when it first appears. Enter/OK or a click runs [onClick]. Left and right move focus to
 * [previousFocusRequester] / [nextFocusRequester] when given; [onActionRequest] hears every focus
 * change of the button.
 */
@Composable
fun ActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    text: String? = null,
    icon: ImageVector? = null,
    containerColor: Color? = null,
    contentDescription: String? = null,
    focusRequester: FocusRequester? = null,
    previousFocusRequester: FocusRequester? = null,
    nextFocusRequester: FocusRequester? = null,
    iconOnly: Boolean = false,
    autoFocus: Boolean = false,
    onActionRequest: ((FocusState) -> Unit)? = null,
) {
    var isFocused by remember { mutableStateOf(false) }
    // autoFocus takes focus once, when the button first appears.
    val ownRequester = focusRequester ?: remember { FocusRequester() }
    if (autoFocus) {
        LaunchedEffect(Unit) { runCatching { ownRequester.requestFocus() } }
    }
    val caption = if (iconOnly) null else (label ?: text)
    val background = when {
        isFocused -> Color.White
        containerColor != null -> containerColor
        else -> Color(0xFF2A3A4F)
    }
    val content = if (isFocused) Color(0xFF161717) else Color.White
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = 40.dp)
            .focusRequester(ownRequester)
            .focusProperties {
                previousFocusRequester?.let { left = it }
                nextFocusRequester?.let { right = it }
            }
            .onFocusChanged {
                isFocused = it.isFocused
                onActionRequest?.invoke(it)
            }
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp &&
                    (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)
                ) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .focusable()
            .clickable { onClick() },
        shape = RoundedCornerShape(20.dp),
        color = background,
        border = BorderStroke(if (isFocused) 2.dp else 1.dp, if (isFocused) Color.White.copy(alpha = 0.35f) else Color(0xFF3A4A5F)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = if (caption == null) 10.dp else 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(imageVector = icon, contentDescription = contentDescription ?: caption, tint = content, modifier = Modifier.size(20.dp))
            }
            if (caption != null) {
                if (icon != null) Spacer(Modifier.width(8.dp))
                Text(text = caption, color = content, fontSize = 14.sp)
            }
        }
    }
}
