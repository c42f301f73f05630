package com.drareza.data.api

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.remoteconfig.RemoteConfigHolder
import com.drareza.config.ProfilesApiConfig
import com.drareza.config.RemoteConfig
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Favourites / My List and watched marks on the profiles API of the backend stand-in: an
 * unactivated device is refused (AuthException); with an active device's values handed in by the
 * test, add, list, delta and remove round-trip.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileFavoritesTest {
    private lateinit var creds: CredentialsManager
    private lateinit var api: ProfileApiService
    private val savedConfig = RemoteConfigHolder.config
    private val profile = "100200-01"

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        RemoteConfigHolder.config = RemoteConfig(profilesApi = ProfilesApiConfig("https://api.backend.example/wp-json/drareza/v2/"))
        val app = ApplicationProvider.getApplicationContext<Application>()
        // No MediaDrm under Robolectric: the device identity comes from the TV's ANDROID_ID (the app's fallback).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        creds = CredentialsManager(app)
        creds.clearAll()
        val cronet = CronetManager()
        cronet.initialize(app)
        api = ProfileApiService(CronetApiClient(cronet, ActivityTracker(creds)), creds)
    }

    @After
    fun tearDown() {
        RemoteConfigHolder.config = savedConfig
    }

    private fun activate() {
        creds.saveDeviceKey("ACDEFGHJ")
        creds.saveAccountNumber("100200")
    }

    @Test
    fun unactivatedDeviceIsRefused() = runBlocking {
        try {
            api.listProfiles(profile)
            fail("listProfiles must not succeed without an activated device")
        } catch (e: AuthException) {
            assertTrue(e.message!!.contains("not_activated"))
        }
    }

    @Test
    fun favouriteAddListDeltaRemove() = runBlocking {
        activate()
        assertTrue(api.listProfiles(profile).isNotEmpty())

        assertTrue(api.addFavorite(profile, FavoriteItem("movie", "603", tmdbId = "603", name = "A Movie")))
        assertTrue(api.addFavorite(profile, FavoriteItem("live_tv", null, name = "News", streamId = "ch-7")))

        val all = api.listAllFavorites(profile)
        assertEquals(setOf("603", "ch-7"), all.mapNotNull { it.contentId }.toSet())
        val delta = api.deltaFavorites(profile, 0L)
        assertTrue(delta.items.orEmpty().size >= 2)

        assertTrue(api.removeFavorite(profile, "movie", "603"))
        assertEquals(listOf("ch-7"), api.listAllFavorites(profile).mapNotNull { it.contentId })
    }

    @Test
    fun watchedMarkIsKept() = runBlocking {
        activate()
        assertTrue(api.addWatched(profile, "movie", "550"))
        assertTrue(api.listAllWatched(profile).any { it.contentId == "550" })
        assertTrue(api.removeWatched(profile, "movie", "550"))
        assertFalse(api.listAllWatched(profile).any { it.contentId == "550" })
    }
}
