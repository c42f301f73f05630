package app.home

import com.drareza.data.model.VodRailItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the home rails rest on. */
class HomeRulesTest {
    private fun item(id: Int, t: String = "movie") = VodRailItem(idNum = id, n = "T$id", t = t)

    @Test
    fun furtherChunksFollowTheFirstChunksNameAndEndTheRail() {
        assertEquals("https://cdn.example/h/rails/c_top_3.json", HomeRules.nextChunkUrl("https://cdn.example/h/rails/c_top_1.json", 3))
        // "_11.json" is chunk 11 of another key pattern only when it ends in "_1.json"
        assertEquals("https://x/rails/m_all_2.json", HomeRules.nextChunkUrl("https://x/rails/m_all_1.json", 2))

        var rails = listOf(CategoryRail("https://x/rails/a_1.json"), CategoryRail("https://x/rails/b_1.json"))
        assertFalse("not loaded: no more asked", HomeRules.wantsMore(rails[0]))
        rails = HomeRules.withRailChunk(rails, 0, listOf(item(1), item(2)), true, "Top", "u1", 1, 2)
        assertTrue(HomeRules.wantsMore(rails[0]))
        rails = HomeRules.withAppendedChunk(rails, 0, listOf(item(3)), false, 2, 2)
        assertEquals(listOf("1", "2", "3"), rails[0].items.map { (it as VodRailItem).id })
        assertFalse(HomeRules.wantsMore(rails[0]))
        assertEquals("Top", rails[0].categoryName)
        assertFalse("other rail untouched", rails[1].isLoaded)
    }

    @Test
    fun anEmptyFurtherChunkOrAnUnknownRailLeavesTheRailsSane() {
        val rails = HomeRules.withRailChunk(listOf(CategoryRail("https://x/rails/a_1.json")), 0, listOf(item(1)), true, "A", "u", 1, 5)
        assertFalse(HomeRules.wantsMore(HomeRules.withRailExhausted(rails, 0)[0]))
        assertSame(rails, HomeRules.withAppendedChunk(rails, 4, listOf(item(9)), true, 2, 5))
        assertSame(rails, HomeRules.withRailChunk(rails, -1, emptyList(), false, "", "", 1, 1))
    }

    @Test
    fun continueWatchingKeepsOneEpisodePerSeries() {
        val eps = listOf(
            ContinueWatchingItem("e2", "Show", null, 0.5f, "episode", seriesId = "9", seasonNumber = 1, episodeNumber = 2),
            ContinueWatchingItem("e1", "Show", null, 0.9f, "episode", seriesId = "9", seasonNumber = 1, episodeNumber = 1),
            ContinueWatchingItem("x1", "Other", null, 0.1f, "episode"),
        )
        assertEquals(listOf("e2", "x1"), HomeRules.dedupeBySeries(eps).map { it.id })
    }

    @Test
    fun okOnARailItemOpensTheRightKindOfScreen() {
        assertEquals("series", HomeRules.destinationOf("series"))
        assertEquals("channel", HomeRules.destinationOf("live"))
        assertEquals("movie", HomeRules.destinationOf(null))
    }
}
