package app.parental

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.livetv.LiveTvGraph
import app.livetv.LiveTvScreen
import app.livetv.LiveTvTestApp
import app.livetv.LiveTvViewModel
import app.player.ui.NavigationBarEntryPoint
import app.player.ui.ProfileGate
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
 * Adult live TV categories where ParentalControls says (ProfileGate over the live TV screen, the
 * backend stand-in's "Adult" category of the UK region): selecting it asks for the PIN and opens it
 * only with the right one (a plain category never asks); while adult content is hidden the
 * category is not listed, and neither is a category the parental settings hide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LiveTvTestApp::class, qualifiers = "w1280dp-h720dp-land")
class AdultLiveCategoryTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var g: LiveTvGraph
    private lateinit var vm: LiveTvViewModel

    @Before
    fun setUp() {
        g = LiveTvGraph(ApplicationProvider.getApplicationContext(), "LTVADULT1")
        LiveTvTestApp.component = object : NavigationBarEntryPoint, dagger.hilt.internal.GeneratedComponent {
            override fun profileManager() = g.profiles
        }
        val controls = ParentalControls(g.app)
        controls.setPin("2468")
        ProfileGate.profileStore = controls
        ProfileGate.pinRequiredState.value = false
        ProfileGate.adultFlagState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
        vm = g.liveTvViewModel()
    }

    @After
    fun tearDown() {
        ProfileGate.profileStore = null
        ProfileGate.onPinSuccess = null
        ProfileGate.onPinFailure = null
        ProfileGate.pinRequiredState.value = false
        ProfileGate.adultFlagState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
        LiveTvTestApp.component = null
        g.close()
    }

    private fun idle() = g.await("idle") { compose.waitForIdle(); true }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theAdultCategoryOpensOnlyWithThePinAndIsHiddenWithAdultContent() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            LiveTvScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, null, vm)
            ParentalPinPrompt()
        }
        g.await("categories") { vm.categories.value.any { it.categoryId == "190" } && vm.selectedCategoryId.value != null }
        assertTrue(vm.isAdultCategory("190"))
        idle()
        val landing = vm.selectedCategoryId.value

        // A plain category opens at once.
        compose.onNodeWithText("News").performClick()
        idle()
        assertEquals("102", vm.selectedCategoryId.value)
        assertFalse(shown("Enter your PIN"))

        // The adult one asks for the PIN first; a wrong PIN keeps it closed.
        compose.onNodeWithText("Adult").performClick()
        idle()
        assertTrue(shown("Enter your PIN"))
        assertEquals("102", vm.selectedCategoryId.value)
        RemoteKeys.enterPin("1111") { idle() }
        assertTrue(shown("Incorrect PIN"))
        assertEquals("102", vm.selectedCategoryId.value)
        RemoteKeys.enterPin("2468") { idle() }
        assertEquals("190", vm.selectedCategoryId.value)
        g.await("adult channels") { vm.channels.value.map { it.streamId }.containsAll(listOf("1901", "1902")) }
        assertTrue(landing != "190")

        // Adult content hidden: the category leaves the list; a hidden category id too.
        ProfileGate.adultFlagState.value = true
        ProfileGate.profilesState.value = setOf("103")
        idle()
        assertFalse(shown("Adult"))
        assertFalse(shown("Sports"))
        assertTrue(shown("News"))
    }
}
