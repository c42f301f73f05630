/*
 * Builds the app's services and view models on request for a dependency container. Each
 * ServiceProvider holds the container, a kind and an index. get() uses the kind to choose the
 * service table or the view-model table, and the index to choose one constructor call. Constructor
 * arguments come from the container's other providers through get(), so one request can build a
 * whole chain of dependencies first. Some arguments are wrapped with DoubleCheck.lazy instead,
 * which puts off building them until first use and lets entries that need each other be built
 * without a cycle. An index outside either table throws AssertionError carrying that index.
 */
package app.core2

import app.content.ActorDetailViewModel
import app.adult.AdultViewModel
import androidx.lifecycle.ViewModel
import app.catalog.AppLifecycleTracker
import app.catalog.BrowseMemoryCoordinator
import app.login.AuthViewModel
import app.browse.BrowseSection
import app.browse.VodBrowseViewModel
import app.browse.VodBrowseViewModel2
import app.browse.VodBrowseStateViewModel
import app.category.MoviesViewModel
import app.series.SeriesViewModel
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.ChannelNameCache
import app.epg.EpgNowNextFetcher
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader
import com.drareza.crash.CrashReportManager
import com.drareza.crash.NetworkProber
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ChannelSettingsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.DeviceApiService
import com.drareza.data.api.HApiService
import com.drareza.data.api.ItaliaApiService
import com.drareza.data.api.MApiService
import com.drareza.data.api.ProfileApiService
import com.drareza.data.api.SApiService
import com.drareza.data.api.SavesApiService
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.api.VodBrokenReporter
import com.drareza.data.api.XAdultApiService
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.AcsCommandHandler
import com.drareza.data.repository.AcsHeartbeatManager
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.AppMessagesManager
import com.drareza.data.repository.AuthRepository
import com.drareza.data.repository.AutoRestartManager
import com.drareza.data.repository.CatalogJsonSyncCoordinator
import com.drareza.data.repository.ContentFavoritesRepository
import com.drareza.data.repository.ContentRepository
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import com.drareza.data.repository.FavoritesRepository
import com.drareza.data.repository.HeroAdRepository
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import com.drareza.data.repository.PlaybackStateCollector
import com.drareza.data.repository.SavesV2Repository
import com.drareza.data.repository.WatchProgressRepository
import com.drareza.network.DrareZaMoshi
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.networkCoroutineExceptionHandler
import com.drareza.player.LivePlayResolver
import app.cache.room.EntityInsertAdapter
import db.DatabaseCallback
import app.crash.DeviceDebugSnapshotUploader
import app.crash.DeviceSnapshotCollector
import app.crash.PlayQoeClient
import favorites.ChannelWatchHistory
import favorites.FavoritesManager
import app.home.HomeViewModel
import app.image.CronetImageLoader
import app.invoice.ItaliaViewModel
import app.ralravik.RalraVikViewModel
import app.livetv.LiveTvViewModel
import app.moviedetail.MovieDetailViewModel
import app.parental.AdultContentRegistry
import app.parental.ParentalControls
import prefetch.LiveSectionPrefetcher
import app.profile2.ProfileEditViewModel
import app.profile2.ProfileSelectorViewModel
import app.profile.ProfileDecisionViewModel
import app.reminders.RemindersManager
import app.remoteconfig.RemoteConfigManager
import app.catalog2.SearchViewModel
import app.seriesdetail.SeriesDetailViewModel
import app.settings2.SettingsViewModel
import app.playback.ActivePlaybackStore
import app.playback.AdultLocalContinueStore
import app.playback.DatabaseHolder
import app.playback.ExpiringBarcodeCache
import app.playback.JsonCacheStore
import app.playback.LocalStore
import store.StreamErrorAckStore
import app.playback.StreamFaultSuppressStore
import obrevo.StreamErrorViewModel
import app.streams.Streams247ViewModel
import app.progress.UpdateViewModel
import app.watched.WatchedManager
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Provides the service and viewmodel instances selected by kind and index.
 */
class ServiceProvider<T>(
    val container: AppComponent,
    val index: Int,
    val kind: Int
) : Provider<T> {
    /**
     * Kind 0 selects the service table, and any other kind value, such as 1 or -1, selects the
     * view-model table. The cast to T is unchecked because of type erasure, so if an index yields
     * an object of a different type than the caller expects, no error happens inside get(). The
     * ClassCastException appears later, where the caller first uses the value as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (kind) {
        0 -> provideService(container, index) as T    // Service
        else -> provideViewModel(container, index) as T    // ViewModel
    }

    /**
     * Kotlin evaluates arguments left to right before calling the constructor. For entry 0, the
     * context, the Cronet client, Moshi and the database DAO are all obtained before
     * RemoteConfigManager runs, so an exception from any of them leaves get() and no
     * RemoteConfigManager is made. This method builds a fresh object on every call except entry 2.
     * Whether callers share one instance depends on how the container wraps these providers.
     */
    private fun provideService(b: AppComponent, c: Int): Any {
        // Valid service indices run from 0 to 71. Any other value, negative ones included, reaches
        // the final branch and throws AssertionError(c).
        return when (c) {
            // getRemoteConfigDao() is called on database.get(), so building this manager also
            // needs the Room database from the database provider to be ready.
            0 -> RemoteConfigManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.cronetApiClient.get(), b.moshi.get(), b.database.get().getRemoteConfigDao())
            // All four providers are asked for their values before the client is built. On a first
            // request this can cascade, for example through activityTracker into
            // credentialsManager, and through jsonCacheStore into databaseHolder and the database.
            1 -> CronetApiClient(b.cronetManager.get(), b.activityTracker.get(), b.jsonCacheStore.get(), b.moshi.get())
            // Unlike the other entries, this one calls getInstance() rather than a constructor,
            // and returns whatever object that factory hands back.
            2 -> CronetManager.getInstance()
            3 -> ActivityTracker(b.credentialsManager.get())
            4 -> CredentialsManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            // Takes both the DatabaseHolder and a DAO from the Room database, so building it
            // requires both database paths to be ready.
            5 -> JsonCacheStore(b.databaseHolder.get(), b.database.get().getJsonCacheDao())
            6 -> DatabaseHolder(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            7 -> {
                // The two flags and DatabaseCallback are set on the builder before a() is called.
                // The result is cast to DrareZaRoomDatabase, and any other type throws
                // ClassCastException here instead of at a later DAO call.
                val builder = EntityInsertAdapter.createDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
                builder.fallbackToDestructiveMigration(false)
                builder.addCallback(DatabaseCallback())
                builder.build() as DrareZaRoomDatabase
            }
            8 -> DrareZaMoshi.create()
            9 -> JsonEpgManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.cronetApiClient.get(), b.streamErrorReporter.get(), b.jsonCacheStore.get(), b.moshi.get())
            // This is the widest service constructor in the table, with nine arguments. Because
            // acsApiService itself needs cronetApiClient and credentialsManager, a first request
            // for the reporter can build most of the networking chain.
            10 -> StreamErrorReporter(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.acsApiService.get(), b.credentialsManager.get(), b.networkProber.get(), b.deviceInfoCollector.get(), b.activityTracker.get(), b.streamErrorAckStore.get(), b.streamFaultSuppressStore.get(), b.pinManager.get())
            11 -> AcsApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            12 -> NetworkProber(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.deviceInfoCollector.get())
            13 -> DeviceInfoCollector(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.pinManager.get())
            14 -> ParentalControls(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            15 -> StreamErrorAckStore(b.database.get().getStreamErrorAckDao())
            // Two DAOs come from the same database instance, and the stream error ack DAO here is
            // the same one StreamErrorAckStore receives. The applicationScope argument is the
            // scope built at entry 17, which AuthRepository and ExpiringBarcodeCache also take.
            // Its job is a SupervisorJob, so a failed child coroutine does not cancel its
            // siblings.
            16 -> StreamFaultSuppressStore(b.database.get().getStreamFaultSuppressDao(), b.database.get().getStreamErrorAckDao(), b.applicationScope.get())
            // networkCoroutineExceptionHandler is added with plus to the SupervisorJob + Default
            // context before that context is passed to CoroutineScope, so the handler is part of it.
            17 -> CoroutineScope(SupervisorJob().plus(Dispatchers.Default).plus(networkCoroutineExceptionHandler))
            // Takes seven arguments. The DeviceApiService, ContentApiService, AppMessagesManager
            // and ChannelSettingsApiService arguments are each built first with their own Cronet
            // client and credentials dependencies.
            18 -> AuthRepository(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.credentialsManager.get(), b.deviceApiService.get(), b.contentApiService.get(), b.appMessagesManager.get(), b.channelSettingsApiService.get(), b.applicationScope.get())
            19 -> DeviceApiService(b.cronetApiClient.get(), b.activityTracker.get(), b.credentialsManager.get())
            20 -> ContentApiService(b.cronetApiClient.get(), b.credentialsManager.get(), b.jsonCacheStore.get())
            21 -> AppMessagesManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.deviceApiService.get(), b.credentialsManager.get(), b.moshi.get())
            22 -> ChannelSettingsApiService(b.cronetApiClient.get(), b.credentialsManager.get(), b.pinManager.get())
            // liveTvCatalogResolver is passed wrapped by DoubleCheck.lazy rather than resolved with get(),
            // because the LiveTvCatalogResolver constructor calls contentRepository.get(). Calling
            // get() on it here would require a ContentRepository while this one is still being
            // built.
            23 -> ContentRepository(b.credentialsManager.get(), b.contentApiService.get(), b.v10SearchApiService.get(), b.jsonEpgManager.get(), b.metadataCache.get(), b.channelCache.get(), b.categoryCache.get(), b.jsonCacheStore.get(), b.streamErrorReporter.get(), b.livePlayResolver.get(), b.vodRailManifestLoader.get(), b.contentFaultCatalogFilter.get(), DoubleCheck.lazy(b.liveTvCatalogResolver), b.catalogInvalidationBus.get())
            24 -> V10SearchApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            25 -> RoomMetadataCache(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.moshi.get(), b.database.get().getMetadataJsonCacheDao())
            26 -> ChannelCache(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.moshi.get())
            27 -> CategoryCache(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.moshi.get())
            28 -> LivePlayResolver(b.credentialsManager.get())
            29 -> VodRailManifestLoader(b.contentApiService.get(), b.streamErrorReporter.get(), b.activityTracker.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            30 -> ContentFaultCatalogFilter(b.streamFaultSuppressStore.get())
            // LiveTvCatalogResolver is also requested eagerly by HomeViewModel, LiveTvViewModel
            // and Streams247ViewModel. Those are built only after a ContentRepository can be
            // obtained, so no cycle arises there.
            31 -> LiveTvCatalogResolver(b.contentRepository.get())
            32 -> CatalogInvalidationBus()
            // deviceSnapshotUploaderProvider.get() is resolved here, so creating the crash manager
            // also creates the snapshot uploader and, through it, the snapshot collector.
            33 -> CrashReportManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.acsApiService.get(), b.credentialsManager.get(), b.deviceInfoCollector.get(), b.activityTracker.get(), b.cronetApiClient.get(), b.deviceSnapshotUploaderProvider.get())
            34 -> DeviceDebugSnapshotUploader(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.acsApiService.get(), b.credentialsManager.get(), b.deviceSnapshotCollector.get(), b.cronetApiClient.get())
            35 -> DeviceSnapshotCollector(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.credentialsManager.get(), b.deviceInfoCollector.get())
            36 -> CronetImageLoader(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.cronetManager.get())
            // The profile manager is wrapped with DoubleCheck.lazy, so the cache can be built
            // before any ProfileManager exists. DoubleCheck.lazy calls the provider at most once,
            // on first use, and then reuses the value.
            37 -> ChannelNameCache(DoubleCheck.lazy(b.profileManagerProvider), b.database.get().getLiveChannelNamesDao())
            // This constructor takes the favorites, watch progress, watched and channel history
            // dependencies as instances. Their own constructors take profileManagerProvider only
            // through DoubleCheck.lazy, so none of them calls get() on it. If one did, a ProfileManager
            // would be needed before this one exists. ChannelNameCache takes the same wrapped
            // form.
            38 -> ProfileManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.favoritesManager.get(), b.watchProgressRepository.get(), b.watchedManager.get(), b.channelWatchHistoryManager.get())
            // SavesV2Repository, passed here eagerly, also receives the profile manager only
            // lazily. So neither level of this chain calls profileManagerProvider.get() while
            // ProfileManager is being built.
            39 -> FavoritesManager(DoubleCheck.lazy(b.profileManagerProvider), b.localDataStore.get(), b.savesV2Repository.get())
            40 -> LocalStore(b.databaseHolder.get())
            41 -> SavesV2Repository(b.savesApiService.get(), DoubleCheck.lazy(b.profileManagerProvider))
            42 -> SavesApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            // Needs the adult continue store, which entry 44 builds from an Android context and a
            // Room DAO, along with the shared local store and saves repository.
            43 -> WatchProgressRepository(DoubleCheck.lazy(b.profileManagerProvider), b.localDataStore.get(), b.savesV2Repository.get(), b.adultLocalContinueStore.get())
            44 -> AdultLocalContinueStore(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.database.get().getAdultContinueDao())
            45 -> WatchedManager(DoubleCheck.lazy(b.profileManagerProvider), b.localDataStore.get())
            // Shares the local store and SavesV2Repository with FavoritesManager,
            // WatchProgressRepository and WatchedManager, and adds the channelNameRegistry value,
            // which is resolved immediately.
            46 -> ChannelWatchHistory(DoubleCheck.lazy(b.profileManagerProvider), b.localDataStore.get(), b.channelNameRegistry.get(), b.savesV2Repository.get())
            // contentRepository.get() is eager, so the first request for the prefetcher can build
            // the full ContentRepository with its fourteen dependencies.
            47 -> LiveSectionPrefetcher(b.contentRepository.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            48 -> AutoRestartManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            // vodRailManifestLoader is handed over through DoubleCheck.lazy, so no get() is called on it
            // while this coordinator is built. The other dependencies are resolved immediately.
            49 -> CatalogJsonSyncCoordinator(b.cronetApiClient.get(), b.jsonCacheStore.get(), b.activityTracker.get(), b.categoryCache.get(), DoubleCheck.lazy(b.vodRailManifestLoader), b.catalogInvalidationBus.get())
            // This entry mixes both forms. Watch progress, favorites and channel history arrive
            // through DoubleCheck.lazy with no get() called here, while the saves repository, local store
            // and profile-independent services are resolved before construction.
            50 -> PlaybackSavesSyncCoordinator(b.cronetApiClient.get(), b.credentialsManager.get(), DoubleCheck.lazy(b.profileManagerProvider), b.activityTracker.get(), b.savesV2Repository.get(), b.localDataStore.get(), DoubleCheck.lazy(b.watchProgressRepository), DoubleCheck.lazy(b.favoritesManager), DoubleCheck.lazy(b.channelWatchHistoryManager))
            // HeroAdRepository, AppLifecycleTracker and CatalogInvalidationBus take no arguments,
            // so building them never reaches the container.
            51 -> HeroAdRepository()
            52 -> ActivePlaybackStore(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            53 -> AppLifecycleTracker()
            // MutableSharedFlow runs as a side effect every time this entry is provided, after the
            // BrowseMemoryCoordinator is constructed. Its return value is dropped, and the BrowseMemoryCoordinator
            // is what gets returned.
            54 -> BrowseMemoryCoordinator().also { MutableSharedFlow<Any?>(0, 10) }
            // Resolves the PlaybackStateCollector and AcsCommandHandler entries immediately, each
            // with its own device info and credentials dependencies.
            55 -> AcsHeartbeatManager(b.acsApiService.get(), b.credentialsManager.get(), b.deviceInfoCollector.get(), b.playbackStateCollector.get(), b.acsCommandHandler.get(), b.streamErrorReporter.get())
            56 -> PlaybackStateCollector(b.deviceInfoCollector.get(), b.activityTracker.get(), b.credentialsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            57 -> AcsCommandHandler(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.acsApiService.get(), b.credentialsManager.get(), b.deviceInfoCollector.get())
            // Unlike the profile-dependent stores above, this entry calls
            // profileManagerProvider.get() directly. A first request therefore builds a
            // ProfileManager together with the favorites, progress, watched and channel history
            // instances that ProfileManager's constructor takes.
            58 -> VodBrokenReporter(b.cronetApiClient.get(), b.credentialsManager.get(), b.profileManagerProvider.get())
            // This is the third user of the shared applicationScope, alongside
            // StreamFaultSuppressStore and AuthRepository.
            59 -> ExpiringBarcodeCache(b.database.get().getOffAirAudioSeenDao(), b.applicationScope.get())
            60 -> PlayQoeClient(b.cronetApiClient.get())
            // XAdultApiService, HApiService, ItaliaApiService, MApiService, ProfileApiService and
            // SApiService are each built from the same pair: the Cronet client and the credentials
            // manager.
            61 -> XAdultApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            62 -> HApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            63 -> AdultContentRegistry(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            64 -> ContentFavoritesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            65 -> EpgNowNextFetcher(b.cronetApiClient.get())
            66 -> ItaliaApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            67 -> RemindersManager(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.moshi.get())
            68 -> MApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            69 -> ProfileApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            70 -> SApiService(b.cronetApiClient.get(), b.credentialsManager.get())
            // Entry 71 is the last valid service index and needs only the Android context.
            71 -> FavoritesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
            else -> throw AssertionError(c)
        }
    }

    /**
     * Valid view-model indices run from 0 to 21, and any other value throws AssertionError(c).
     * Each call constructs a new view model, while the services it receives come from the
     * container's providers.
     */
    private fun provideViewModel(b: AppComponent, c: Int): ViewModel = when (c) {
        0 -> ActorDetailViewModel(b.contentRepository.get())
        1 -> AdultViewModel(b.xAdultApiService.get(), b.adultLocalContinueStore.get())
        2 -> StreamErrorViewModel(b.streamErrorReporter.get(), b.streamErrorAckStore.get())
        // Entries 3, 10 and 16 differ only in the view-model class, the API service and a fixed
        // BrowseSection (HOME, MOVIES or SERIES). The remaining four arguments come from the same
        // providers in the same order.
        3 -> VodBrowseViewModel(b.hApiService.get(), b.watchProgressRepository.get(), b.pinManager.get(), b.adultHistoryRegistry.get(), b.favoritesManager.get(), BrowseSection.HOME)
        // This is the largest constructor in either table, with 22 arguments. It is the only view
        // model that takes the profile manager through DoubleCheck.lazy, so this argument does not
        // build a ProfileManager during construction. Entries 12, 13, 14, 17 and 19 resolve it
        // immediately.
        4 -> HomeViewModel(b.contentRepository.get(), b.watchProgressRepository.get(), b.playbackSavesSyncCoordinator.get(), b.contentFavoritesRepository.get(), b.favoritesManager.get(), b.watchedManager.get(), b.channelWatchHistoryManager.get(), b.activityTracker.get(), b.credentialsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), DoubleCheck.lazy(b.profileManagerProvider), b.streamErrorReporter.get(), b.heroAdRepository.get(), b.liveTvCatalogResolver.get(), b.channelNameRegistry.get(), b.epgNowNextFetcher.get(), b.contentApiService.get(), b.pinManager.get(), b.adultHistoryRegistry.get(), b.browseMemoryCoordinator.get(), b.catalogInvalidationBus.get(), b.catalogJsonSyncCoordinator.get())
        5 -> ItaliaViewModel(b.italiaApiService.get(), b.credentialsManager.get())
        6 -> RalraVikViewModel(b.contentRepository.get(), b.credentialsManager.get(), b.streamErrorReporter.get(), b.heroAdRepository.get(), b.catalogInvalidationBus.get())
        // Takes sixteen arguments, with the Android context last. Most are live TV, EPG and
        // catalog services shared with HomeViewModel and Streams247ViewModel.
        7 -> LiveTvViewModel(b.contentRepository.get(), b.categoryCache.get(), b.jsonEpgManager.get(), b.favoritesManager.get(), b.remindersManager.get(), b.channelWatchHistoryManager.get(), b.channelNameRegistry.get(), b.liveTvCatalogResolver.get(), b.catalogInvalidationBus.get(), b.credentialsManager.get(), b.activityTracker.get(), b.streamErrorReporter.get(), b.heroAdRepository.get(), b.epgNowNextFetcher.get(), b.browseMemoryCoordinator.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
        8 -> AuthViewModel(b.authRepository.get(), b.credentialsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
        9 -> MovieDetailViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.contentRepository.get(), b.credentialsManager.get(), b.favoritesManager.get(), b.watchProgressRepository.get(), b.watchedManager.get(), b.activityTracker.get())
        10 -> VodBrowseViewModel2(b.mApiService.get(), b.watchProgressRepository.get(), b.pinManager.get(), b.adultHistoryRegistry.get(), b.favoritesManager.get(), BrowseSection.MOVIES)
        11 -> MoviesViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.contentRepository.get(), b.watchProgressRepository.get(), b.favoritesManager.get(), b.watchedManager.get(), b.heroAdRepository.get(), b.catalogInvalidationBus.get(), b.browseMemoryCoordinator.get())
        // ProfileDecisionViewModel, ProfileEditViewModel and ProfileSelectorViewModel all call
        // profileManagerProvider.get() and use the same profile API service. Only
        // ProfileDecisionViewModel and ProfileSelectorViewModel add WatchProgressRepository.
        12 -> ProfileDecisionViewModel(b.profileManagerProvider.get(), b.profileApiService.get(), b.credentialsManager.get(), b.watchProgressRepository.get())
        13 -> ProfileEditViewModel(b.profileApiService.get(), b.profileManagerProvider.get(), b.credentialsManager.get())
        14 -> ProfileSelectorViewModel(b.profileApiService.get(), b.profileManagerProvider.get(), b.credentialsManager.get(), b.watchProgressRepository.get(), b.cronetApiClient.get())
        15 -> SearchViewModel(b.contentRepository.get(), b.watchProgressRepository.get(), b.favoritesManager.get(), b.watchedManager.get(), b.credentialsManager.get(), b.epgNowNextFetcher.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
        16 -> VodBrowseStateViewModel(b.sApiService.get(), b.watchProgressRepository.get(), b.pinManager.get(), b.adultHistoryRegistry.get(), b.favoritesManager.get(), BrowseSection.SERIES)
        // Resolves the profile manager eagerly and also takes the profile API service. It is the
        // only detail view model in the table that uses the profile API service.
        17 -> SeriesDetailViewModel(b.contentRepository.get(), b.favoritesManager.get(), b.watchProgressRepository.get(), b.watchedManager.get(), b.activityTracker.get(), b.profileApiService.get(), b.profileManagerProvider.get())
        18 -> SeriesViewModel(b.contentRepository.get(), b.watchProgressRepository.get(), b.watchedManager.get(), b.favoritesManager.get(), b.streamErrorReporter.get(), b.heroAdRepository.get(), b.catalogInvalidationBus.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule), b.browseMemoryCoordinator.get())
        // Takes fifteen arguments, covering content, favorites, history, profile, image loading,
        // category, stream error and channel settings services, with the Android context last.
        19 -> SettingsViewModel(b.credentialsManager.get(), b.contentRepository.get(), b.watchProgressRepository.get(), b.contentFavoritesRepository.get(), b.favoritesRepository.get(), b.favoritesManager.get(), b.channelWatchHistoryManager.get(), b.profileManagerProvider.get(), b.cronetImageLoader.get(), b.categoryCache.get(), b.pinManager.get(), b.adultHistoryRegistry.get(), b.streamErrorReporter.get(), b.channelSettingsApiService.get(), ApplicationContextModule_ProvideContextFactory.provideContext(b.contextModule))
        // Index 20 reuses the live catalog inputs of LiveTvViewModel, including the category cache
        // and LiveTvCatalogResolver, and adds ChannelCache, which LiveTvViewModel does not
        // receive.
        20 -> Streams247ViewModel(b.contentRepository.get(), b.categoryCache.get(), b.channelCache.get(), b.favoritesManager.get(), b.channelWatchHistoryManager.get(), b.liveTvCatalogResolver.get(), b.credentialsManager.get(), b.activityTracker.get(), b.streamErrorReporter.get(), b.heroAdRepository.get(), b.catalogInvalidationBus.get(), b.browseMemoryCoordinator.get())
        // The first argument is the Application from the context module rather than the context.
        21 -> UpdateViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(b.contextModule), b.cronetApiClient.get())
        else -> throw AssertionError(c)
    }
}
