package favorites

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.epg.ChannelNameCache
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.LocalStore
import app.remoteconfig.RemoteConfigHolder
import app.watched.WatchedManager
import com.drareza.config.RemoteConfig
import com.drareza.data.api.SavesApiService
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.SavesV2Repository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import dao.AdultContinueDao
import app.cache.room.AdultContinueEntity
import app.cache.room.LiveChannelNameEntity
import dao.LiveChannelNamesDao
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * My List through FavoritesManager on the backend stand-in: adding a movie and a live channel
 * writes the local store and the saves service; removing one takes it out of both; the list
 * reloads from the local store in newest-first order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FavoritesSyncTest {
    private lateinit var holder: DatabaseHolder
    private lateinit var store: LocalStore
    private lateinit var saves: SavesV2Repository
    private lateinit var favorites: FavoritesManager
    private lateinit var profiles: ProfileManager
    private lateinit var progress: WatchProgressRepository

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey("dk-fav-1")
        RemoteConfigHolder.config = RemoteConfig()
        val cronet = CronetManager()
        cronet.initialize(app)
        val client = CronetApiClient(cronet, ActivityTracker(creds))
        holder = DatabaseHolder(app)
        store = LocalStore(holder)
        val lazyProfiles = dagger.Lazy { profiles }
        saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        favorites = FavoritesManager(lazyProfiles, store, saves)
        val names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        val history = ChannelWatchHistory(lazyProfiles, store, names, saves)
        val adult = AdultLocalContinueStore(app, object : AdultContinueDao {
            override fun adultContinueCount(): Int = 0
            override fun adultContinueListAll(): List<AdultContinueEntity> = emptyList()
            override fun adultContinueUpsert(entity: AdultContinueEntity) {}
            override fun adultContinueDelete(id: String) {}
            override fun adultContinueDeleteOldest(limit: Int) {}
        })
        progress = WatchProgressRepository(lazyProfiles, store, saves, adult)
        profiles = ProfileManager(app, favorites, progress, WatchedManager(lazyProfiles, store), history)
        profiles.switchProfile(UserProfile(PROFILE, "Ana"))
    }

    @After
    fun tearDown() {
        holder.helper.close()
    }

    @Test
    fun addRemoveAndReloadMyList() = runBlocking {
        assertTrue(favorites.toggleFavorite("101", ContentType.MOVIE, "Harbour Film", "img/101.jpg"))
        assertTrue(favorites.toggleFavorite("7", ContentType.LIVE_TV, "News 24", ""))
        assertTrue(favorites.isFavorite("101", ContentType.MOVIE))
        assertEquals(setOf("vod_movie", "linear"), store.getFavourites(PROFILE).map { it.contentType }.toSet())
        assertEquals(1, saves.getSavedMovies(PROFILE, true).size)

        // Toggling again removes the movie locally and on the service.
        assertFalse(favorites.toggleFavorite("101", ContentType.MOVIE, "Harbour Film", "img/101.jpg"))
        assertFalse(favorites.isFavorite("101", ContentType.MOVIE))
        assertEquals(listOf("linear"), store.getFavourites(PROFILE).map { it.contentType })
        assertTrue(saves.getSavedMovies(PROFILE, true).isEmpty())

        // A fresh load from the local store gives the channel with its stored name.
        favorites._favorites.value = emptyList()
        favorites.loadFavoritesFromLocal()
        assertEquals(listOf("News 24"), favorites.favorites.value.map { it.name })
        assertEquals(listOf(ContentType.LIVE_TV), favorites.favorites.value.map { it.type })
    }

    @Test
    fun clearingProgressNotYetLoadedRemovesTheStoredRow() = runBlocking {
        CredentialsManager(ApplicationProvider.getApplicationContext()).saveAccountNumber("7000950")
        progress.saveProgress("vod", "202", 60_000L, 600_000L, "Harbour Film", null)
        assertNotNull(store.getContinueWatchingItem(PROFILE, app.playback.ContentType.VOD_MOVIE, "202"))
        progress.clearCache()

        progress.clearProgress("vod", "202")
        assertNull(store.getContinueWatchingItem(PROFILE, app.playback.ContentType.VOD_MOVIE, "202"))
    }

    private companion object {
        const val PROFILE = "p-fav-1"
    }
}
