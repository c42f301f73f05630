package app.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The pieces of the upgrade wipe that LocalDataWiper gives DrareZaApp: staging into trash and purging it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalDataWiperTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val dataDir = File(app.applicationInfo.dataDir)

    @Test
    fun stagedEntriesMoveIntoTrashAndThePurgeRemovesOnlyTrashBuckets() {
        val trash = File(dataDir, "wipe_trash_1").apply { mkdirs() }
        val db = File(dataDir, "databases_x").apply { mkdirs(); File(this, "a.db").writeText("x") }
        val kept = File(dataDir, "keep_me").apply { mkdirs() }
        assertTrue(LocalDataWiper.stageForDeletion(db, trash))
        assertFalse(db.exists())
        assertEquals(1, trash.listFiles()!!.size)
        // Staging the same name twice does not collide inside the trash.
        File(dataDir, "databases_x").apply { mkdirs() }
        assertTrue(LocalDataWiper.stageForDeletion(File(dataDir, "databases_x"), trash))
        assertEquals(2, trash.listFiles()!!.size)

        LocalDataWiper.purgeTrashContents(app)
        val deadline = System.currentTimeMillis() + 5_000
        while (trash.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(trash.exists())
        assertTrue(kept.exists())
    }

    @Test
    fun preferenceListAndInstallMark() {
        assertTrue("drareza_prefs" in LocalDataWiper.LOCAL_DATA_PREFS)
        val prefs = app.getSharedPreferences("drareza_upgrade_wipe", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("install_in_progress", true).putInt("last_installed_version_code", 1).commit()
        LocalDataWiper.clearInstallInProgress(app)
        assertFalse(prefs.contains("install_in_progress"))
        assertTrue(prefs.contains("last_installed_version_code"))
        assertTrue(LocalDataWiper.getLastUpdateTime(app) >= 0L)
    }
}
