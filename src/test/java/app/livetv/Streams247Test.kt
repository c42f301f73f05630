package app.livetv

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import app.navigation2.PlayerUrlBuilder
import com.drareza.data.repository.ContentRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * 24/7 channels on the backend stand-in: one rail per category, the selected rail's channels, and
 * playing one (the player route, and the stream URL the player resolves for it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class Streams247Test {
    private lateinit var g: LiveTvGraph

    @Before fun setUp() { g = LiveTvGraph(ApplicationProvider.getApplicationContext(), "S247KEYS") }

    @After fun tearDown() { g.close() }

    @Test
    fun railsPerCategoryLoadTheirChannels() {
        val vm = g.streams247ViewModel()
        g.await("rails") { vm.rails.value.isNotEmpty() }
        assertEquals("Classic TV", vm.rails.value.first().name)
        // The first rail is selected and loaded; another rail loads when selected.
        g.await("first rail") { vm.channelsByCategory.value[vm.rails.value.first().categoryId]?.isNotEmpty() == true }
        val classic = vm.channelsByCategory.value.getValue(vm.rails.value.first().categoryId)
        assertTrue(classic.map { it.name }.containsAll(listOf("Sitcom Classics 24/7", "Detective Marathon")))
        val second = vm.rails.value[1]
        vm.selectedRail.value = second
        g.await("second rail") { vm.channelsByCategory.value[second.categoryId]?.isNotEmpty() == true }

    }

    @Test
    fun aRefreshLoadsTheFirstRailAgain() {
        val vm = g.streams247ViewModel()
        g.await("rails") { vm.rails.value.size > 1 }
        val first = vm.rails.value.first().categoryId
        g.await("first rail") { vm.channelsByCategory.value[first]?.isNotEmpty() == true }
        vm.selectedRail.value = vm.rails.value[1]
        g.await("second rail") { vm.rails.value[1].currentChunk == 1 }
        // The refresh empties every rail and selects the first again: its channels load anew.
        vm.refresh()
        g.await("rails rebuilt") { vm.rails.value[1].currentChunk == 0 }
        g.await("first rail again") { vm.channelsByCategory.value[first]?.isNotEmpty() == true }
    }

    @Test
    fun playingA247ChannelResolvesAStreamTheServiceServes() {
        val vm = g.streams247ViewModel()
        g.await("rails") { vm.rails.value.isNotEmpty() }
        val rail = vm.rails.value.first()
        g.await("first rail") { vm.channelsByCategory.value[rail.categoryId]?.isNotEmpty() == true }
        val channel = vm.channelsByCategory.value.getValue(rail.categoryId).first()
        assertTrue(ContentRepository.isV11Live247OspId(channel.streamId))
        // The player route a channel opens (PlayerActivity then resolves its stream).
        val route = PlayerUrlBuilder.playerUrl(
            "live", channel.streamId, channel.name, null, channel.isLive, channel.rawIsLiveLog, channel.streamIcon,
        )
        assertTrue(route, route.startsWith("player/live/${channel.streamId}?streamName="))
        runBlocking {
            // While the rail is in memory the channel's catalog template gives the stream; in a
            // process that has not loaded it, the published 24/7 channel (/v11/247) does.
            for (repository in listOf(g.repo, g.newRepository())) {
                val play = repository.getLivePlayResolution(channel.streamId, null, channel.isLive, "PlayerActivity.startPlayback")
                assertTrue(play.url, play.url.startsWith("https://") && play.url.contains(channel.streamId))
                val playlist = g.client.get(play.url)
                assertEquals(play.url, 200, playlist.statusCode)
                assertTrue(playlist.body.startsWith("#EXTM3U"))
            }
        }
    }
}
