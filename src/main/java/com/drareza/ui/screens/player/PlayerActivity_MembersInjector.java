/*
 * Fills nineteen fields of a PlayerActivity from javax.inject.Provider instances. create or the
 * constructor stores one provider per dependency. injectMembers then calls get on each provider in
 * turn, casts the raw result to the field's type and hands it to the matching static inject
 * method, which assigns the field directly. The static methods can also be called on their own to
 * set a single field without any provider.
 */
package com.drareza.ui.screens.player;

import app.crash.PlayQoeClient;
import favorites.ChannelWatchHistory;
import app.image.CronetImageLoader;
import app.playback.ActivePlaybackStore;
import app.playback.ExpiringBarcodeCache;
import app.playback.StreamFaultSuppressStore;
import app.watched.WatchedManager;

import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.api.ContentApiService;
import com.drareza.data.api.VodBrokenReporter;
import com.drareza.data.repository.ActivityTracker;
import com.drareza.data.repository.AuthRepository;
import com.drareza.data.repository.ContentRepository;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.data.repository.PlaybackSavesSyncCoordinator;
import com.drareza.data.repository.PlaybackStateCollector;
import com.drareza.data.repository.WatchProgressRepository;
import com.drareza.network.CronetApiClient;

public final class PlayerActivity_MembersInjector implements dagger.MembersInjector<PlayerActivity> {
    /**
     * Every field uses the raw Provider type, so get returns Object and each dependency's type is
     * enforced only by the casts in injectMembers. The fields are final and are set once, by the
     * constructor.
     */
    private final javax.inject.Provider activePlaybackSessionStoreProvider;
    private final javax.inject.Provider activityTrackerProvider;
    private final javax.inject.Provider applicationScopeProvider;
    private final javax.inject.Provider authRepositoryProvider;
    private final javax.inject.Provider channelWatchHistoryManagerProvider;
    private final javax.inject.Provider contentApiServiceProvider;
    private final javax.inject.Provider contentRepositoryProvider;
    private final javax.inject.Provider credentialsManagerProvider;
    private final javax.inject.Provider cronetApiClientProvider;
    private final javax.inject.Provider imageLoaderProvider;
    private final javax.inject.Provider offAirAudioSeenStoreProvider;
    private final javax.inject.Provider playQoEReporterProvider;
    private final javax.inject.Provider playbackSavesSyncCoordinatorProvider;
    private final javax.inject.Provider playbackStateCollectorProvider;
    private final javax.inject.Provider streamErrorReporterProvider;
    private final javax.inject.Provider streamFaultSuppressStoreProvider;
    private final javax.inject.Provider vodBrokenReporterProvider;
    private final javax.inject.Provider watchProgressRepositoryProvider;
    private final javax.inject.Provider watchedManagerProvider;

    /**
     * Parameters come in assignment order, not in the alphabetical order of the fields. Every
     * provider has the same type javax.inject.Provider, so swapping two arguments still compiles and only fails
     * at the cast in injectMembers.
     */
    public PlayerActivity_MembersInjector(javax.inject.Provider watchProgressRepositoryProvider, javax.inject.Provider contentRepositoryProvider, javax.inject.Provider credentialsManagerProvider, javax.inject.Provider authRepositoryProvider, javax.inject.Provider watchedManagerProvider, javax.inject.Provider channelWatchHistoryManagerProvider, javax.inject.Provider imageLoaderProvider, javax.inject.Provider streamErrorReporterProvider, javax.inject.Provider vodBrokenReporterProvider, javax.inject.Provider contentApiServiceProvider, javax.inject.Provider streamFaultSuppressStoreProvider, javax.inject.Provider playbackSavesSyncCoordinatorProvider, javax.inject.Provider activityTrackerProvider, javax.inject.Provider playbackStateCollectorProvider, javax.inject.Provider cronetApiClientProvider, javax.inject.Provider applicationScopeProvider, javax.inject.Provider offAirAudioSeenStoreProvider, javax.inject.Provider activePlaybackSessionStoreProvider, javax.inject.Provider playQoEReporterProvider) {
        // Each provider is stored as given and none is called here. No dependency is created until
        // injectMembers runs, and a null provider only shows up there, as a NullPointerException.
        this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
        this.contentRepositoryProvider = contentRepositoryProvider;
        this.credentialsManagerProvider = credentialsManagerProvider;
        this.authRepositoryProvider = authRepositoryProvider;
        this.watchedManagerProvider = watchedManagerProvider;
        this.channelWatchHistoryManagerProvider = channelWatchHistoryManagerProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.streamErrorReporterProvider = streamErrorReporterProvider;
        this.vodBrokenReporterProvider = vodBrokenReporterProvider;
        this.contentApiServiceProvider = contentApiServiceProvider;
        this.streamFaultSuppressStoreProvider = streamFaultSuppressStoreProvider;
        this.playbackSavesSyncCoordinatorProvider = playbackSavesSyncCoordinatorProvider;
        this.activityTrackerProvider = activityTrackerProvider;
        this.playbackStateCollectorProvider = playbackStateCollectorProvider;
        this.cronetApiClientProvider = cronetApiClientProvider;
        this.applicationScopeProvider = applicationScopeProvider;
        this.offAirAudioSeenStoreProvider = offAirAudioSeenStoreProvider;
        this.activePlaybackSessionStoreProvider = activePlaybackSessionStoreProvider;
        this.playQoEReporterProvider = playQoEReporterProvider;
    }

    /**
     * Takes the same nineteen providers in the same order as the constructor. It returns the
     * injector typed as dagger.MembersInjector<PlayerActivity>, so callers see only injectMembers.
     */
    public static dagger.MembersInjector<PlayerActivity> create(javax.inject.Provider watchProgressRepositoryProvider, javax.inject.Provider contentRepositoryProvider, javax.inject.Provider credentialsManagerProvider, javax.inject.Provider authRepositoryProvider, javax.inject.Provider watchedManagerProvider, javax.inject.Provider channelWatchHistoryManagerProvider, javax.inject.Provider imageLoaderProvider, javax.inject.Provider streamErrorReporterProvider, javax.inject.Provider vodBrokenReporterProvider, javax.inject.Provider contentApiServiceProvider, javax.inject.Provider streamFaultSuppressStoreProvider, javax.inject.Provider playbackSavesSyncCoordinatorProvider, javax.inject.Provider activityTrackerProvider, javax.inject.Provider playbackStateCollectorProvider, javax.inject.Provider cronetApiClientProvider, javax.inject.Provider applicationScopeProvider, javax.inject.Provider offAirAudioSeenStoreProvider, javax.inject.Provider activePlaybackSessionStoreProvider, javax.inject.Provider playQoEReporterProvider) {
        return new PlayerActivity_MembersInjector(watchProgressRepositoryProvider, contentRepositoryProvider, credentialsManagerProvider, authRepositoryProvider, watchedManagerProvider, channelWatchHistoryManagerProvider, imageLoaderProvider, streamErrorReporterProvider, vodBrokenReporterProvider, contentApiServiceProvider, streamFaultSuppressStoreProvider, playbackSavesSyncCoordinatorProvider, activityTrackerProvider, playbackStateCollectorProvider, cronetApiClientProvider, applicationScopeProvider, offAirAudioSeenStoreProvider, activePlaybackSessionStoreProvider, playQoEReporterProvider);
    }

    /**
     * Each static inject method writes straight into a PlayerActivity field from this package, so
     * those fields must not be private, and renaming or moving one breaks the matching method. The
     * value is assigned as given, null included.
     */
    public static void injectActivePlaybackSessionStore(PlayerActivity playerActivity, ActivePlaybackStore activePlaybackSessionStore) {
        playerActivity.activePlaybackSessionStore = activePlaybackSessionStore;
    }

    public static void injectActivityTracker(PlayerActivity playerActivity, ActivityTracker activityTracker) {
        playerActivity.activityTracker = activityTracker;
    }

    /**
     * The scope is typed as the kotlinx.coroutines.CoroutineScope interface, and injectMembers
     * casts the provider result to that interface.
     */
    public static void injectApplicationScope(PlayerActivity playerActivity, kotlinx.coroutines.CoroutineScope applicationScope) {
        playerActivity.applicationScope = applicationScope;
    }

    public static void injectAuthRepository(PlayerActivity playerActivity, AuthRepository authRepository) {
        playerActivity.authRepository = authRepository;
    }

    /**
     * The parameter type ChannelWatchHistory differs from the field name
     * channelWatchHistoryManager; it is the type, not the name, that the provider's result must
     * match.
     */
    public static void injectChannelWatchHistoryManager(PlayerActivity playerActivity, ChannelWatchHistory channelWatchHistoryManager) {
        playerActivity.channelWatchHistoryManager = channelWatchHistoryManager;
    }

    /**
     * contentApiService and contentRepository are separate fields. The first is typed by the class
     * from com.drareza.data.api, the second by the class from com.drareza.data.repository.
     */
    public static void injectContentApiService(PlayerActivity playerActivity, ContentApiService contentApiService) {
        playerActivity.contentApiService = contentApiService;
    }

    public static void injectContentRepository(PlayerActivity playerActivity, ContentRepository contentRepository) {
        playerActivity.contentRepository = contentRepository;
    }

    /**
     * The credentials manager is set third, before authRepository. These setters only assign, so
     * their call order matters only for the order of the get calls.
     */
    public static void injectCredentialsManager(PlayerActivity playerActivity, CredentialsManager credentialsManager) {
        playerActivity.credentialsManager = credentialsManager;
    }

    public static void injectCronetApiClient(PlayerActivity playerActivity, CronetApiClient cronetApiClient) {
        playerActivity.cronetApiClient = cronetApiClient;
    }

    /**
     * imageLoader is a CronetImageLoader, the same type that PlayerControlsContent and
     * StreamColdOverlayContent take as their image loader argument.
     */
    public static void injectImageLoader(PlayerActivity playerActivity, CronetImageLoader imageLoader) {
        playerActivity.imageLoader = imageLoader;
    }

    /**
     * The store is typed ExpiringBarcodeCache, so whatever offAirAudioSeenStoreProvider returns
     * must be an instance of that class, or the cast in injectMembers throws.
     */
    public static void injectOffAirAudioSeenStore(PlayerActivity playerActivity, ExpiringBarcodeCache offAirAudioSeenStore) {
        playerActivity.offAirAudioSeenStore = offAirAudioSeenStore;
    }

    /**
     * The value is typed PlayQoeClient while the field and provider are named playQoEReporter; the
     * cast in injectMembers uses PlayQoeClient.
     */
    public static void injectPlayQoEReporter(PlayerActivity playerActivity, PlayQoeClient playQoEReporter) {
        playerActivity.playQoEReporter = playQoEReporter;
    }

    /**
     * playbackSavesSyncCoordinator and playbackStateCollector are set twelfth and fourteenth, with
     * activityTracker between them, and each comes from its own provider.
     */
    public static void injectPlaybackSavesSyncCoordinator(PlayerActivity playerActivity, PlaybackSavesSyncCoordinator playbackSavesSyncCoordinator) {
        playerActivity.playbackSavesSyncCoordinator = playbackSavesSyncCoordinator;
    }

    public static void injectPlaybackStateCollector(PlayerActivity playerActivity, PlaybackStateCollector playbackStateCollector) {
        playerActivity.playbackStateCollector = playbackStateCollector;
    }

    public static void injectStreamErrorReporter(PlayerActivity playerActivity, StreamErrorReporter streamErrorReporter) {
        playerActivity.streamErrorReporter = streamErrorReporter;
    }

    /**
     * streamFaultSuppressStore and streamErrorReporter are separate fields; only the types
     * StreamFaultSuppressStore and StreamErrorReporter tie each one to its provider result.
     */
    public static void injectStreamFaultSuppressStore(PlayerActivity playerActivity, StreamFaultSuppressStore streamFaultSuppressStore) {
        playerActivity.streamFaultSuppressStore = streamFaultSuppressStore;
    }

    /**
     * VodBrokenReporter comes from com.drareza.data.api, alongside ContentApiService, while
     * StreamErrorReporter comes from com.drareza.crash; the imports fix which class each cast
     * names.
     */
    public static void injectVodBrokenReporter(PlayerActivity playerActivity, VodBrokenReporter vodBrokenReporter) {
        playerActivity.vodBrokenReporter = vodBrokenReporter;
    }

    public static void injectWatchProgressRepository(PlayerActivity playerActivity, WatchProgressRepository watchProgressRepository) {
        playerActivity.watchProgressRepository = watchProgressRepository;
    }

    /**
     * watchedManager and watchProgressRepository are separate fields with separate providers;
     * injectMembers sets watchProgressRepository first and watchedManager fifth.
     */
    public static void injectWatchedManager(PlayerActivity playerActivity, WatchedManager watchedManager) {
        playerActivity.watchedManager = watchedManager;
    }

    /**
     * Calls get once per provider on each invocation, and each provider decides whether two
     * activities share an instance. The order follows the constructor parameters, from
     * watchProgressRepository to playQoEReporter.
     */
    @Override
    public void injectMembers(PlayerActivity playerActivity) {
        // A failing cast or provider throws partway through. The fields set before it stay set and
        // the rest stay untouched.
        injectWatchProgressRepository(playerActivity, (WatchProgressRepository) this.watchProgressRepositoryProvider.get());
        injectContentRepository(playerActivity, (ContentRepository) this.contentRepositoryProvider.get());
        injectCredentialsManager(playerActivity, (CredentialsManager) this.credentialsManagerProvider.get());
        injectAuthRepository(playerActivity, (AuthRepository) this.authRepositoryProvider.get());
        injectWatchedManager(playerActivity, (WatchedManager) this.watchedManagerProvider.get());
        injectChannelWatchHistoryManager(playerActivity, (ChannelWatchHistory) this.channelWatchHistoryManagerProvider.get());
        injectImageLoader(playerActivity, (CronetImageLoader) this.imageLoaderProvider.get());
        injectStreamErrorReporter(playerActivity, (StreamErrorReporter) this.streamErrorReporterProvider.get());
        injectVodBrokenReporter(playerActivity, (VodBrokenReporter) this.vodBrokenReporterProvider.get());
        injectContentApiService(playerActivity, (ContentApiService) this.contentApiServiceProvider.get());
        injectStreamFaultSuppressStore(playerActivity, (StreamFaultSuppressStore) this.streamFaultSuppressStoreProvider.get());
        injectPlaybackSavesSyncCoordinator(playerActivity, (PlaybackSavesSyncCoordinator) this.playbackSavesSyncCoordinatorProvider.get());
        injectActivityTracker(playerActivity, (ActivityTracker) this.activityTrackerProvider.get());
        injectPlaybackStateCollector(playerActivity, (PlaybackStateCollector) this.playbackStateCollectorProvider.get());
        injectCronetApiClient(playerActivity, (CronetApiClient) this.cronetApiClientProvider.get());
        // applicationScope is fetched after cronetApiClient and before the two stores. Each get
        // may construct its dependency, so reordering these lines changes the order in which
        // dependencies are built.
        injectApplicationScope(playerActivity, (kotlinx.coroutines.CoroutineScope) this.applicationScopeProvider.get());
        injectOffAirAudioSeenStore(playerActivity, (ExpiringBarcodeCache) this.offAirAudioSeenStoreProvider.get());
        injectActivePlaybackSessionStore(playerActivity, (ActivePlaybackStore) this.activePlaybackSessionStoreProvider.get());
        // This is the last of the nineteen assignments; once it returns, every field named in the
        // constructor has been written.
        injectPlayQoEReporter(playerActivity, (PlayQoeClient) this.playQoEReporterProvider.get());
    }
}
