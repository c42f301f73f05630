package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.data.model.LiveChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The device's own favourites: live channels (FavoritesRepository) and movies/series
 * (ContentFavoritesRepository) survive a restart, toggle, and are cleared on logout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalFavoritesTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        FavoritesRepository(app).clearAll()
        ContentFavoritesRepository(app).clearAll()
    }

    @Test
    fun favouriteChannelsSurviveRestartAndToggle() {
        val repo = FavoritesRepository(app)
        repo.addFavorite(LiveChannel(name = "News 24", streamId = "ch-7", categoryId = "news"))
        repo.addFavorite(LiveChannel(name = "Sport 1", streamId = "ch-9"))

        val reloaded = FavoritesRepository(app)
        assertEquals(setOf("ch-7", "ch-9"), reloaded.favoriteChannels.value.keys)
        assertEquals("News 24", reloaded.favoriteChannels.value["ch-7"]?.name)

        reloaded.toggleFavorite(LiveChannel(name = "Sport 1", streamId = "ch-9"))
        assertFalse(reloaded.isFavorite("ch-9"))
        assertEquals(setOf("ch-7"), FavoritesRepository(app).favoriteChannels.value.keys)

        reloaded.clearAll()
        assertTrue(FavoritesRepository(app).favoriteChannels.value.isEmpty())
    }

    @Test
    fun favouriteMoviesAndSeriesAreKeptApartNewestFirst() {
        val repo = ContentFavoritesRepository(app)
        repo.addFavorite("movie", "603", "A Movie", null)
        repo.addFavorite("movie", "550", "B Movie", "https://cdn.example/b.jpg")
        repo.addFavorite("movie", "603", "A Movie again", null)
        repo.addFavorite("series", "1399", "A Series", null)
        // Only movies and series are kept.
        repo.addFavorite("live", "ch-7", "News", null)

        val reloaded = ContentFavoritesRepository(app)
        assertEquals(listOf("550", "603"), reloaded.favoriteMovies.value.map { it.id })
        assertEquals(listOf("1399"), reloaded.favoriteSeries.value.map { it.id })
        assertTrue(reloaded.isFavorite("series", "1399"))
        assertFalse(reloaded.isFavorite("live", "ch-7"))

        reloaded.toggleFavorite("movie", "550", "B Movie", null)
        assertEquals(listOf("603"), ContentFavoritesRepository(app).favoriteMovies.value.map { it.id })
    }
}
