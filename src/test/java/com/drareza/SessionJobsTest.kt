package com.drareza

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.drareza.data.repository.CredentialRefreshManager
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The nav host's session jobs (DrareZaNavHost) as the credential refresh drives them. The stand-in
 * never activates a device, so the refresh's answers (renewing jail, forced logout) are set by test
 * code on CredentialRefreshManager's own state, and the session's B2C token is handed to
 * CredentialsManager by test code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class SessionJobsTest : StartHarness() {
    private val refresh get() = CredentialRefreshManager.getInstance()

    @Suppress("UNCHECKED_CAST")
    private fun <T> refreshState(name: String): MutableStateFlow<T> =
        CredentialRefreshManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(refresh) as MutableStateFlow<T>

    /** The refresh's forced logout (relink/revoke or an unconfirmed pending answer). */
    private fun forceLogout() {
        CredentialRefreshManager::class.java.getDeclaredMethod("forceLogout", String::class.java)
            .apply { isAccessible = true }.invoke(refresh, "test")
    }

    private val offAir = "off_air?channelName=News&streamId=7"
    private val offAirRoute = "off_air?channelName={channelName}&streamId={streamId}"

    @After
    fun leaveTheJail() {
        refreshState<Boolean>("_renewingJailState").value = false
        refresh.resetForcedLogoutEvent()
    }

    @Test
    fun renewingJailHoldsTheSessionAndItsExitLeadsHome() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()
        credentials.saveB2CToken("b2c-token-1")
        nav.navigate(offAir)
        assertEquals(offAirRoute, awaitRoute(activity) { it == offAirRoute })

        // The refresh got no B2C token: it clears it and enters the jail.
        val deviceKey = credentials.getDeviceKey()
        credentials.clearB2CToken()
        refreshState<Boolean>("_renewingJailState").value = true
        assertEquals("renewing", awaitRoute(activity, 10_000) { it == "renewing" })
        pump(1_000)
        // The jail is no logout: no modal, the device stays linked.
        assertFalse(shown("You've been logged out"))
        assertEquals(deviceKey, credentials.getDeviceKey())

        // The next refresh brings a token back: the jail's exit re-inits B2C and goes home.
        credentials.saveB2CToken("b2c-token-2")
        refreshState<Boolean>("_renewingJailState").value = false
        refreshState<Long>("_credentialsRestored").value = System.currentTimeMillis()
        assertEquals("home", awaitRoute(activity, 10_000) { it == "home" })
        assertNull(nav.previousBackStackEntry)
        assertFalse(shown("You've been logged out"))
    }

    @Test
    fun forcedLogoutLeadsBackToLogin() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()

        // Forced logout on a screen of the session: the logout modal, then login with nothing behind.
        credentials.saveB2CToken("b2c-token-1")
        nav.navigate(offAir)
        awaitRoute(activity) { it == offAirRoute }
        forceLogout()
        pump(1_000)
        assertTrue(shown("You've been logged out"))
        assertEquals(offAirRoute, route(activity))
        assertNull(credentials.getB2CToken())
        assertEquals(0L, refresh.forcedLogout.value)
        compose.onNodeWithText("OK").performClick()
        assertEquals("login", awaitRoute(activity, 10_000) { it == "login" })
        assertNull(nav.previousBackStackEntry)
        assertFalse(shown("You've been logged out"))

        // Forced logout on the welcome screen goes straight to login (no modal).
        nav.navigate("welcome") { popUpTo(0) { inclusive = true } }
        assertEquals("welcome", awaitRoute(activity, 5_000) { it == "welcome" })
        forceLogout()
        assertEquals("login", awaitRoute(activity, 5_000) { it == "login" })
        assertNull(nav.previousBackStackEntry)
        assertFalse(shown("You've been logged out"))
    }

    @Test
    fun autoLogoutWhenTheSessionTokenIsLostLeadsBackToLogin() {
        val (controller, nav) = openAtLogin()
        val activity = controller.get()
        credentials.saveB2CToken("b2c-token-1")
        nav.navigate(offAir)
        awaitRoute(activity) { it == offAirRoute }
        pump(1_000)
        // The session's B2C token is gone outside the jail; the user moves on.
        credentials.clearB2CToken()
        nav.navigate("off_air?channelName=Sport&streamId=8")
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !shown("You've been logged out")) pump(250)
        assertTrue(shown("You've been logged out"))
        // The job clears every credential.
        assertNull(credentials.getDeviceKey())
        compose.onNodeWithText("OK").performClick()
        assertEquals("login", awaitRoute(activity, 10_000) { it == "login" })
        assertNull(nav.previousBackStackEntry)
    }
}
