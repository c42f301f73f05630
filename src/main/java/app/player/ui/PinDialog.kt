package app.player.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.Accent
import app.theme.DividerColor
import app.theme.ErrorText
import app.theme.TextPrimary

/** The PIN dialog's two uses: enter the PIN, or create one (entered twice alike). */
enum class PinMode { VERIFY, SETUP }

/** The callers' name of [PinMode]. */
typealias PinDialogMode = PinMode

/**
 * The D-pad PIN dialog: four digits changed with up/down and moved with left/right, OK confirms,
 * Back cancels ([PinKeyHandler]). VERIFY hands the PIN to [onVerify] and runs [onSuccess] when it
 * is right; SETUP asks it twice ("Create your PIN", "Confirm your PIN") and hands it to [onPinSet].
 * A wrong or mismatched PIN shakes the card, then the digits start again at 0000.
 */
@Composable
fun PinDialog(
    mode: PinDialogMode,
    onVerify: ((String) -> Boolean)? = null,
    onSuccess: () -> Unit = {},
    onPinSet: ((String) -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    val digits = remember { mutableStateOf(List(4) { 0 }) }
    val activeIndex = remember { mutableIntStateOf(0) }
    val showError = remember { mutableStateOf(false) }
    val setupStage = remember { mutableIntStateOf(0) }
    val firstPin = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val title = when {
        mode == PinMode.SETUP && setupStage.intValue == 0 -> "Create your PIN"
        mode == PinMode.SETUP && setupStage.intValue == 1 -> "Confirm your PIN"
        else -> "Enter your PIN"
    }
    val shakeOffset = remember { Animatable(0f) }
    LaunchedEffect(showError.value) {
        if (!showError.value) return@LaunchedEffect
        for (x in listOf(-12f, 12f, -8f, 8f, -4f, 0f)) shakeOffset.animateTo(x, tween(40))
        showError.value = false
        digits.value = List(4) { 0 }
        activeIndex.intValue = 0
    }
    val focusRequester = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        PinDialogContent(
            focusRequester, mode, onVerify, onSuccess, onPinSet, onDismiss, digits, activeIndex,
            errorMessage, showError, setupStage, firstPin, shakeOffset, title,
        )()
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }
}

/**
 * One digit box: ▲ and ▼ around the selected one; its border red on an error, accent while
 * selected, else the outline colour.
 */
@Composable
fun PinDigit(value: Int, isActive: Boolean, isError: Boolean) {
    val borderColor = when {
        isError -> ErrorText
        isActive -> Accent
        else -> DividerColor
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (isActive) Text("▲", Modifier.padding(bottom = 4.dp), color = Accent, fontSize = 14.sp) else Spacer(Modifier.height(22.dp))
        Box(
            Modifier
                .size(60.dp, 76.dp)
                .background(if (isActive) DividerColor.copy(alpha = 0.3f) else Color.Transparent, RoundedCornerShape(12.dp))
                .border(if (isActive) 2.5.dp else 1.dp, borderColor, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                value.toString(),
                color = if (isActive) TextPrimary else TextPrimary.copy(alpha = 0.7f),
                fontSize = 38.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
        if (isActive) Text("▼", Modifier.padding(top = 4.dp), color = Accent, fontSize = 14.sp) else Spacer(Modifier.height(22.dp))
    }
}
