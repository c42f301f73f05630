package app.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.drareza.network.CronetManager
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The update check: UpdateChecker fetches version.json over Cronet (the stand-in, sent to a local
 * server here) from the custom_version_url override, and decides available / forced.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckerTest {
    private lateinit var server: HttpServer
    private val requested = Collections.synchronizedList(mutableListOf<String>())
    @Volatile private var versionJson = "{}"
    private lateinit var app: Application

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            val body = versionJson.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("drareza.stub.host", "127.0.0.1:${server.address.port}")
        app = ApplicationProvider.getApplicationContext()
        CronetManager.getInstance().initialize(app)
        app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).edit()
            .putString("custom_version_url", "https://updates.example/custom/version.json").commit()
    }

    @After
    fun stop() {
        System.clearProperty("drareza.stub.host")
        server.stop(0)
    }

    private fun check(json: String): UpdateInfo {
        versionJson = json
        val info = runBlocking { UpdateChecker(app).checkForUpdate() }
        assertNotNull("version.json was not read", info)
        return info!!
    }

    @Test
    fun newerVersionIsAvailableFromTheOverrideUrl() {
        val current = UpdateChecker(app).getVersionCode()
        val info = check("""{"version_code": ${current + 1}, "version_name": "2.0", "apk_url": "https://cdn.example/app.apk", "changelog": ["a", "b"]}""")
        // Warm-up HEADs to an origin root ("/") may reach the same server; only the version reads count.
        assertEquals(listOf("/custom/version.json"), requested.filter { it != "/" }.distinct())
        assertTrue(info.available)
        assertFalse(info.forced)
        assertEquals(current + 1, info.versionCode)
        assertEquals("https://cdn.example/app.apk", info.downloadUrl)
        assertEquals("a\nb", info.hash)
    }

    @Test
    fun belowMinimumVersionIsForcedEvenWithoutForceFlag() {
        val current = UpdateChecker(app).getVersionCode()
        val info = check("""{"version_code": $current, "min_version_code": ${current + 5}, "force_update": false, "apk_url_latest": "https://cdn.example/latest.apk"}""")
        assertTrue(info.available)
        assertTrue(info.forced)
        assertEquals(current + 5, info.versionCode)
        // Only the fallback URL given: it becomes the download URL.
        assertEquals("https://cdn.example/latest.apk", info.downloadUrl)
    }

    @Test
    fun sameVersionIsNoUpdateUnlessForceFlagSet() {
        val current = UpdateChecker(app).getVersionCode()
        val none = check("""{"version_code": $current, "apk_url": "https://cdn.example/app.apk"}""")
        assertFalse(none.available)
        assertFalse(none.forced)
        val flagged = check("""{"version_code": $current, "force_update": true}""")
        assertFalse(flagged.available)
        assertTrue(flagged.forced)
    }

    @Test
    fun startCheckKeepsASavedForcedUpdateWhenTheServerReportsNone() {
        val checker = UpdateChecker(app)
        val current = checker.getVersionCode()
        versionJson = """{"version_code": ${current + 1}, "force_update": true, "apk_url": "https://cdn.example/app.apk"}"""
        assertTrue(checker.checkForUpdateBlocking())
        assertTrue(checker.hasPendingUpdate())
        // The server now answers "nothing new": the saved forced update still holds the start.
        versionJson = """{"version_code": $current}"""
        assertTrue(checker.checkForUpdateBlocking())
        assertTrue(app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).getBoolean("force_update", false))

        // A saved optional update is dropped on the same answer.
        val optional = UpdateChecker(app)
        versionJson = """{"version_code": ${current + 1}, "apk_url": "https://cdn.example/app.apk"}"""
        assertTrue(optional.checkForUpdateBlocking())
        versionJson = """{"version_code": $current}"""
        assertFalse(optional.checkForUpdateBlocking())
        assertFalse(optional.hasPendingUpdate())
        assertFalse(app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).contains("update_available"))
    }

    @Test
    fun droppingASavedUpdateKeepsTheCustomCheckAddress() {
        val prefs = app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE)
        val checker = UpdateChecker(app)
        // A saved update this version is already past is dropped when loaded ...
        prefs.edit().putBoolean("update_available", true).putInt("update_version", checker.getVersionCode()).commit()
        checker.loadPendingUpdate()
        assertFalse(prefs.contains("update_available"))
        assertTrue(prefs.contains("custom_version_url"))
        // ... and a saved optional one on a "nothing new" answer.
        versionJson = """{"version_code": ${checker.getVersionCode() + 1}, "apk_url": "https://cdn.example/app.apk"}"""
        assertTrue(checker.checkForUpdateBlocking())
        versionJson = """{"version_code": ${checker.getVersionCode()}}"""
        assertFalse(checker.checkForUpdateBlocking())
        assertTrue(prefs.contains("custom_version_url"))
    }

    @Test
    fun periodicCheckSavesAnUpdateFoundMidSessionAndSignalsIt() {
        val checker = UpdateChecker(app)
        val current = checker.getVersionCode()
        versionJson = """{"version_code": ${current + 2}, "version_name": "3.0", "apk_url": "https://cdn.example/app.apk"}"""
        assertFalse(checker.updateDetected.value)
        checker.startPeriodicChecks()
        try {
            val end = System.currentTimeMillis() + 20_000
            while (!checker.updateDetected.value && System.currentTimeMillis() < end) Thread.sleep(50)
        } finally {
            checker.stopPeriodicChecks()
        }
        assertTrue(checker.updateDetected.value)
        assertEquals("3.0", checker.getPendingUpdate()?.releaseNotes)
        assertEquals(current + 2, app.getSharedPreferences("drareza_update_prefs", Context.MODE_PRIVATE).getInt("update_version", 0))
    }
}
