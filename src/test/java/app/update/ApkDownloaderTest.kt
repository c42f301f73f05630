package app.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import java.io.File
import java.util.zip.ZipFile

/** The update APK download (ApkDownloader over CronetApiClient.downloadToFile) from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApkDownloaderTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun client(manager: CronetManager) = CronetApiClient(manager, ActivityTracker(CredentialsManager(app)))

    @Test
    fun apkIsDownloadedToTheFileWithStagesUpToDone() = runBlocking {
        val manager = CronetManager()
        manager.initialize(app)
        val target = File(app.cacheDir, "update.apk")
        val stages = mutableListOf<Int>()

        val ok = ApkDownloader.downloadWithRetries(
            client(manager), manager, listOf(" ", "https://updates.example/apk/drareza-10.0.0281.apk"), target,
        ) { stages.add(it) }

        assertTrue(ok)
        assertTrue(target.length() > 0L)
        ZipFile(target).use { assertTrue(it.size() > 0) }
        assertEquals(0, stages.first())
        assertEquals(100, stages.last())
    }

    @Test
    fun downloadToFileReturnsTheByteCountAndFailsOnAnHttpError() = runBlocking {
        val manager = CronetManager()
        manager.initialize(app)
        val target = File(app.cacheDir, "direct.apk")

        val bytes = client(manager).downloadToFile("https://updates.example/apk/drareza-10.0.0281.apk", target)
        assertEquals(target.length(), bytes)

        val failed = runCatching {
            client(manager).downloadToFile("https://updates.example/apk/missing.zip", File(app.cacheDir, "missing.zip"))
        }
        assertTrue(failed.isFailure)
        assertFalse(ApkDownloader.downloadWithRetries(client(manager), manager, emptyList(), target, null))
    }
}
