/*
 * Builds and holds every application-wide provider and hands out instances through the getters
 * declared by DrareZaAppInjector and the other entry points. The constructor creates each provider
 * with an integer id and passes this component along, so providers can reach one another. Most
 * come from ProviderFactory.create. Some are ServiceProviders wrapped in DoubleCheck, which builds
 * the instance once and returns that same one afterwards. Three are DelegateFactory placeholders
 * that are created empty and filled later in the constructor, so the statement order there is part
 * of the wiring. retainedComponentBuilder starts the activity-level chain.
 */
package app.core2;

import app.epg.CategoryCache;
import app.epg.ChannelCache;
import app.di.ProviderFactory;
import app.epg.ChannelNameCache;
import app.epg.JsonEpgManager;
import app.epg.RoomMetadataCache;
import app.image.CronetImageLoader;
import app.playback.ActivePlaybackStore;

import app.remoteconfig.RemoteConfigManager;
import com.drareza.data.api.AcsApiService;
import com.drareza.data.repository.AcsCommandHandler;
import com.drareza.data.repository.AcsHeartbeatManager;
import app.parental.AdultContentRegistry;
import app.playback.AdultLocalContinueStore;
import app.catalog.AppLifecycleTracker;
import com.drareza.data.repository.AppMessagesManager;
import com.drareza.data.repository.AutoRestartManager;
import ralravik.CatalogInvalidationBus;
import com.drareza.data.repository.CatalogJsonSyncCoordinator;
import com.drareza.data.api.ChannelSettingsApiService;
import favorites.ChannelWatchHistory;
import com.drareza.data.api.ContentApiService;
import ralravik.ContentFaultCatalogFilter;
import com.drareza.data.repository.ContentFavoritesRepository;
import com.drareza.network.CronetApiClient;
import com.drareza.network.CronetManager;
import app.playback.DatabaseHolder;
import com.drareza.data.api.DeviceApiService;
import app.crash.DeviceDebugSnapshotUploader;
import com.drareza.data.repository.DeviceInfoCollector;
import app.crash.DeviceSnapshotCollector;
import com.drareza.data.local.room.DrareZaRoomDatabase;
import app.epg.EpgNowNextFetcher;
import app.playback.ExpiringBarcodeCache;
import favorites.FavoritesManager;
import com.drareza.data.repository.FavoritesRepository;
import com.drareza.data.api.HApiService;
import com.drareza.data.api.ItaliaApiService;
import app.playback.JsonCacheStore;
import com.drareza.player.LivePlayResolver;
import prefetch.LiveSectionPrefetcher;
import ralravik.LiveTvCatalogResolver;
import app.playback.LocalStore;
import com.drareza.data.api.MApiService;
import com.drareza.crash.NetworkProber;
import app.parental.ParentalControls;
import app.crash.PlayQoeClient;
import com.drareza.data.repository.PlaybackSavesSyncCoordinator;
import com.drareza.data.repository.PlaybackStateCollector;
import com.drareza.data.api.ProfileApiService;
import com.drareza.data.profile.ProfileManager;
import app.reminders.RemindersManager;
import com.drareza.data.api.SApiService;
import com.drareza.data.api.SavesApiService;
import com.drareza.data.repository.SavesV2Repository;
import app.catalog.BrowseMemoryCoordinator;
import store.StreamErrorAckStore;
import app.playback.StreamFaultSuppressStore;
import com.drareza.data.api.V10SearchApiService;
import com.drareza.data.api.VodBrokenReporter;
import ralravik.VodRailManifestLoader;
import com.drareza.data.repository.WatchProgressRepository;
import app.watched.WatchedManager;
import com.drareza.data.api.XAdultApiService;
import com.drareza.crash.CrashReportManager;
import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.repository.ActivityTracker;
import com.drareza.data.repository.AuthRepository;
import com.drareza.data.repository.ContentRepository;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.data.repository.HeroAdRepository;
import com.squareup.moshi.Moshi;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Application-level component. Each provider is keyed by the id its
 * ServiceProvider switches on; some are wired through delegate factories
 * because of cyclic dependencies.
 */
public final class AppComponent extends com.drareza.AppComponent implements DrareZaAppInjector {

    /**
     * Always the same object as this; field initializers run before the constructor body, so it is
     * set before any provider is created.
     */
    public final AppComponent self = this;
    /**
     * The context module given to the constructor; it is assigned before any provider is created
     * below.
     */
    public final ApplicationContextModule contextModule;

    /**
     * Every field here is final and assigned exactly once in the constructor. The id each one gets
     * there, not its position in this list, decides what its ServiceProvider builds.
     */
    public final Provider<CronetManager> cronetManager;
    public final Provider<CredentialsManager> credentialsManager;
    public final Provider<ActivityTracker> activityTracker;
    public final Provider<DatabaseHolder> databaseHolder;
    public final Provider<DrareZaRoomDatabase> database;
    public final Provider<JsonCacheStore> jsonCacheStore;
    /**
     * Moshi from id 8, handed out by getMoshi().
     */
    public final Provider<Moshi> moshi;
    public final Provider<CronetApiClient> cronetApiClient;
    public final Provider<RemoteConfigManager> remoteConfigManager;
    public final Provider<AcsApiService> acsApiService;
    public final Provider<ParentalControls> pinManager;
    public final Provider<DeviceInfoCollector> deviceInfoCollector;
    public final Provider<NetworkProber> networkProber;
    /**
     * The application-wide CoroutineScope from id 17, handed out by coroutineScope().
     */
    public final Provider<CoroutineScope> applicationScope;
    public final Provider<StreamFaultSuppressStore> streamFaultSuppressStore;
    public final Provider<StreamErrorAckStore> streamErrorAckStore;
    public final Provider<StreamErrorReporter> streamErrorReporter;
    public final Provider<JsonEpgManager> jsonEpgManager;
    public final Provider<DeviceApiService> deviceApiService;
    public final Provider<ContentApiService> contentApiService;
    public final Provider<AppMessagesManager> appMessagesManager;
    public final Provider<ChannelSettingsApiService> channelSettingsApiService;
    public final Provider<AuthRepository> authRepository;
    public final Provider<V10SearchApiService> v10SearchApiService;
    public final Provider<RoomMetadataCache> metadataCache;
    public final Provider<ChannelCache> channelCache;
    public final Provider<CategoryCache> categoryCache;
    public final Provider<LivePlayResolver> livePlayResolver;
    public final Provider<VodRailManifestLoader> vodRailManifestLoader;
    public final Provider<ContentFaultCatalogFilter> contentFaultCatalogFilter;
    /**
     * A DelegateFactory rather than a plain Provider, so the field exists before the provider it
     * forwards to has been built.
     */
    public final DelegateFactory<ContentRepository> contentRepository;
    public final Provider<LiveTvCatalogResolver> liveTvCatalogResolver;
    public final Provider<CatalogInvalidationBus> catalogInvalidationBus;
    public final Provider<DeviceSnapshotCollector> deviceSnapshotCollector;
    public final Provider<DeviceDebugSnapshotUploader> deviceSnapshotUploaderProvider;
    public final Provider<CrashReportManager> crashReportManager;
    public final Provider<CronetImageLoader> cronetImageLoader;
    /**
     * The second DelegateFactory. profileManager() reads it, and it is filled with id 38 near the
     * end of the constructor's delegate section.
     */
    public final DelegateFactory<ProfileManager> profileManagerProvider;
    public final Provider<LocalStore> localDataStore;
    public final Provider<SavesApiService> savesApiService;
    public final Provider<SavesV2Repository> savesV2Repository;
    public final Provider<FavoritesManager> favoritesManager;
    public final Provider<AdultLocalContinueStore> adultLocalContinueStore;
    public final Provider<WatchProgressRepository> watchProgressRepository;
    public final Provider<WatchedManager> watchedManager;
    /**
     * The third DelegateFactory, handed out by channelNameCache(). It is filled with id 37 right
     * after profileManagerProvider.
     */
    public final DelegateFactory<ChannelNameCache> channelNameRegistry;
    public final Provider<ChannelWatchHistory> channelWatchHistoryManager;
    public final Provider<LiveSectionPrefetcher> liveSectionPrefetcher;
    public final Provider<AutoRestartManager> autoRestartManager;
    public final Provider<CatalogJsonSyncCoordinator> catalogJsonSyncCoordinator;
    public final Provider<PlaybackSavesSyncCoordinator> playbackSavesSyncCoordinator;
    public final Provider<HeroAdRepository> heroAdRepository;
    public final Provider<ActivePlaybackStore> activePlaybackStore;
    public final Provider<AppLifecycleTracker> appLifecycleTracker;
    public final Provider<BrowseMemoryCoordinator> browseMemoryCoordinator;
    public final Provider<PlaybackStateCollector> playbackStateCollector;
    public final Provider<AcsCommandHandler> acsCommandHandler;
    public final Provider<AcsHeartbeatManager> acsHeartbeatManager;
    public final Provider<VodBrokenReporter> vodBrokenReporter;
    public final Provider<ExpiringBarcodeCache> offAirAudioSeenStore;
    public final Provider<PlayQoeClient> playQoEReporter;
    public final Provider<XAdultApiService> xAdultApiService;
    public final Provider<HApiService> hApiService;
    public final Provider<AdultContentRegistry> adultHistoryRegistry;
    public final Provider<ContentFavoritesRepository> contentFavoritesRepository;
    public final Provider<EpgNowNextFetcher> epgNowNextFetcher;
    public final Provider<ItaliaApiService> italiaApiService;
    public final Provider<RemindersManager> remindersManager;
    public final Provider<MApiService> mApiService;
    public final Provider<ProfileApiService> profileApiService;
    public final Provider<SApiService> sApiService;
    public final Provider<FavoritesRepository> favoritesRepository;

    /**
     * Ids do not follow creation order, so match each field to its id here when changing wiring.
     * For example, remoteConfigManager is id 0 but is the ninth provider created, after ids 2, 4,
     * 3, 6, 7, 5, 8 and 1.
     */
    public AppComponent(ApplicationContextModule contextModule) {
        // Set before any provider is created, so every provider built below already sees it
        // through this component.
        this.contextModule = contextModule;
        cronetManager = ProviderFactory.create(this, 2);
        credentialsManager = ProviderFactory.create(this, 4);
        activityTracker = ProviderFactory.create(this, 3);
        databaseHolder = ProviderFactory.create(this, 6);
        database = ProviderFactory.create(this, 7);
        jsonCacheStore = ProviderFactory.create(this, 5);
        moshi = ProviderFactory.create(this, 8);
        cronetApiClient = ProviderFactory.create(this, 1);
        remoteConfigManager = ProviderFactory.create(this, 0);
        acsApiService = ProviderFactory.create(this, 11);
        pinManager = ProviderFactory.create(this, 14);
        deviceInfoCollector = ProviderFactory.create(this, 13);
        networkProber = ProviderFactory.create(this, 12);
        applicationScope = ProviderFactory.create(this, 17);
        streamFaultSuppressStore = ProviderFactory.create(this, 16);
        streamErrorAckStore = ProviderFactory.create(this, 15);
        streamErrorReporter = ProviderFactory.create(this, 10);
        jsonEpgManager = ProviderFactory.create(this, 9);
        deviceApiService = ProviderFactory.create(this, 19);
        contentApiService = ProviderFactory.create(this, 20);
        appMessagesManager = ProviderFactory.create(this, 21);
        channelSettingsApiService = ProviderFactory.create(this, 22);
        authRepository = ProviderFactory.create(this, 18);
        v10SearchApiService = ProviderFactory.create(this, 24);
        metadataCache = ProviderFactory.create(this, 25);
        // Ids 26 to 30 wrap a ServiceProvider built here in DoubleCheck.provider, not in
        // ProviderFactory.create. Keep that form if these lines move.
        channelCache = DoubleCheck.provider(new ServiceProvider<>(this, 26, 0));
        // DoubleCheck keeps the first CategoryCache it builds, so getUserProfileRepository() and
        // userProfileRepository() return the same instance.
        categoryCache = DoubleCheck.provider(new ServiceProvider<>(this, 27, 0));
        // The third argument 0 is the same for all of these DoubleCheck-wrapped ServiceProviders.
        // ComponentHolder passes 1 there for its view model slots.
        livePlayResolver = DoubleCheck.provider(new ServiceProvider<>(this, 28, 0));
        vodRailManifestLoader = DoubleCheck.provider(new ServiceProvider<>(this, 29, 0));
        contentFaultCatalogFilter = DoubleCheck.provider(new ServiceProvider<>(this, 30, 0));
        // Created empty and filled at the DelegateFactory.setDelegate call below, after ids 31 and 32 exist. This is
        // the delegate wiring for cyclic dependencies. Until that call runs, contentRepository holds an
        // unfilled delegate.
        contentRepository = new DelegateFactory<>();
        liveTvCatalogResolver = ProviderFactory.create(this, 31);
        catalogInvalidationBus = ProviderFactory.create(this, 32);
        // Id 23 builds the content repository itself. It is wrapped in DoubleCheck, so every
        // contentRepository.get() after this point returns one shared instance.
        DelegateFactory.setDelegate(contentRepository, DoubleCheck.provider(new ServiceProvider<>(this, 23, 0)));
        // Ids 35, 34 and 33 are created in descending order here: the snapshot collector first,
        // then the uploader, then crashReportManager.
        deviceSnapshotCollector = DoubleCheck.provider(new ServiceProvider<>(this, 35, 0));
        deviceSnapshotUploaderProvider = ProviderFactory.create(this, 34);
        crashReportManager = ProviderFactory.create(this, 33);
        // cronetImageLoader backs both getNetworkModule() and networkModuleManual(), so both go
        // through the same provider.
        cronetImageLoader = ProviderFactory.create(this, 36);
        // Same pattern as contentRepository. It stays unfilled until after ids 39 to 46 are created.
        profileManagerProvider = new DelegateFactory<>();
        localDataStore = ProviderFactory.create(this, 40);
        savesApiService = ProviderFactory.create(this, 42);
        savesV2Repository = ProviderFactory.create(this, 41);
        favoritesManager = ProviderFactory.create(this, 39);
        adultLocalContinueStore = ProviderFactory.create(this, 44);
        watchProgressRepository = ProviderFactory.create(this, 43);
        watchedManager = ProviderFactory.create(this, 45);
        // Filled right after profileManagerProvider. Keep 38 before 37 and keep both after id 46.
        channelNameRegistry = new DelegateFactory<>();
        // Id 46 is created between the empty channelNameRegistry and its setDelegate, just as ids
        // 31 and 32 sit between contentRepository's two steps.
        channelWatchHistoryManager = ProviderFactory.create(this, 46);
        // Id 38 fills profileManagerProvider with a DoubleCheck wrapper, so profileManager()
        // returns one shared ProfileManager from here on.
        DelegateFactory.setDelegate(profileManagerProvider, DoubleCheck.provider(new ServiceProvider<>(this, 38, 0)));
        // Id 37 fills channelNameRegistry. channelNameCache() reaches the channel name cache only
        // through this delegate.
        DelegateFactory.setDelegate(channelNameRegistry, DoubleCheck.provider(new ServiceProvider<>(this, 37, 0)));
        // Id 47 is wrapped in DoubleCheck like ids 26 to 30, so liveSectionPrefetcher() keeps
        // returning the instance it built first.
        liveSectionPrefetcher = DoubleCheck.provider(new ServiceProvider<>(this, 47, 0));
        autoRestartManager = ProviderFactory.create(this, 48);
        catalogJsonSyncCoordinator = ProviderFactory.create(this, 49);
        playbackSavesSyncCoordinator = ProviderFactory.create(this, 50);
        heroAdRepository = ProviderFactory.create(this, 51);
        activePlaybackStore = ProviderFactory.create(this, 52);
        appLifecycleTracker = ProviderFactory.create(this, 53);
        browseMemoryCoordinator = ProviderFactory.create(this, 54);
        // Ids 56, 57 and then 55 are created in that order, so the heartbeat manager comes after
        // the playback state collector and the command handler.
        playbackStateCollector = ProviderFactory.create(this, 56);
        acsCommandHandler = ProviderFactory.create(this, 57);
        acsHeartbeatManager = ProviderFactory.create(this, 55);
        vodBrokenReporter = ProviderFactory.create(this, 58);
        offAirAudioSeenStore = ProviderFactory.create(this, 59);
        playQoEReporter = ProviderFactory.create(this, 60);
        xAdultApiService = ProviderFactory.create(this, 61);
        hApiService = ProviderFactory.create(this, 62);
        adultHistoryRegistry = ProviderFactory.create(this, 63);
        contentFavoritesRepository = ProviderFactory.create(this, 64);
        epgNowNextFetcher = ProviderFactory.create(this, 65);
        italiaApiService = ProviderFactory.create(this, 66);
        remindersManager = ProviderFactory.create(this, 67);
        mApiService = ProviderFactory.create(this, 68);
        profileApiService = ProviderFactory.create(this, 69);
        sApiService = ProviderFactory.create(this, 70);
        // Id 71 is the highest. Ids 0 to 71 are each used exactly once in this constructor, one
        // per provider field.
        favoritesRepository = ProviderFactory.create(this, 71);
    }

    /**
     * Each getter returns its provider's get() result. For DoubleCheck and DelegateFactory fields
     * that is the single instance built on first use. For ProviderFactory fields it is whatever
     * ProviderFactory gives.
     */
    @Override
    public Moshi getMoshi() {
        return (Moshi) moshi.get();
    }

    @Override
    public AuthRepository getAuthRepository() {
        return (AuthRepository) authRepository.get();
    }

    /**
     * Returns the CategoryCache from categoryCache. userProfileRepository() reads the same
     * DoubleCheck provider, so both give one instance.
     */
    @Override
    public CategoryCache getUserProfileRepository() {
        return (CategoryCache) categoryCache.get();
    }

    /**
     * Returns the ChannelCache. playbackRepository() reads the same DoubleCheck provider and so
     * gets the same instance.
     */
    @Override
    public ChannelCache getPlaybackRepository() {
        return (ChannelCache) channelCache.get();
    }

    @Override
    public CronetImageLoader getNetworkModule() {
        return (CronetImageLoader) cronetImageLoader.get();
    }

    // DrareZaApp.AppEntryPoint and app.navigation2.AppConstants: each returns the scoped instance
    // of its id.
    @Override
    public CredentialsManager credentialsManager() {
        return (CredentialsManager) credentialsManager.get();
    }

    @Override
    public CategoryCache userProfileRepository() {
        return (CategoryCache) categoryCache.get();
    }

    @Override
    public CronetImageLoader networkModuleManual() {
        return (CronetImageLoader) cronetImageLoader.get();
    }

    @Override
    public RoomMetadataCache roomMetadataCache() {
        return (RoomMetadataCache) metadataCache.get();
    }

    @Override
    public StreamErrorReporter streamErrorReporter() {
        return (StreamErrorReporter) streamErrorReporter.get();
    }

    @Override
    public ChannelNameCache channelNameCache() {
        // Goes through channelNameRegistry, the DelegateFactory that the constructor filled with
        // the DoubleCheck wrapper of id 37.
        return (ChannelNameCache) channelNameRegistry.get();
    }

    @Override
    public JsonEpgManager jsonEpgManager() {
        return (JsonEpgManager) jsonEpgManager.get();
    }

    @Override
    public CoroutineScope coroutineScope() {
        return (CoroutineScope) applicationScope.get();
    }

    @Override
    public ActivePlaybackStore activePlaybackStore() {
        return (ActivePlaybackStore) activePlaybackStore.get();
    }

    @Override
    public ContentRepository contentRepository() {
        // Goes through the DelegateFactory, which forwards to the DoubleCheck wrapper of id 23 set
        // in the constructor.
        return (ContentRepository) contentRepository.get();
    }

    @Override
    public ChannelCache playbackRepository() {
        return (ChannelCache) channelCache.get();
    }

    @Override
    public HeroAdRepository heroAdRepository() {
        return (HeroAdRepository) heroAdRepository.get();
    }

    @Override
    public RemoteConfigManager remoteConfigManager() {
        return (RemoteConfigManager) remoteConfigManager.get();
    }

    @Override
    public CrashReportManager crashReportManager() {
        return (CrashReportManager) crashReportManager.get();
    }

    @Override
    public ActivityTracker activityTracker() {
        return (ActivityTracker) activityTracker.get();
    }

    @Override
    public LiveSectionPrefetcher liveSectionPrefetcher() {
        return (LiveSectionPrefetcher) liveSectionPrefetcher.get();
    }

    @Override
    public AppLifecycleTracker appLifecycleTracker() {
        return (AppLifecycleTracker) appLifecycleTracker.get();
    }

    // com.drareza.MainActivity.ServiceKey
    @Override
    public AcsHeartbeatManager acsHeartbeatManager() {
        return (AcsHeartbeatManager) acsHeartbeatManager.get();
    }

    @Override
    public AutoRestartManager autoRestartManager() {
        return (AutoRestartManager) autoRestartManager.get();
    }

    // app.player.ui.NavigationBarEntryPoint
    @Override
    public ProfileManager profileManager() {
        // Forwards through profileManagerProvider to the DoubleCheck wrapper of id 38.
        return (ProfileManager) profileManagerProvider.get();
    }

    /**
     * Hilt's activity chain starts here: ActivityComponentManager asks the application component
     * for the builder of the activity-retained component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // A new RetainedComponentBuilder holding this component is created on each call.
        return new RetainedComponentBuilder(this);
    }
}
