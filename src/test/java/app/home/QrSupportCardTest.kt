package app.home

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color as AColor
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import app.qrcode.QrEncoder
import com.drareza.SnapshotApplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The QR support card as written: heading, the support QR code (encoded by the app's QrEncoder),
 * the address; its Close button takes focus, shows it, and OK (or Back) hides the card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalTestApi::class)
class QrSupportCardTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun show(visible: MutableState<Boolean>, focused: MutableState<Boolean>, focus: FocusRequester) {
        val matrix = QrEncoder.encode("https://tvservice.example/support", 120, 120, null)
        val bmp = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) bmp.setPixel(x, y, if (matrix.get(x, y)) AColor.BLACK else AColor.WHITE)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { if (visible.value) QrSupportContent(bmp, focus, visible, focused) }
        compose.waitForIdle()
    }

    @Test
    fun cardShowsQrAndAddressAndOkCloses() {
        val visible = mutableStateOf(true)
        val focused = mutableStateOf(false)
        val focus = FocusRequester()
        show(visible, focused, focus)
        compose.onNodeWithText("Need help?").assertExists()
        compose.onNodeWithContentDescription("Support QR Code").assertExists()
        compose.onNodeWithText("tvservice.example/support").assertExists()

        compose.runOnIdle { focus.requestFocus() }
        compose.waitForIdle()
        assertTrue("close button shows its focus", focused.value)
        compose.onNodeWithText("Close").performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForIdle()
        assertFalse(visible.value)
        compose.onNodeWithText("Need help?").assertDoesNotExist()
    }

    @Test
    fun backHidesTheCardToo() {
        val visible = mutableStateOf(true)
        val focused = mutableStateOf(false)
        val focus = FocusRequester()
        show(visible, focused, focus)
        compose.runOnIdle { focus.requestFocus() }
        compose.waitForIdle()
        compose.onNodeWithText("Close").performKeyInput { pressKey(Key.Back) }
        compose.waitForIdle()
        assertEquals(false, visible.value)
    }
}
