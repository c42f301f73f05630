package app.catalog2

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.browse.AppStart
import com.drareza.SnapshotApplier
import com.drareza.ui.screens.player.PlayerActivity
import com.drareza.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/**
 * The search routes from the start (DrareZaApp + MainActivity + the nav host, behind the licence
 * check: the test hands CredentialsManager an active device's values): search shows its prompt and
 * typed text's results; search?query= shows the stand-in's results for the query and opens a
 * series, back returns to the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class SearchRouteTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val start = AppStart(compose)

    @After
    fun release() {
        runCatching { start.controller.pause().stop().destroy() }
        start.release()
    }

    private fun awaitText(text: String) = start.awaitText(text)
    private fun pump(millis: Long) = start.pump(millis)
    private fun route(activity: MainActivity) = start.route()
    private fun startBehindTheCheck(): MainActivity = start.open()

    @Test
    fun theSearchRouteWithAQueryShowsResultsAndBackReturnsToIt() {
        val activity = startBehindTheCheck()
        activity.navController!!.navigate("search?query=harbour")
        pump(500)
        assertEquals("search?query={query}", route(activity))

        // The query from the route is searched: series, live channels.
        awaitText("Harbour Lights")
        awaitText("TV Series (1)")
        assertTrue(compose.onAllNodesWithText("Harbour TV", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())

        // The series card opens its detail; back returns to the search with the query's results.
        compose.onAllNodesWithText("Harbour Lights", useUnmergedTree = true)[0].performClick()
        pump(1_000)
        assertEquals("series_detail/{seriesId}", route(activity))
        assertEquals("501", activity.navController!!.currentBackStackEntry?.arguments?.getString("seriesId"))
        activity.onBackPressedDispatcher.onBackPressed()
        pump(1_000)
        assertEquals("search?query={query}", route(activity))
        awaitText("Harbour Lights")
    }

    @Test
    fun aSearchForTextWithAPercentSignOpensWithThatText() {
        val activity = startBehindTheCheck()
        app.navigation2.NavRouteAction(activity.navController!!, 11).invoke("c++ 100%")
        pump(500)
        assertEquals("search?query={query}", route(activity))
        awaitText("c++ 100%")
    }

    private fun awaitHeader(header: String) {
        val end = System.currentTimeMillis() + 20_000
        while (compose.onAllNodesWithText(header, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no header \"$header\"")
            pump(200)
        }
    }

    /**
     * The plain search route: an empty query shows its prompt; typed text shows the results of
     * every kind (movies, series, TV channels, people) under their headers; OK on a person opens it.
     */
    @Test
    fun theSearchRoutesPromptTypedTextsResultsOfEveryKindAndOkOpensOne() {
        val activity = startBehindTheCheck()
        activity.navController!!.navigate("search")
        pump(500)
        assertEquals("search", route(activity))
        awaitText("Enter a search term")
        awaitText("Search Live TV, Movies and Series")

        // "ar": movies, series, TV channels and a person, each section under its header and count.
        compose.onNode(hasSetTextAction()).performTextInput("ar")
        awaitText("The Salt Archive")
        awaitText("Harbour Lights")
        awaitText("Harbour TV")
        assertFalse(start.hasText("Enter a search term"))
        for (header in listOf("Movies (", "TV Series (", "TV Channels (")) awaitHeader(header)
        // The people come last (the fewest results): the list scrolls to them.
        compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
            .performScrollToNode(hasText("Ada Marlowe"))
        awaitHeader("People (1)")

        // OK on the person opens the person's page.
        start.focusOn("Ada Marlowe")
        start.press(KeyEvent.KEYCODE_DPAD_CENTER)
        start.awaitRoute("actor_detail/{personId}/{personName}")
        assertEquals(9001, activity.navController!!.currentBackStackEntry?.arguments?.getInt("personId"))
    }

    /**
     * Voice search from the route: with a recogniser installed, the mic first asks for the audio
     * permission (Robolectric records that request as a started activity); once it is granted the
     * speech intent goes out, and the recognised text is searched.
     */
    @Test
    fun voiceSearchAsksTheAudioPermissionThenSendsTheSpeechIntentAndSearchesTheResult() {
        val activity = startBehindTheCheck()
        activity.navController!!.navigate("search")
        pump(500)
        assertEquals("search", route(activity))
        // Without a recogniser: the toast, and the keyboard instead.
        compose.onNodeWithText("Voice").performClick()
        pump(300)
        assertEquals("Voice search unavailable on this device", ShadowToast.getTextOfLatestToast())

        val recogniser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.recogniser"; name = "com.example.recogniser.Listen" }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser)
        compose.onNodeWithText("Voice").performClick()
        pump(300)
        val shadow = shadowOf(activity)
        val request = shadow.lastRequestedPermission
        assertNotNull("the audio permission is asked first", request)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // No speech intent before the answer: skip past the permission request.
        while (shadow.nextStartedActivity != null) Unit
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        pump(300)

        val speech = shadow.nextStartedActivityForResult
        assertNotNull("the speech intent goes out once the permission is granted", speech)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))
        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(" harbour "))
        shadow.receiveResult(speech.intent, Activity.RESULT_OK, spoken)
        pump(300)
        // The recognised text is the query and is searched.
        awaitText("Harbour Lights")
        awaitText("TV Series (1)")
    }

    /**
     * A team channel found by search plays through the sport team lookup (/v10/sport-team/play on
     * the content API base of the config DrareZaApp loads): the player opens with its stream.
     */
    @Test
    fun aTeamChannelFromTheSearchOpensThePlayerWithItsStream() {
        val activity = startBehindTheCheck()
        activity.navController!!.navigate("search?query=riverside")
        pump(500)
        awaitText("Riverside FC TV")
        while (shadowOf(activity).nextStartedActivity != null) Unit
        compose.onAllNodesWithText("Riverside FC TV", useUnmergedTree = true)[0].performClick()

        val end = System.currentTimeMillis() + 20_000
        var player: Intent? = null
        while (player == null && System.currentTimeMillis() < end) {
            pump(200)
            player = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == PlayerActivity::class.java.name }
        }
        assertNotNull("the team channel opens the player", player)
        assertEquals("live", player!!.getStringExtra("streamType"))
        assertEquals("3001", player.getStringExtra("streamId"))
        assertTrue(player.getStringExtra("catalogTemplate").orEmpty(), player.getStringExtra("catalogTemplate").orEmpty().contains("team_3001"))
        assertEquals("search?query=riverside", player.getStringExtra("returnRoute"))
    }
}
