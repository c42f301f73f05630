package app.parental

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import app.player.ui.ProfileGate
import app.settings.PinDialog
import app.settings.PinDialogMode
import kotlinx.coroutines.flow.StateFlow

/**
 * The prompt of ProfileGate.requestPin: once a request for adult content found "require PIN" on, a
 * PIN set and no unlock younger than 30 minutes, it stored its callbacks and raised
 * ProfileGate.pinRequiredState; this asks for the parental PIN then. The right PIN (salted SHA-256,
 * ParentalControls.checkPin) starts the 30-minute unlock (ParentalControls.unlockTime), lowers the
 * flag and runs the stored success; a wrong PIN is refused in the dialog; Cancel lowers the flag and
 * runs the stored failure, if any. Nothing shows without a store or without a waiting request.
 */
@Composable
fun ParentalPinPrompt() {
    @Suppress("UNCHECKED_CAST")
    val required by (ProfileGate.pinRequiredFlow as StateFlow<Boolean>).collectAsState()
    val controls = ProfileGate.profileStore ?: return
    if (!required || ProfileGate.onPinSuccess == null) return
    PinDialog(
        mode = PinDialogMode.VERIFY,
        onVerify = { pin -> controls.checkPin(pin) },
        onSuccess = {
            controls.unlockTime = System.currentTimeMillis()
            val success = ProfileGate.onPinSuccess
            ProfileGate.onPinSuccess = null
            ProfileGate.onPinFailure = null
            ProfileGate.pinRequiredState.value = false
            success?.invoke()
        },
        onDismiss = {
            val failure = ProfileGate.onPinFailure
            ProfileGate.onPinSuccess = null
            ProfileGate.onPinFailure = null
            ProfileGate.pinRequiredState.value = false
            failure?.invoke()
        },
    )
}
