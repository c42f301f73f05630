package app.profile

import android.os.Looper
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.core2.ServiceProvider
import app.navigation2.WelcomeNavigationAction
import com.drareza.DrareZaApp
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Behind the activation check (test code hands CredentialsManager an active device's values): the
 * welcome route's profile decision against the backend stand-in, as WelcomeNavigationAction takes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ProfileDecisionTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private fun pump(millis: Long) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(20)
        }
    }

    @Test
    fun welcomeLeadsHomeForOneProfileAndToTheSelectorForSeveral() {
        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        val component = app.generatedComponent() as AppComponent
        // A TV has an ANDROID_ID (the DRM id falls back to it where MediaDrm is missing).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val credentials = component.credentialsManager()
        // A fresh account number: the stand-in keeps its accounts for the whole run.
        val account = "7000123" + System.nanoTime() % 1000
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber(account)
        credentials.saveB2CToken("b2c-" + "x".repeat(240))
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)

        // The stand-in gives a new account its one default profile: it is applied by itself.
        assertEquals("home", welcomeDecision(component))
        assertEquals("$account-01", component.profileManager().currentProfile.value?.profileId)

        val profiles = component.profileApiService.get()
        val created = thread { runBlocking { profiles.createProfile("$account-01", mapOf("display_name" to "Kids", "account_type" to "child")) } }
        while (created.isAlive) pump(250)
        assertEquals("profile_selector", welcomeDecision(component))
    }

    private fun welcomeDecision(component: AppComponent): String? {
        val vm = ServiceProvider<ProfileDecisionViewModel>(component, 12, 1).get()
        val check = thread { runBlocking { vm.checkProfileAndNavigate() } }
        while (check.isAlive || vm.checkingProfile.value) pump(250)

        val app = ApplicationProvider.getApplicationContext<DrareZaApp>()
        val nav = NavHostController(app)
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph(startDestination = "welcome") {
            composable("welcome") {}
            composable("home") {}
            composable("profile_selector") {}
        }
        val preparing = mutableStateOf(false)
        val startRoute = mutableStateOf("home")
        when {
            // A pending profile (several on the account) wins over a selection.
            vm.pendingProfile.value != null -> WelcomeNavigationAction(false, nav, preparing, startRoute, 1).invoke()
            vm.selectedProfile.value != null -> WelcomeNavigationAction(false, nav, preparing, startRoute, 0).invoke()
        }
        return nav.currentDestination?.route
    }
}
