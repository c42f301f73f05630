package app.core2;

import collect.Checks;
import collect.FrozenMap;
import collect.MapBuilder;

import app.playback.ActivePlaybackStore;
import app.playback.ExpiringBarcodeCache;
import app.playback.StreamFaultSuppressStore;
import app.watched.WatchedManager;
import app.image.CronetImageLoader;
import app.crash.PlayQoeClient;
import favorites.ChannelWatchHistory;
import di.MapProvider;
import viewmodel.ViewModelHost;
import components.InjectionSource;
import components.InjectionTarget;
import binding.InjectorBinding;
import coroutines.CoroutineScope;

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
import com.drareza.ui.screens.player.PlayerActivity;
import com.drareza.ui.screens.player.PlayerActivity_GeneratedInjector;
import com.drareza.ui.screens.player.PlayerActivity_MembersInjector;

/**
 * Fills PlayerActivity fields from app-wide providers and supplies the view model key map.
 */
public final class PlayerActivityInjector implements ActivityInjector, ViewModelHost, PlayerActivity_GeneratedInjector,
        InjectionSource, InjectionTarget, InjectorBinding {
    public final AppComponent appComponent;
    public final ScopedComponent activityComponent;

    public PlayerActivityInjector(AppComponent appComponent, ScopedComponent activityComponent) {
        this.appComponent = appComponent;
        this.activityComponent = activityComponent;
    }

    /**
     * Every field comes from appComponent; activityComponent is not used here.
     */
    @Override
    public final void injectPlayerActivity(PlayerActivity playerActivity) {
        // Each get() runs per injection; whether instances are shared depends on each provider.
        PlayerActivity_MembersInjector.injectWatchProgressRepository(playerActivity, (WatchProgressRepository) this.appComponent.watchProgressRepositoryProvider.get());
        PlayerActivity_MembersInjector.injectContentRepository(playerActivity, (ContentRepository) this.appComponent.contentRepositoryProvider.get());
        PlayerActivity_MembersInjector.injectCredentialsManager(playerActivity, (CredentialsManager) this.appComponent.credentialsManagerProvider.get());
        PlayerActivity_MembersInjector.injectAuthRepository(playerActivity, (AuthRepository) this.appComponent.authRepositoryProvider.get());
        PlayerActivity_MembersInjector.injectWatchedManager(playerActivity, (WatchedManager) this.appComponent.watchedManagerProvider.get());
        PlayerActivity_MembersInjector.injectChannelWatchHistoryManager(playerActivity, (ChannelWatchHistory) this.appComponent.channelWatchHistoryManagerProvider.get());
        PlayerActivity_MembersInjector.injectImageLoader(playerActivity, (CronetImageLoader) this.appComponent.imageLoaderProvider.get());
        PlayerActivity_MembersInjector.injectStreamErrorReporter(playerActivity, (StreamErrorReporter) this.appComponent.streamErrorReporterProvider.get());
        PlayerActivity_MembersInjector.injectVodBrokenReporter(playerActivity, (VodBrokenReporter) this.appComponent.vodBrokenReporterProvider.get());
        PlayerActivity_MembersInjector.injectContentApiService(playerActivity, (ContentApiService) this.appComponent.contentApiServiceProvider.get());
        PlayerActivity_MembersInjector.injectStreamFaultSuppressStore(playerActivity, (StreamFaultSuppressStore) this.appComponent.streamFaultSuppressStoreProvider.get());
        PlayerActivity_MembersInjector.injectPlaybackSavesSyncCoordinator(playerActivity, (PlaybackSavesSyncCoordinator) this.appComponent.playbackSavesSyncCoordinatorProvider.get());
        PlayerActivity_MembersInjector.injectActivityTracker(playerActivity, (ActivityTracker) this.appComponent.activityTrackerProvider.get());
        PlayerActivity_MembersInjector.injectPlaybackStateCollector(playerActivity, (PlaybackStateCollector) this.appComponent.playbackStateCollectorProvider.get());
        PlayerActivity_MembersInjector.injectCronetApiClient(playerActivity, (CronetApiClient) this.appComponent.cronetApiClientProvider.get());
        PlayerActivity_MembersInjector.injectApplicationScope(playerActivity, (CoroutineScope) this.appComponent.coroutineScopeProvider.get());
        PlayerActivity_MembersInjector.injectOffAirAudioSeenStore(playerActivity, (ExpiringBarcodeCache) this.appComponent.offAirAudioBannerSeenStoreProvider.get());
        PlayerActivity_MembersInjector.injectActivePlaybackSessionStore(playerActivity, (ActivePlaybackStore) this.appComponent.activePlaybackSessionStoreProvider.get());
        PlayerActivity_MembersInjector.injectPlayQoEReporter(playerActivity, (PlayQoeClient) this.appComponent.playQoEReporterProvider.get());
    }

    // Keys are view model class names, looked up by name.
    public final MapProvider getHiltViewModelKeys() {
        // The size 22 matches the number of puts below; raise it when adding a key.
        Checks.requireNonNegative(22, "expectedSize");
        MapBuilder builder = new MapBuilder(22);
        builder.put("f2.u", Boolean.TRUE);
        builder.put("g2.E", Boolean.TRUE);
        builder.put("i2.d", Boolean.TRUE);
        builder.put("A2.i", Boolean.TRUE);
        builder.put("k2.k2", Boolean.TRUE);
        builder.put("l2.l", Boolean.TRUE);
        builder.put("m2.O", Boolean.TRUE);
        builder.put("n2.P0", Boolean.TRUE);
        builder.put("o2.p", Boolean.TRUE);
        builder.put("p2.X", Boolean.TRUE);
        builder.put("A2.l", Boolean.TRUE);
        builder.put("q2.W", Boolean.TRUE);
        builder.put("B2.p", Boolean.TRUE);
        builder.put("s2.t", Boolean.TRUE);
        builder.put("s2.G", Boolean.TRUE);
        builder.put("u2.W", Boolean.TRUE);
        builder.put("A2.m", Boolean.TRUE);
        builder.put("w2.v", Boolean.TRUE);
        builder.put("v2.L", Boolean.TRUE);
        builder.put("x2.w", Boolean.TRUE);
        builder.put("y2.n", Boolean.TRUE);
        builder.put("z2.i", Boolean.TRUE);
        // The result of build goes into a MapProvider, so callers get the map through it.
        FrozenMap keys = builder.build(true);
        return new MapProvider(keys);
    }
}
