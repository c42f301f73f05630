package com.drareza.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** A series with its seasons and episodes read from JSON of the service's shape. */
class SeriesJsonTest {
    private val moshi = Moshi.Builder().add(StrictJsonBooleanAdapter).build()
    private val adapter = moshi.adapter(XtreamSeriesInfoResponse::class.java)

    @Test
    fun seriesWithSeasonsAndEpisodesReads() {
        val series = adapter.fromJson(
            """
            {"info": {"series_id": "77", "name": "Harbour Lights", "cover": "https://images.example/77.jpg",
                      "genre": "Crime", "rating_5based": 4.1, "tmdb_id": "1399"},
             "seasons": [{"season_number": 1, "name": "Season 1", "episode_count": 2},
                         {"season_number": 2, "episode_count": 1, "air_date": "2020-01-01"}],
             "episodes": {
               "1": [{"id": "77_s1_e1", "episode_num": 1, "title": "Pilot", "container_extension": "mp4",
                      "info": {"duration_secs": 2700, "movie_image": "https://images.example/e1.jpg"}},
                     {"id": "77_s1_e2", "episode_num": 2}],
               "2": [{"id": "77_s2_e1", "episode_num": 1, "links": null}]}}
            """.trimIndent()
        )!!
        assertEquals("Harbour Lights", series.info!!.name)
        assertEquals(4.1, series.info!!.rating5Based!!, 0.0)
        assertEquals(listOf(1, 2), series.seasons!!.map { it.seasonNumber })
        assertEquals("Season 1", series.seasons!![0].name)
        assertNull(series.seasons!![1].name)
        assertNull(series.seasons!![1].episodes)
        val first = series.episodes!!.getValue("1")
        assertEquals(listOf("77_s1_e1", "77_s1_e2"), first.map { it.id })
        assertEquals(2700, first[0].info!!.durationSecs)
        assertNull(first[1].title)
        assertEquals(1, series.episodes!!.getValue("2").single().episodeNum)
        assertEquals(series, adapter.fromJson(adapter.toJson(series)))
    }

    @Test
    fun seasonAndEpisodeRequiredKeysAreEnforced() {
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"seasons": [{"name": "Specials"}]}""") }
        assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"episodes": {"1": [{"id": "x", "episode_num": null}]}}""")
        }
        // Every key of the response and of the info block may be absent.
        assertEquals(XtreamSeriesInfoResponse(info = SeriesInfo()), adapter.fromJson("""{"info": {}}"""))
    }
}
