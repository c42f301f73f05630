package app.parental

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.home.PinSetupActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The PIN set-up activity that the parental-controls promo opens: a PIN entered twice alike is
 * stored (the PIN gate then asks for it); two PINs that differ store nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinSetupTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun enter(pin: String) {
        compose.onNode(hasSetTextAction()).performTextInput(pin)
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
    }

    @Test
    fun aPinEnteredTwiceIsStored() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ParentalControls(app).resetPin()
        val activity = Robolectric.buildActivity(PinSetupActivity::class.java).setup().get()
        compose.onNodeWithText("Set a 4-digit PIN").assertExists()
        enter("2468")
        compose.onNodeWithText("Confirm PIN").assertExists()
        enter("2468")
        assertTrue(activity.isFinishing)
        val controls = ParentalControls(app)
        assertTrue(controls.isPinSet())
        assertTrue(controls.checkPin("2468"))
    }

    @Test
    fun twoDifferentPinsStoreNothing() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ParentalControls(app).resetPin()
        val activity = Robolectric.buildActivity(PinSetupActivity::class.java).setup().get()
        enter("1111")
        enter("2222")
        compose.onNodeWithText("The PINs did not match").assertExists()
        assertFalse(activity.isFinishing)
        assertFalse(ParentalControls(app).isPinSet())
    }
}
