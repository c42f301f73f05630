package app.epg

import androidx.test.core.app.ApplicationProvider
import app.core2.AppComponent
import com.drareza.DrareZaApp
import com.drareza.data.model.LiveChannel
import com.drareza.data.profile.UserProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * The channel name cache as the app's component builds it, over the app's Room database: names saved for
 * the current profile are resolved again and kept as that profile's live_channel_names rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DrareZaApp::class)
class ChannelNameCacheTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            BackendServer.shared().routeAllHere()
        }
    }

    @Test
    fun namesAreKeptPerProfileInLiveChannelNames() {
        val component = ApplicationProvider.getApplicationContext<DrareZaApp>().generatedComponent() as AppComponent
        val profiles = component.profileManager()
        val names = component.channelNameCache()
        val rows = component.database.get().getLiveChannelNamesDao()
        profiles.switchProfile(UserProfile("7000123-01", "Ana"))

        // A name that only repeats the id adds nothing and is not kept.
        names.saveChannelNames(listOf(LiveChannel(name = "Sport One HD", streamId = " 101 "), LiveChannel(name = "102", streamId = "102")))
        names.saveName("103", "News 24")
        assertEquals("Sport One HD", names.resolveName("101", "101"))
        assertEquals("News 24", names.resolveName(" 103", ""))
        assertEquals("102", names.resolveName("102", "102"))
        val end = System.currentTimeMillis() + 10_000
        while (runBlocking { rows.getForProfile("7000123-01") }.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(
            mapOf("101" to "Sport One HD", "103" to "News 24"),
            runBlocking { rows.getForProfile("7000123-01") }.associate { it.shortId to it.displayName },
        )

        // Another profile gets neither the first one's names nor its rows.
        profiles.switchProfile(UserProfile("7000123-02", "Bo"))
        assertEquals("Channel 101", names.resolveName("101", "Channel 101"))
        assertTrue(runBlocking { rows.getForProfile("7000123-02") }.isEmpty())
    }
}
