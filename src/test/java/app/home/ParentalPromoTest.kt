package app.home

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.drareza.SnapshotApplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The parental-controls promo over the home: shown once, Back does not leave it, its Continue (OK)
 * hides it and opens PinSetupActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class ParentalPromoTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun open(): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val context = LocalContext.current
            ParentalPromoOverlay(context, rememberParentalPromo(context))
        }
        compose.waitForIdle()
        return activity
    }

    @Test
    fun promoShowsOnceAndContinueOpensPinSetup() {
        val activity = open()
        compose.onNodeWithText("Better Parental Controls").assertExists()
        // Back is swallowed: the promo stays
        compose.onNodeWithText("Continue").performKeyInput { pressKey(Key.Back) }
        compose.onNodeWithText("Better Parental Controls").assertExists()

        compose.onNodeWithText("Continue").performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        compose.onNodeWithText("Better Parental Controls").assertDoesNotExist()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PinSetupActivity::class.java.name, started.component!!.className)

        // shown once
        assertFalse(shouldShowParentalPromo(activity))
        open()
        compose.onNodeWithText("Better Parental Controls").assertDoesNotExist()
    }
}
