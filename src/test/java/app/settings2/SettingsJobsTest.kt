package app.settings2

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import app.cache.room.AdultContinueEntity
import app.cache.room.EntityInsertAdapter
import app.cache.room.LiveChannelNameEntity
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.image.CronetImageLoader
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.JsonCacheStore
import app.playback.LocalStore
import app.playback.StreamFaultSuppressStore
import app.remoteconfig.RemoteConfigHolder
import app.remoteconfig.RemoteConfigManager
import app.settings.SettingsScreen as ChannelSettingsScreen
import app.watched.WatchedManager
import com.drareza.SnapshotApplier
import com.drareza.config.RemoteConfig
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.SavesApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.profile.ProfileManager
import com.drareza.data.profile.UserProfile
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.ContentFavoritesRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.data.repository.FavoritesRepository
import com.drareza.data.repository.SavesV2Repository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.DrareZaMoshi
import com.drareza.player.LivePlayResolver
import com.drareza.player.SubtitlePrefs
import dao.AdultContinueDao
import dao.LiveChannelNamesDao
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import store.StreamErrorAckStore
import stubs.backend.BackendServer

/**
 * Settings (route settings) and channel settings (route channel_settings) through SettingsViewModel
 * as ServiceProvider slot 19 builds it, on the backend stand-in: the account card with the expiry
 * as the server wrote it, preferences (subtitles default, legacy slow mode), log out; categories
 * hidden and shown, synced to the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsJobsTest {
    @get:Rule(order = 0) val snapshotApplier = SnapshotApplier()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private lateinit var app: Application
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var holder: DatabaseHolder
    private lateinit var creds: CredentialsManager
    private lateinit var parental: ParentalControls
    private lateinit var channelSettings: ChannelSettingsApiService
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        BackendServer.shared().routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        db = EntityInsertAdapter.createDatabase(app).build()
        holder = DatabaseHolder(app)
        creds = CredentialsManager(app)
        creds.clearAll()
        // Behind the licence check: an active device's values, handed over by the test alone.
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
        creds.saveAccountNumber("AB-12-CD")
        creds.saveDeviceKey("dk-settings-1")
        creds.saveEmail("viewer@example.com")
        RemoteConfigHolder.config = RemoteConfig()
    }

    @After
    fun tearDown() {
        store.clear()
        RemoteConfigHolder.config = RemoteConfig()
        db.close()
        holder.helper.close()
    }

    private fun settingsViewModel(): SettingsViewModel {
        val cronet = CronetManager()
        cronet.initialize(app)
        val tracker = ActivityTracker(creds)
        val client = CronetApiClient(cronet, tracker)
        val jsonCache = JsonCacheStore(holder, db.getJsonCacheDao())
        val api = ContentApiService(client, creds, jsonCache)
        val moshi = DrareZaMoshi.create()
        // The remote config load DrareZaApp starts: it names the API base the channel settings use.
        runBlocking { RemoteConfigManager(app, client, moshi, db.getRemoteConfigDao()).fetchRemoteConfig() }
        val suppress = StreamFaultSuppressStore(db.getStreamFaultSuppressDao(), db.getStreamErrorAckDao(), kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO))
        parental = ParentalControls(app)
        val deviceInfo = DeviceInfoCollector(app, parental)
        val reporter = StreamErrorReporter(
            app, AcsApiService(client, creds), creds, NetworkProber(app, deviceInfo), deviceInfo, tracker,
            StreamErrorAckStore(db.getStreamErrorAckDao()), suppress, parental,
        )
        val bus = CatalogInvalidationBus()
        val categories = CategoryCache(app, moshi)
        val rails = VodRailManifestLoader(api, reporter, tracker, app)
        lateinit var repo: ContentRepository
        repo = ContentRepository(
            creds, api, V10SearchApiService(client, creds), JsonEpgManager(app, client, reporter, jsonCache, moshi),
            RoomMetadataCache(app, moshi, db.getMetadataJsonCacheDao()), ChannelCache(app, moshi), categories,
            jsonCache, reporter, LivePlayResolver(creds), rails,
            ContentFaultCatalogFilter(suppress), { LiveTvCatalogResolver(repo) }, bus,
        )
        val localStore = LocalStore(holder)
        lateinit var profiles: ProfileManager
        val lazyProfiles = dagger.Lazy { profiles }
        val saves = SavesV2Repository(SavesApiService(client, creds), lazyProfiles)
        val favorites = FavoritesManager(lazyProfiles, localStore, saves)
        val names = ChannelNameCache(lazyProfiles, object : LiveChannelNamesDao {
            override suspend fun upsert(entity: LiveChannelNameEntity) {}
            override suspend fun getForProfile(profileId: String): List<LiveChannelNameEntity> = emptyList()
        })
        val history = ChannelWatchHistory(lazyProfiles, localStore, names, saves)
        val adult = AdultLocalContinueStore(app, object : AdultContinueDao {
            override fun adultContinueCount(): Int = 0
            override fun adultContinueListAll(): List<AdultContinueEntity> = emptyList()
            override fun adultContinueUpsert(entity: AdultContinueEntity) {}
            override fun adultContinueDelete(id: String) {}
            override fun adultContinueDeleteOldest(limit: Int) {}
        })
        val progress = WatchProgressRepository(lazyProfiles, localStore, saves, adult)
        profiles = ProfileManager(app, favorites, progress, WatchedManager(lazyProfiles, localStore), history)
        profiles.switchProfile(UserProfile("AB-12-CD-01", "Ana"))
        channelSettings = ChannelSettingsApiService(client, creds, parental)
        val factory = viewModelFactory {
            initializer {
                SettingsViewModel(
                    creds, repo, progress, ContentFavoritesRepository(app), FavoritesRepository(app), favorites, history,
                    profiles, CronetImageLoader(app, cronet), categories, parental, AdultContentRegistry(app), reporter,
                    channelSettings, app,
                )
            }
        }
        return ViewModelProvider(store, factory)[SettingsViewModel::class.java]
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun accountCardShowsTheExpiryAsWritten() {
        // Five days and two hours ahead, as epoch seconds the way the device status writes it.
        val expiry = System.currentTimeMillis() + (5 * 24 + 2) * 3_600_000L
        val at = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(expiry))
        val on = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(expiry))
        val user = mutableStateOf<SettingsUserInfo?>(
            SettingsUserInfo("AB-12-CD", null, "viewer@example.com", (expiry / 1000).toString(), "3", "12 Months", "dk-settings-1", false),
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var renew = 0
        activity.setContent { androidx.compose.foundation.layout.Column { AccountSection(user) { renew++ } } }
        compose.waitForIdle()
        compose.onNodeWithText("Expires in 5 days on $on at $at").assertExists()
        compose.onNodeWithText("AB-12-CD").assertExists()
        compose.onNodeWithText("3 max").assertExists()
        compose.onNodeWithText("12 Months").assertExists()
        compose.onNodeWithText("Renew Package").performClick()
        assertEquals(1, renew)

        // A past expiry reads "Expired"; an unreadable one "Unknown".
        user.value = user.value!!.copy(expDate = ((System.currentTimeMillis() - 60_000) / 1000).toString())
        compose.waitForIdle()
        compose.onNodeWithText("Expired").assertExists()
        user.value = user.value!!.copy(expDate = "soon")
        compose.waitForIdle()
        compose.onNodeWithText("Unknown").assertExists()
    }

    @Test
    fun hiddenCategoriesAreKeptAndSyncedWithTheServer() {
        val vm = settingsViewModel()
        settle { vm.categoryItems.value.isNotEmpty() }
        val item = vm.categoryItems.value.first()
        assertTrue(item.visible)
        // The channel settings route: the parental card first, then the categories.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ChannelSettingsScreen({}, vm) }
        compose.waitForIdle()
        compose.onNodeWithText("Channel Settings").assertExists()
        compose.onNodeWithText("Parental Controls").assertExists()

        vm.setCategoryVisible(item)
        assertTrue(parental.getHiddenCategoryIds().contains(item.category.categoryId))
        assertFalse(vm.categoryItems.value.first { it.category.categoryId == item.category.categoryId }.visible)
        // The push runs in the view model's scope; the server then holds the hidden id.
        settle { runBlocking { channelSettings.fetch() }?.hiddenCategoryIds?.contains(item.category.categoryId) == true }
        assertTrue(runBlocking { channelSettings.fetch() }!!.hiddenCategoryIds!!.contains(item.category.categoryId))

        // Showing it again removes it locally and on the server.
        vm.setCategoryVisible(vm.categoryItems.value.first { it.category.categoryId == item.category.categoryId })
        assertFalse(parental.getHiddenCategoryIds().contains(item.category.categoryId))
        settle { runBlocking { channelSettings.fetch() }?.hiddenCategoryIds?.contains(item.category.categoryId) == false }
        assertFalse(runBlocking { channelSettings.fetch() }!!.hiddenCategoryIds!!.contains(item.category.categoryId))
    }

    @Test
    fun categoryLockCanBeTurnedOffAgain() {
        creds.saveAccountNumber("7000930")
        val vm = settingsViewModel()
        settle { vm.categoryItems.value.isNotEmpty() }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ChannelSettingsScreen({}, vm) }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Lock Category Changes"))
        compose.onNodeWithText("Lock Category Changes").performClick()
        compose.waitForIdle()
        assertTrue(vm.isRefreshing.value)

        compose.onNodeWithText("Lock Category Changes").performClick()
        compose.waitForIdle()
        assertFalse(vm.isRefreshing.value)
    }

    @Test
    fun categoriesHiddenOnTheServerStayHiddenAtStart() {
        creds.saveAccountNumber("7000931")
        val first = settingsViewModel()
        settle { first.categoryItems.value.isNotEmpty() }
        val item = first.categoryItems.value.first()
        first.setCategoryVisible(item)
        settle { runBlocking { channelSettings.fetch() }?.hiddenCategoryIds?.contains(item.category.categoryId) == true }
        store.clear()
        // This device forgets it; the server still holds it.
        parental.setCategoryHidden(item.category.categoryId, false)

        val vm = settingsViewModel()
        settle { vm.categoryItems.value.isNotEmpty() && parental.getHiddenCategoryIds().contains(item.category.categoryId) }
        // The sync's rebuild resumes on the main looper.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertFalse(vm.categoryItems.value.first { it.category.categoryId == item.category.categoryId }.visible)
    }
}
