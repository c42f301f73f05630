package app.settings2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import app.player.ui.ProfileGate
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import com.drareza.network.DohVpnService
import com.drareza.player.SubtitlePrefs
import favorites.ContentType
import app.update.UpdateChecker
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import stubs.backend.BackendServer

/**
 * The settings route from the start: DrareZaApp and MainActivity on the backend stand-in, an active
 * device's values handed over by the test alone, the nav host taken to "settings". Its rows (the
 * first commit's list and the sectioned cards) and what each does; channel settings reached from
 * the parental card with its region cards; the update route that Back cannot leave (the forced-update jail).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class SettingsRouteTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** The nav host hydrates ProfileGate's statics from this test's app: they go back to their start values. */
    @After
    fun releaseProfileGate() {
        forgetUpdateChecker()
        ProfileGate.profileStore = null
        ProfileGate.pinRequiredState.value = false
        ProfileGate.profilesState.value = emptySet<String>()
    }

    private val app get() = ApplicationProvider.getApplicationContext<DrareZaApp>()
    private val component get() = app.generatedComponent() as AppComponent

    // Five days and two hours ahead, in epoch seconds as the device status writes it.
    private val expiry = System.currentTimeMillis() + (5 * 24 + 2) * 3_600_000L

    /** Lets the main looper and the rule's clock run while background work reaches the stand-in. */
    private fun pump(millis: Long) {
        repeat((millis / 250).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            compose.mainClock.advanceTimeBy(250)
            Thread.sleep(20)
        }
    }

    private fun until(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) pump(250)
        return done()
    }

    private fun open(route: String, account: String = "7000123"): MainActivity {
        signIn(account)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        assertTrue("nav host", until { activity.navController?.currentDestination != null })
        // The app starts Cronet in the background: the screens' first loads need it.
        assertTrue("cronet", until { CronetManager.getInstance().isInitialized() })
        activity.navController!!.navigate(route)
        assertTrue(until { activity.navController?.currentDestination?.route == route })
        pump(1_000)
        return activity
    }

    private fun signIn(account: String = "7000123") {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        val credentials = component.credentialsManager()
        // Behind the licence check: an active device's values, handed over by the test alone.
        credentials.saveDeviceKey("a1b2c3d4e5f60718")
        credentials.saveAccountNumber(account)
        credentials.saveEmail("viewer@example.com")
        credentials.saveExpDate((expiry / 1000).toString())
        credentials.saveMaxConnections("3")
        credentials.savePackageDuration("12 Months")
        credentials.saveAuthTokens("access-token", "refresh-token", 3600L)
        component.profileManager().switchProfile(UserProfile("$account-01", "Ana"))
    }

    /** UpdateChecker keeps one instance per process: each test's app gets its own. */
    private fun forgetUpdateChecker() {
        UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun route(activity: MainActivity) = activity.navController?.currentDestination?.route

    /** The list row holding [text] (the first one when two rows share it), scrolled into view. */
    private fun row(text: String): SemanticsNodeInteraction {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text) and hasClickAction())
        return compose.onAllNodes(hasText(text) and hasClickAction() and !hasAnyAncestor(isDialog()))[0]
    }

    private fun shown(text: String): Boolean {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }
        return compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun confirm(button: String) {
        compose.onNode(hasText(button) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        pump(500)
    }

    @Test
    fun settingsRowsAndTheirActions() {
        val activity = open("settings")
        // The first commit's rows and the sectioned cards, with the account as the server wrote it.
        for (text in listOf(
            "Italia", "Profiles", "Secure DNS", "Clear cache", "Clear watch history", "About", "Reset app", "Log out",
            "Account", "7000123", "viewer@example.com", "3 max", "12 Months", "App Version", "10.0.0280 Teal Drift",
            "Device Key", "a1b2c3d4e5f60718", "Network", "Preferences", "Watch History", "Favorites", "Subtitles",
            "Parental Controls",
        )) assertTrue("row $text", shown(text))
        val on = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(expiry))
        val at = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(expiry))
        assertTrue(shown("Expires in 5 days on $on at $at"))
        // The 2018 Fire TV Stick card shows on Android 7.1 and older only.
        assertFalse(shown("2018 Fire TV Stick"))

        // Secure DNS: the choice is kept and the tunnel service started; off again stops it.
        val prefs = app.getSharedPreferences("drareza_prefs", 0)
        // VPN consent already given; services the start launched are not this row's.
        ShadowVpnService.setPrepareResult(null)
        while (shadowOf(app).nextStartedService != null) Unit
        while (shadowOf(app).nextStoppedService != null) Unit
        row("Secure DNS").performClick()
        pump(500)
        assertTrue(prefs.getBoolean("doh_vpn_enabled", false))
        assertEquals(DohVpnService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        row("Secure DNS").performClick()
        pump(500)
        assertFalse(prefs.getBoolean("doh_vpn_enabled", true))
        assertEquals(DohVpnService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)

        // Italia opens the renewal checkout.
        row("Italia").performClick()
        assertTrue(until { route(activity) == "italia" })
        activity.navController!!.popBackStack()
        assertTrue(until { route(activity) == "settings" })

        // Reset app: the app's preferences and the sign-in go.
        prefs.edit().putBoolean("reset_marker", true).commit()
        row("Reset app").performClick()
        pump(500)
        confirm("Reset")
        assertTrue(until { !prefs.contains("reset_marker") && component.credentialsManager().accountNumber == null })
    }

    @Test
    fun subtitlesAndFavouritesRows() {
        open("settings")
        // Subtitles default: the row flips the stored choice both ways, and the screen settles.
        val subtitles = SubtitlePrefs.isEnabledByDefault(app)
        row("Subtitles").performClick()
        pump(500)
        assertEquals(!subtitles, SubtitlePrefs.isEnabledByDefault(app))
        row("Subtitles").performClick()
        pump(500)
        assertEquals(subtitles, SubtitlePrefs.isEnabledByDefault(app))

        // Favorites: one added by the program's own call (list and local store), cleared by the row.
        val favorites = component.favoritesManager.get()
        val local = component.localDataStore.get()
        val profile = component.profileManager().currentProfileAccountNumber!!
        assertTrue(runBlocking { favorites.toggleFavorite("101", ContentType.MOVIE, "A Movie", "") })
        assertTrue(runBlocking { local.getFavourites(profile) }.isNotEmpty())
        row("Favorites").performClick()
        pump(500)
        confirm("Clear")
        assertTrue(until { favorites.favorites.value.isEmpty() && runBlocking { local.getFavourites(profile) }.isEmpty() })
    }

    @Test
    fun clearWatchHistory() {
        // The profile's progress, kept before the settings route opens.
        signIn()
        val progress = component.watchProgressRepository.get()
        runBlocking { progress.saveProgress("movie", "m-settings-1", 60_000L, 600_000L, "A Movie", null) }
        assertTrue(progress.getHistory().isNotEmpty())
        open("settings")
        row("Clear watch history").performClick()
        pump(500)
        confirm("Clear")
        assertTrue(until { progress.getHistory().isEmpty() })
    }

    @Test
    fun logOutLeavesSettingsSignedOut() {
        val activity = open("settings")
        row("Log out").performClick()
        pump(500)
        confirm("Log out")
        assertTrue(until { component.credentialsManager().accountNumber == null })
        assertNull(component.credentialsManager().deviceKey)
        assertTrue(until { route(activity) != "settings" })
    }

    @Test
    fun parentalCardOpensChannelSettingsAndHidesARegion() {
        // An account of its own: the stand-in keeps the channel settings it is sent.
        val activity = open("settings", account = "7000789")
        row("Parental Controls").performClick()
        assertTrue(until { route(activity) == "channel_settings" })
        pump(1_000)
        assertTrue(shown("Channel Settings"))
        // A region card's header ("visible / total") shows or hides all of its categories.
        val header = Regex("\\d+ / \\d+")
        val regionHeader = androidx.compose.ui.test.SemanticsMatcher("region header") { node ->
            node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.any { header.matches(it.text) } == true
        } and hasClickAction()
        assertTrue(until {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(regionHeader) }
            compose.onAllNodes(regionHeader).fetchSemanticsNodes().isNotEmpty()
        })
        val parental = component.pinManager.get()
        assertTrue(parental.getHiddenCategoryIds().isEmpty())
        compose.onAllNodes(regionHeader)[0].performClick()
        pump(500)
        // The region's categories are hidden, published to what Live TV reads, and kept on the server.
        val hidden = parental.getHiddenCategoryIds()
        assertTrue(hidden.isNotEmpty())
        assertEquals(hidden, ProfileGate.profilesFlow.value)
        val server = component.channelSettingsApiService.get()
        assertTrue(until { runBlocking { server.fetch() }?.hiddenCategoryIds?.toSet() == hidden })
        assertEquals("channel_settings", route(activity))
    }

    @Test
    fun updateRouteKeepsTheUserThere() {
        val activity = open("update")
        assertTrue(shown("App Updating"))
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        pump(1_000)
        assertEquals("update", route(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun softwareUpdateRowOffersTheUpdateAndHandsTheApkToTheInstaller() {
        forgetUpdateChecker()
        val activity = open("settings")
        // The stand-in's next-version JSON (a newer build than this one), set once the start's own
        // check is over (a pending update would send the start to the update route).
        app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit().clear()
            .putString("custom_version_url", "https://updates.example/version-next.json").commit()
        row("Software Update").performClick()
        var dialog: android.app.AlertDialog? = null
        assertTrue(until(30_000) { dialog = ShadowAlertDialog.getLatestAlertDialog(); dialog?.isShowing == true })
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Checking for updates..."))
        while (shadowOf(app).nextStartedActivity != null) Unit
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The APK lands in the downloads folder, then goes to the system (the unknown-sources
        // page first, as on a device that may not install yet).
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DrareZa_update.apk")
        var intent: Intent? = null
        assertTrue(until(30_000) { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null })
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", intent!!.action)
        assertTrue(apk.exists() && apk.length() > 0)
        assertEquals("settings", route(activity))
    }
}
