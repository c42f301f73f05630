package app.home

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.parental.ParentalControls
import app.player.ui.PinDialog
import app.player.ui.PinDialogMode

/**
 * The parental PIN set-up that ParentalControlsPromo opens: a 4-digit PIN entered twice alike is
 * stored by [ParentalControls] (salted SHA-256) and the screen closes; Cancel or back closes it
 * without a PIN.
 */
class PinSetupActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controls = ParentalControls(applicationContext)
        setContent {
            PinDialog(
                mode = PinDialogMode.SETUP,
                onPinSet = { pin ->
                    controls.setPin(pin)
                    finish()
                },
                onDismiss = { finish() },
            )
        }
    }
}
