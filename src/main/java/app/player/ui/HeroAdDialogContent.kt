/*
 * Draws the body of the sport event message dialog. A call with a non-zero tag draws a framed
 * surface and calls itself with tag 0 to fill it, so one call produces both layers. The
 * FocusRequester passed as onAction is attached to the button so that the caller can move focus
 * onto it. Focus changes write visibleState, and that value picks the button's colour and border
 * on the next recomposition. Both a click and a confirm key release on the button end in
 * onDismiss.
 */
package app.player.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.player.ui.HeroAdDialogs.accentColor
import app.player.ui.HeroAdDialogs.borderColor
import app.player.ui.HeroAdDialogs.overlayColor

// tag 0 draws the message lines and the button, any other tag the framed surface around them
@Composable
internal fun HeroAdDialogContent(
    tag: Int,
    ads: SportEventMessageDialogState,
    onAction: FocusRequester,
    onDismiss: () -> Unit,
    visibleState: MutableState<Boolean>
) {
    if (tag == 0) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Blank lines are dropped before numbering, so the first non-blank line takes the bold
            // 16sp title style; if line1 is blank, line2 becomes the title.
            listOf(ads.line1, ads.line2, ads.line3).filter { it.isNotBlank() }.forEachIndexed { index, text ->
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (index == 0) Color.White else Color.White.copy(alpha = 0.82f),
                    fontSize = if (index == 0) 16.sp else 14.sp,
                    fontWeight = if (index == 0) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Start
                )
            }
            // Focus drives visibleState. When focused, the button is full accent with a white
            // border; otherwise it is at 35% alpha with no border. Releasing a confirm key on it
            // calls onDismiss and is consumed; other key events pass through.
            Surface(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(onAction)
                    .onFocusChanged { visibleState.value = it.isFocused }
                    .focusable()
                    .onKeyEvent {
                        // NumPadEnter is accepted here as well as Enter and the centre key.
                        if (it.type == KeyEventType.KeyUp &&
                            (it.key == Key.Enter || it.key == Key.DirectionCenter || it.key == Key.NumPadEnter)
                        ) { onDismiss(); true } else false
                    },
                shape = RoundedCornerShape(8.dp),
                color = if (visibleState.value) accentColor else accentColor.copy(alpha = 0.35f),
                border = if (visibleState.value) BorderStroke(1.5.dp, Color.White) else null
            ) {

            }
        }
    } else {
        // Padding is set before the Surface draws its own shape, so the 24dp sits as empty margin
        // inside the half-width box, around the visible frame.
        Surface(
            modifier = Modifier.fillMaxWidth(0.5f).padding(24.dp),
            shape = RoundedCornerShape(12.dp),
            color = borderColor,
            border = BorderStroke(1.dp, overlayColor)
        ) {
            // The same focus requester and focus state are passed down, so the focus request in
            // the dialog host reaches the inner button.
            HeroAdDialogContent(0, ads, onAction, onDismiss, visibleState)
        }
    }
}
