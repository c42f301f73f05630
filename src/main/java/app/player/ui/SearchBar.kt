package app.player.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text

/**
 * The PIN dialog's content: a full-screen dimmed overlay that takes focus and routes keys to its
 * PinKeyHandler; the card shows the PIN card (title [placeholder], the digits, the error
 * [queryState]). [state] is the PIN step, [onClick] the success, [inputState] the selected digit,
 * [expandedState] the error flag, [cursorState] the setup stage.
 */
class PinDialogContent(
    private val focusRequester: FocusRequester,
    private val state: PinMode,
    private val onVerify: ((String) -> Boolean)?,
    private val onClick: () -> Unit,
    private val onPinSet: ((String) -> Unit)?,
    private val onDismiss: () -> Unit,
    private val digits: MutableState<List<Int>>,
    private val inputState: MutableIntState,
    private val queryState: androidx.compose.runtime.MutableState<String>,
    private val expandedState: androidx.compose.runtime.MutableState<Boolean>,
    private val cursorState: MutableIntState,
    private val firstPin: MutableState<String>,
    private val offsetAnimation: Animatable<Float, AnimationVector1D>,
    private val placeholder: String
) {
    @Composable
    operator fun invoke() {
        // The handler is rebuilt whenever state.ordinal or any of the four callbacks changes.
        val keyHandler = remember(state.ordinal, onVerify, onClick, onPinSet, onDismiss) {
            PinKeyHandler(onDismiss, digits, inputState, state, onVerify, onClick, onPinSet, queryState, expandedState, cursorState, firstPin)
        }
        // focusRequester comes before focusable, so requesting focus lands on this box. Preview
        // key events reach the handler before any descendant sees them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.9f), RectangleShape)
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent(keyHandler),
            contentAlignment = Alignment.Center
        ) {
            // The card is capped at 520dp wide. Its x offset is the animation value in dp, so a
            // value of -8f shifts it 8dp left.
            Card(
                modifier = Modifier
                    .widthIn(max = 520.dp)
                    .offset(x = offsetAnimation.value.dp, y = 0.dp),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(4279901214L))
            ) {
                pinCardContent(placeholder, state, digits, inputState, expandedState, queryState)(this)
            }
        }
    }
}
