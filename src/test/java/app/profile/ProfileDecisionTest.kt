package app.profile

import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import app.browse.AppStart
import app.login.AuthViewModel
import com.drareza.MainActivity
import com.drareza.StartHarness
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * Behind the activation check, from the start: the welcome route's profile decision
 * (ProfileDecisionViewModel, ProfileDecisionEffect in DbTransactions.welcomeScreen,
 * WelcomeNavigationAction) against the stand-in's profiles API, and the nav host's profile selector.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileDecisionTest : StartHarness() {
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var account: String

    @After
    fun closeActivity() {
        controller?.pause()?.stop()?.destroy()
    }

    /** The start to the activation screen; there test code hands over a session of a fresh account (the stand-in keeps its accounts for the run). */
    private fun behindTheCheck(): Pair<MainActivity, NavHostController> {
        val (opened, nav) = openAtLogin()
        controller = opened
        account = "7000123" + System.nanoTime() % 1000
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber(account)
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        while (!CronetManager.getInstance().isInitialized()) pump(250)
        return opened.get() to nav
    }

    /** The welcome route as ProfileCheckFailureTest takes it (test code marks the device activated); the route it leads to after the countdown. */
    private fun welcome(activity: MainActivity, nav: NavHostController): String? {
        nav.navigate("welcome") { popUpTo(0) { inclusive = true } }
        assertEquals("welcome", awaitRoute(activity, 5_000) { it == "welcome" })
        pump(500)
        val auth = ViewModelProvider(nav.getBackStackEntry("welcome"))[AuthViewModel::class.java]
        auth.uiState.value = auth.uiState.value.copy(isActivated = true)
        // Well before the splash watchdog's 30 s; a first start passes the countdown (route preparing) on its way.
        return awaitRoute(activity, 20_000) { it != "welcome" && it != "preparing" }
    }

    private fun addKidsProfile(): UserProfile {
        var made: Result<UserProfile>? = null
        val call = thread {
            made = runCatching {
                runBlocking { component.profileApiService.get().createProfile("$account-01", mapOf("display_name" to "Kids", "account_type" to "child")) }
            }
        }
        while (call.isAlive) pump(250)
        return made!!.getOrThrow()
    }

    @Test
    fun welcomeLeadsHomeForOneProfileAndToTheSelectorForSeveral() {
        val (activity, nav) = behindTheCheck()

        // The stand-in gives a new account its one default profile: it is applied by itself.
        assertEquals("home", welcome(activity, nav))
        assertEquals("$account-01", component.profileManager().currentProfile.value?.profileId)

        addKidsProfile()
        assertEquals("profile_selector", welcome(activity, nav))
    }

    @Test
    fun selectorListsTheProfilesAndOkOnOneSwitchesToItAndLeadsHome() {
        val (activity, nav) = behindTheCheck()
        val kids = addKidsProfile()
        assertEquals("profile_selector", welcome(activity, nav))
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end && !shown("Kids")) pump(250)
        assertTrue(shown("Who's watching?") && shown("Main") && shown("Kids"))

        // The remote: focus on the Kids card (its avatar shows the initial), then OK.
        AppStart(compose).apply { this.activity = activity }.run {
            focusOn("K")
            press(KeyEvent.KEYCODE_DPAD_CENTER)
        }
        assertEquals("home", awaitRoute(activity, 10_000) { it == "home" })
        val switched = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < switched && component.profileManager().currentProfile.value?.profileId != kids.profileId) pump(250)
        assertEquals(kids.profileId, component.profileManager().currentProfile.value?.profileId)
    }
}
