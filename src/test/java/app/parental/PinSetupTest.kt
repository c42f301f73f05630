package app.parental

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.home.PinSetupActivity
import com.drareza.SnapshotApplier
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The PIN set-up activity that the parental-controls promo opens, on the remote's keys: a PIN
 * entered twice alike is stored (the PIN gate then asks for it); a confirmation that differs stores
 * nothing and asks to create it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinSetupTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun enter(pin: String) = RemoteKeys.enterPin(pin) { compose.waitForIdle() }

    @Test
    fun aPinEnteredTwiceIsStoredAndAMismatchStoresNothing() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ParentalControls(app).resetPin()
        val activity = Robolectric.buildActivity(PinSetupActivity::class.java).setup().get()
        compose.onNodeWithText("Create your PIN").assertExists()
        enter("2468")
        compose.onNodeWithText("Confirm your PIN").assertExists()
        enter("2469")
        compose.onNodeWithText("PINs don't match — try again").assertExists()
        compose.onNodeWithText("Create your PIN").assertExists()
        assertFalse(activity.isFinishing)
        assertFalse(ParentalControls(app).isPinSet())

        enter("2468")
        enter("2468")
        assertTrue(activity.isFinishing)
        val controls = ParentalControls(app)
        assertTrue(controls.isPinSet())
        assertTrue(controls.checkPin("2468"))
    }
}
