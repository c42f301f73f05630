package app.settings2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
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
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import app.catalog.DeviceUtil
import app.core2.AppComponent
import app.parental.RemoteKeys
import app.player.ui.ProfileGate
import com.drareza.DrareZaApp
import com.drareza.MainActivity
import com.drareza.SnapshotApplier
import com.drareza.data.profile.UserProfile
import com.drareza.network.CronetManager
import com.drareza.network.DohVpnService
import com.drareza.player.Media3PlayerFactory
import com.drareza.player.MintPathCode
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendServer

/**
 * The settings route from the start: DrareZaApp and MainActivity on the backend stand-in, an active
 * device's values handed over by the test alone, the nav host taken to "settings". Its rows (the
 * first commit's list and the sectioned cards) and what each does; channel settings reached from
 * the parental card with its region cards, its PIN set and asked on the remote's keys; the update route that Back cannot leave (the forced-update jail).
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

    /** Writes are applied even when an earlier test of this JVM left GlobalSnapshotManager's dispatcher stuck. */
    @get:Rule(order = 0)
    val snapshotApplier = SnapshotApplier()

    @get:Rule(order = 1)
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

    private fun start(account: String = "7000123"): MainActivity {
        signIn(account)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        assertTrue("nav host", until { activity.navController?.currentDestination != null })
        // The app starts Cronet in the background: the screens' first loads need it.
        assertTrue("cronet", until { CronetManager.getInstance().isInitialized() })
        return activity
    }

    private fun open(route: String, account: String = "7000123"): MainActivity {
        val activity = start(account)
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
        val instance = UpdateChecker::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(null) as UpdateChecker?)?.stopPeriodicChecks()
        instance.set(null, null)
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

    /** The screen settles (Compose idle) with no dialog left. */
    private fun settled() {
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty())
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

        // Italia opens the renewal checkout: the plan quoted by the payment service, then an invoice
        // with its QR code, whose polled status stays unpaid on the stand-in.
        row("Italia").performClick()
        assertTrue(until { route(activity) == "italia" })
        assertTrue(until { shown("Renew Now") && shown("\$12.00") })
        compose.onNode(hasText("Renew Now") and hasClickAction()).performClick()
        assertTrue(until(30_000) { compose.onAllNodesWithContentDescription("BTCPay QR").fetchSemanticsNodes().isNotEmpty() })
        assertTrue(shown("Account Number") && shown("7000123"))
        assertTrue(until { shown("Status: pending") })
        assertEquals("italia", route(activity))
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
        settled()
        assertEquals(!subtitles, SubtitlePrefs.isEnabledByDefault(app))
        row("Subtitles").performClick()
        settled()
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
        settled()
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
        settled()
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
        // A device of the account without them (local settings gone) gets them back from the server
        // when channel settings open.
        parental.prefs.edit().remove("hidden_category_ids").commit()
        activity.navController!!.popBackStack()
        activity.navController!!.navigate("channel_settings")
        assertTrue(until { parental.getHiddenCategoryIds() == hidden })
    }

    @Test
    fun channelSettingsSetThePinOnTheArrowsAndAskItBeforeAChange() {
        // An account of its own: the stand-in keeps the channel settings it is sent.
        open("channel_settings", account = "7000456")
        val parental = component.pinManager.get()
        // No PIN yet: the banner; the footer with the device code and the version.
        assertTrue(until { shown("Set an Adult PIN to use Parental Controls") })
        assertTrue(shown("A1B2-C3D4 | v10.0.0280 Teal Drift"))
        row("Set an Adult PIN to use Parental Controls").performClick()
        pump(500)
        val enter = { pin: String -> RemoteKeys.enterPin(pin) { pump(250) } }
        assertTrue(shown("Create your PIN"))
        enter("1397")
        assertTrue(shown("Confirm your PIN"))
        enter("1398")
        assertTrue(shown("PINs don't match \u2014 try again"))
        assertFalse(parental.isPinSet())
        enter("1397")
        enter("1397")
        assertTrue(until { parental.isPinSet() })
        assertTrue(parental.checkPin("1397"))
        assertTrue(until { !shown("Set an Adult PIN to use Parental Controls") })

        // With a PIN, a change asks for it: a wrong one is refused, the right one makes the change.
        val hidden = parental.isAdultHidden()
        row("Show Adult Content").performClick()
        pump(500)
        assertTrue(shown("Enter your PIN"))
        enter("1111")
        assertTrue(shown("Incorrect PIN"))
        assertEquals(hidden, parental.isAdultHidden())
        enter("1397")
        assertTrue(until { parental.isAdultHidden() != hidden })
        assertFalse(shown("Enter your PIN"))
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

    /**
     * What slow mode changes, through the program's readers: the device status that heartbeats and
     * crash reports carry (slow mode, load limit), the player's buffer profile, the tab-enter catalogue
     * prefetch (skipped) and image downloads (one at a time behind a pause instead of the semaphore).
     */
    private fun slowModeReaders(tag: String): List<Any?> {
        val status = component.deviceInfoCollector.get().collectDeviceStatus()!!
        ShadowLog.clear()
        Media3PlayerFactory.create(app, CronetManager.getInstance(), MintPathCode.MOVIE).release()
        val player = ShadowLog.getLogsForTag("Media3PlayerFactory").map { it.msg }.first { it.startsWith("create path=") }
        component.liveSectionPrefetcher().prefetchOnTabEnter("livetv")
        val url = "https://img.example/legacy/$tag.png"
        assertTrue(runBlocking { component.networkModuleManual().getImage(url, null, null) } != null)
        return listOf(
            status.legacySlowMode, status.networkParallelism, player.substringAfter("profile=").substringBefore(' '),
            ShadowLog.getLogsForTag("LiveSectionPrefetcher").any { it.msg.startsWith("Skipping tab-enter") },
            ShadowLog.getLogsForTag("IMAGE_TRACE").none { it.msg.contains("SEMAPHORE_WAIT") && it.msg.contains(url) },
        )
    }

    @Test
    fun legacyDeviceCardSwitchesSlowModeForItsReaders() {
        // A 2018 Fire TV Stick: Android 7.1 (API 25), where the card shows and slow mode starts on.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            open("settings")
            assertTrue(shown("2018 Fire TV Stick"))
            assertTrue(shown("On \u2014 safer on 2018 hardware. Restart the app after changing."))
            assertEquals(listOf(true, 3, "VOD_LEGACY_SLOW", true, true), slowModeReaders("on"))
            // The card's switch turns it off: the preference every reader uses.
            row("Slow Mode").performClick()
            settled()
            assertFalse(app.getSharedPreferences("drareza_prefs", 0).getBoolean("legacy_slow_mode_enabled", true))
            assertTrue(shown("Off \u2014 faster but may freeze on 2018 hardware. Restart after changing."))
            assertEquals(listOf(false, 5, "VOD", false, false), slowModeReaders("off"))
            row("Slow Mode").performClick()
            settled()
            assertTrue(DeviceUtil.isLegacySlowMode(app))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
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
