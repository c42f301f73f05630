package app.parental

import app.browse.AppStart
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.player.ui.ProfileGate
import app.player.ui.adultAccessGranted
import app.player.ui.requestAdultAccess
import com.drareza.SnapshotApplier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The parental PIN prompt (ParentalPinPrompt over ProfileGate): an adult request with a PIN set asks
 * for it on the remote's keys; a wrong PIN is refused and opens nothing, the right one opens the
 * section, starts the 30-minute unlock (told until Continue), so the next request goes through
 * without asking; Back runs the failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentalPinPromptTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var controls: ParentalControls

    @Before
    fun setUp() {
        controls = ParentalControls(ApplicationProvider.getApplicationContext())
        controls.setPin("2468")
        ProfileGate.profileStore = controls
        ProfileGate.pinRequiredState.value = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { ParentalPinPrompt() }
        compose.waitForIdle()
    }

    @After
    fun tearDown() {
        ProfileGate.profileStore = null
        ProfileGate.onPinSuccess = null
        ProfileGate.onPinFailure = null
        ProfileGate.pinRequiredState.value = false
        AppStart.resetAdultAccess()
    }

    private fun enter(pin: String) = RemoteKeys.enterPin(pin) { compose.waitForIdle() }

    private fun promptShown() = compose.onAllNodesWithText("Enter your PIN").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theRightPinOpensTheSectionAndUnlocksForThirtyMinutes() {
        val opened = mutableListOf<String>()
        assertFalse(promptShown())
        requestAdultAccess({ opened += "refused" }, { opened += "adult" }, true)
        compose.waitForIdle()
        assertTrue(promptShown())

        enter("1357")
        compose.onNodeWithText("Incorrect PIN").assertExists()
        assertTrue(opened.isEmpty())

        enter("2468")
        assertEquals(listOf("adult"), opened)
        assertFalse(promptShown())
        // The grant is told once, until Continue.
        compose.onNodeWithText("Adult Content Unlocked").assertExists()
        compose.onNodeWithText("Continue").performClick()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Adult Content Unlocked").fetchSemanticsNodes().isEmpty())
        assertTrue(adultAccessGranted.value)
        assertTrue(System.currentTimeMillis() - controls.unlockTime < 5_000)

        // Within the unlock the next request goes straight through.
        requestAdultAccess(null, { opened += "again" }, true)
        compose.waitForIdle()
        assertFalse(promptShown())
        assertEquals(listOf("adult", "again"), opened)
    }

    @Test
    fun cancelRunsTheFailureAndNonAdultRequestsNeverAsk() {
        val opened = mutableListOf<String>()
        requestAdultAccess(null, { opened += "plain" }, false)
        compose.waitForIdle()
        assertFalse(promptShown())
        assertEquals(listOf("plain"), opened)

        ProfileGate.requestPin({ opened += "cancelled" }, { opened += "adult" }, true)
        compose.waitForIdle()
        assertTrue(promptShown())
        RemoteKeys.press(android.view.KeyEvent.KEYCODE_BACK) { compose.waitForIdle() }
        assertFalse(promptShown())
        assertEquals(listOf("plain", "cancelled"), opened)
        assertEquals(false, ProfileGate.pinRequiredState.value)
    }
}
