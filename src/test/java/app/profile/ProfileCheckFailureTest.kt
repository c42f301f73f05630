package app.profile

import androidx.lifecycle.ViewModelProvider
import app.login.AuthViewModel
import com.drareza.StartHarness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/**
 * The welcome route's profile check failing, from the start: the error is kept and the welcome
 * leads to the profile selector (as the compiled CheckProfileFailure step does) instead of waiting
 * for the splash watchdog.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileCheckFailureTest : StartHarness() {

    @After
    fun profilesBackUp() {
        BackendServer.shared().service().setProfilesDown(false)
    }

    @Test
    fun failedCheckKeepsItsErrorAndLeadsToTheSelector() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()
        // A session handed over by test code; the stand-in's profiles API is down (HTTP 503).
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber("7000123")
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        nav.navigate("welcome") { popUpTo(0) { inclusive = true } }
        assertEquals("welcome", awaitRoute(activity, 5_000) { it == "welcome" })
        pump(500)
        BackendServer.shared().service().setProfilesDown(true)

        val welcome = ViewModelProvider(nav.getBackStackEntry("welcome"))
        val profiles = welcome[ProfileDecisionViewModel::class.java]
        // The activation check itself stays the server's: test code marks this device activated.
        val auth = welcome[AuthViewModel::class.java]
        auth.uiState.value = auth.uiState.value.copy(isActivated = true)

        // Well before the splash watchdog's 30 s.
        assertEquals("profile_selector", awaitRoute(activity, 15_000) { it == "profile_selector" })
        assertEquals("Request failed: 503", profiles.errorMessage.value)
        assertNull(profiles.selectedProfile.value)
    }
}
