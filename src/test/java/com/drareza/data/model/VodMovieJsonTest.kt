package com.drareza.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** A VOD movie read from JSON of the service's shape. */
class VodMovieJsonTest {
    private val moshi = Moshi.Builder().add(StrictJsonBooleanAdapter).build()
    private val adapter = moshi.adapter(VodMovie::class.java)

    @Test
    fun movieOfTheServiceReadsAndWritesBack() {
        val movie = adapter.fromJson(
            """
            {"num": 1, "name": "The Long Road", "stream_type": "movie", "stream_id": "5501",
             "stream_icon": "https://images.example/posters/5501.jpg", "rating": "7.4", "rating_5based": 3.7,
             "added": "1699990000", "category_id": "3", "container_extension": "mkv",
             "plot": "A drive.", "cast": "A. Actor, B. Actor", "director": "C. Director", "genre": "Drama",
             "release_date": "2021-05-01", "duration": "01:52:00", "duration_secs": 6720,
             "tmdb_id": "550", "backdrop_path": ["https://images.example/bd/5501.jpg"],
             "links": {"m3u8": "https://vod.example/5501.m3u8", "mkv": "https://vod.example/5501.mkv"},
             "categories": [3]}
            """.trimIndent()
        )!!
        assertEquals("The Long Road", movie.name)
        assertEquals("5501", movie.streamId)
        assertEquals(3.7, movie.rating5Based!!, 0.0)
        assertEquals(6720, movie.durationSecs)
        assertEquals(VodLinks(m3u8 = "https://vod.example/5501.m3u8", mkv = "https://vod.example/5501.mkv"), movie.links)
        assertNull(movie.links!!.mp4)
        assertEquals(listOf("https://images.example/bd/5501.jpg"), movie.backdropPath)
        assertNull(movie.youtubeTrailer)
        assertEquals(movie, adapter.fromJson(adapter.toJson(movie)))
    }

    @Test
    fun onlyNameAndStreamIdAreRequired() {
        val bare = adapter.fromJson("""{"name": "Short", "stream_id": "9", "links": null}""")!!
        assertEquals(VodMovie(name = "Short", streamId = "9"), bare)
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"stream_id": "9"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"name": "Short", "stream_id": null}""") }
        // A page of movies fails as a whole when one entry lacks its name.
        val page = moshi.adapter(VodMoviesPage::class.java)
        assertThrows(JsonDataException::class.java) {
            page.fromJson("""{"movies": [{"name": "A", "stream_id": "1"}, {"stream_id": "2"}]}""")
        }
    }
}
