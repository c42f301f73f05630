package app.parental

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.player.ui.ProfileGate
import app.player.ui.PinDialog
import app.player.ui.PinDialogMode
import kotlinx.coroutines.flow.StateFlow

/**
 * The prompt of ProfileGate.requestPin: once a request for adult content found "require PIN" on, a
 * PIN set and no unlock younger than 30 minutes, it stored its callbacks and raised
 * ProfileGate.pinRequiredState; this asks for the parental PIN then. The right PIN (salted SHA-256,
 * ParentalControls.checkPin) starts the 30-minute unlock (ParentalControls.unlockTime), lowers the
 * flag, runs the stored success and tells that adult content is unlocked for 30 minutes (until
 * Continue); a wrong PIN is refused in the dialog; Back lowers the flag and runs the stored failure,
 * if any. Nothing else shows without a store or without a waiting request.
 */
@Composable
fun ParentalPinPrompt() {
    @Suppress("UNCHECKED_CAST")
    val required by (ProfileGate.pinRequiredFlow as StateFlow<Boolean>).collectAsState()
    var recheck by remember { mutableStateOf(0) }
    var unlockedNotice by remember { mutableStateOf(false) }
    if (unlockedNotice) {
        AlertDialog(
            onDismissRequest = { unlockedNotice = false },
            confirmButton = { TextButton(onClick = { unlockedNotice = false }) { Text("Continue") } },
            title = { Text("Adult Content Unlocked") },
            text = { Text("Adult content is unlocked for 30 minutes and will lock automatically.\n\nTo lock it sooner, open Settings → Parental Controls and choose “Lock Now”, or restart the app.") },
        )
    }
    // The flag is read first, so a change recomposes the prompt even while there was no store yet.
    if (!required) return
    val controls = ProfileGate.profileStore ?: return
    // The nav host's PinStateSyncJob raises the flag on every route change while a PIN exists, with
    // no request waiting: it is lowered again, so the next request's raise shows the prompt (a
    // request that came in meanwhile is shown at once).
    if (ProfileGate.onPinSuccess == null) {
        LaunchedEffect(recheck) {
            if (ProfileGate.onPinSuccess == null) ProfileGate.pinRequiredState.value = false else recheck++
        }
        return
    }
    PinDialog(
        mode = PinDialogMode.VERIFY,
        onVerify = { pin -> controls.checkPin(pin) },
        onSuccess = {
            controls.unlockTime = System.currentTimeMillis()
            val success = ProfileGate.onPinSuccess
            ProfileGate.onPinSuccess = null
            ProfileGate.onPinFailure = null
            ProfileGate.pinRequiredState.value = false
            unlockedNotice = true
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
