package app.livetv

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 24/7 channels on the backend stand-in: one rail per category, the selected rail's channels. */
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
}
