package com.drareza.crash

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.crash.DeviceDebugSnapshotUploader
import app.crash.DeviceSnapshotCollector
import app.parental.ParentalControls
import com.drareza.data.api.AcsApiService
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import java.io.File

/** Crash reporting: CrashReportManager writes reports to ACS (the backend stand-in), or to files while ACS is not set up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashReportManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: BackendServer
    private lateinit var creds: CredentialsManager
    private lateinit var manager: CrashReportManager

    @Before
    fun setUp() {
        server = BackendServer.shared()
        server.routeAllHere()
        creds = CredentialsManager(app)
        creds.clearAll()
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val acs = AcsApiService(client, creds)
        val deviceInfo = DeviceInfoCollector(app, ParentalControls(app))
        val uploader = DeviceDebugSnapshotUploader(app, acs, creds, DeviceSnapshotCollector(app, creds, deviceInfo), client)
        manager = CrashReportManager(app, acs, creds, deviceInfo, tracker, client, uploader)
    }

    private fun crashFiles(): List<File> =
        File(app.filesDir, "crashes").listFiles { f -> f.name.endsWith(".json") }?.toList().orEmpty()

    private fun acsLogs(crashType: String): List<Map<*, *>> =
        server.service().reports().filter { it["kind"] == "acs_logs" }
            .map { it["body"] as Map<*, *> }.filter { it["crash_type"] == crashType }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    @Test
    fun aNativeCrashIsKeptInAFileWhileAcsIsNotConfigured() {
        crashFiles().forEach { it.delete() }

        manager.reportNativeCrash("SIGSEGV", "#00 pc 00001 libplayer.so", null)

        waitFor("the stored report") { crashFiles().size == 1 }
        val json = crashFiles().single().readText()
        assertTrue(json.contains("\"crash_type\":\"native\""))
        assertTrue(json.contains("SIGSEGV"))
    }

    @Test
    fun withAcsTheCrashAndTheStartupEventsAreUploaded() = runBlocking {
        crashFiles().forEach { it.delete() }
        creds.saveAcsCredentials("https://acs.example", null, "acs-token", "dev-1", false, false)
        app.getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE).edit()
            .putString("pending_app_restart_reason", "acs_restart").commit()
        val nativeBefore = acsLogs("native").size

        manager.reportNativeCrash("SIGABRT", null, null)
        waitFor("the uploaded native crash") { acsLogs("native").size == nativeBefore + 1 }
        assertTrue(crashFiles().isEmpty())

        manager.reportStartupLifecycleEvents()
        assertTrue(acsLogs("device_snapshot").isNotEmpty())
        val restart = acsLogs("app_restart").last()
        assertEquals("acs_restart", (restart["exception_data"] as Map<*, *>)["restart_reason"])
        // The reason is reported once: the next start has none pending.
        assertNull(
            app.getSharedPreferences("device_restart_telemetry", Context.MODE_PRIVATE)
                .getString("pending_app_restart_reason", null),
        )
    }

    @Test
    fun aMainThreadBlockedPastTheTimeoutIsUploadedAsAnrWithItsStack() {
        creds.saveAcsCredentials("https://acs.example", null, "acs-token", "dev-1", false, false)
        val before = acsLogs("anr").size
        manager.initialize()
        // The watchdog's tick is posted to the main looper; this (main) thread holds it for longer than 5.5 s.
        blockTheMainThread(7_500)
        waitFor("the uploaded ANR") { acsLogs("anr").size == before + 1 }
        val anr = acsLogs("anr").last()["exception_data"] as Map<*, *>
        assertEquals("ANR", anr["type"])
        assertTrue((anr["stack_trace"] as String).contains("blockTheMainThread"))
        // A hard ANR is reported once: the watchdog has stopped.
        blockTheMainThread(2_000)
        assertEquals(before + 1, acsLogs("anr").size)
    }

    @Test
    fun aFatalCrashIsOnDiskWhenTheProcessIsKilled() {
        crashFiles().forEach { it.delete() }
        creds.saveAcsCredentials("https://acs.example", null, "acs-token", "dev-1", false, false)
        var storedWhenKilled = -1
        // The handler initialize() installs, called with the platform's handler, which kills the process:
        // a report not on disk by then is lost.
        CrashReportManager::class.java.getDeclaredMethod(
            "handleUncaughtException", Thread::class.java, Throwable::class.java, Thread.UncaughtExceptionHandler::class.java,
        ).apply { isAccessible = true }
            .invoke(manager, Thread.currentThread(), RuntimeException("boom"), Thread.UncaughtExceptionHandler { _, _ -> storedWhenKilled = crashFiles().size })
        assertEquals(1, storedWhenKilled)
    }

    private fun blockTheMainThread(ms: Long) {
        check(android.os.Looper.getMainLooper().thread == Thread.currentThread())
        Thread.sleep(ms)
    }
}
