/*
 * Serves as the activity-level Hilt graph. It fills PlayerActivity's injected fields from app-wide
 * providers, names the view models the Hilt factory may build, and hands out builders for
 * view-model components. It holds the app component and the activity-retained component it was
 * created under, and it passes both into every ViewModelBuilder so view-model scopes can reach app
 * singletons and retained state. It also answers MainActivity's entry point with two app
 * singletons. It keeps no state beyond these two references, and each method call reads providers
 * or builds new objects.
 */
package app.core2;

import app.debug.ContentFaultComponent;

import java.util.Map;

import app.playback.ActivePlaybackStore;
import app.playback.ExpiringBarcodeCache;
import app.playback.StreamFaultSuppressStore;
import app.watched.WatchedManager;
import app.image.CronetImageLoader;
import app.crash.PlayQoeClient;
import favorites.ChannelWatchHistory;
import kotlinx.coroutines.CoroutineScope;
import app.adult.AdultViewModel;
import app.browse.VodBrowseStateViewModel;
import app.browse.VodBrowseViewModel;
import app.browse.VodBrowseViewModel2;
import app.catalog2.SearchViewModel;
import app.category.MoviesViewModel;
import app.content.ActorDetailViewModel;
import app.invoice.ItaliaViewModel;
import app.livetv.LiveTvViewModel;
import app.login.AuthViewModel;
import app.moviedetail.MovieDetailViewModel;
import app.profile.ProfileDecisionViewModel;
import app.profile2.ProfileEditViewModel;
import app.profile2.ProfileSelectorViewModel;
import app.progress.UpdateViewModel;
import app.ralravik.RalraVikViewModel;
import app.series.SeriesViewModel;
import app.seriesdetail.SeriesDetailViewModel;
import app.settings2.SettingsViewModel;
import app.streams.Streams247ViewModel;
import app.home.HomeViewModel;
import obrevo.StreamErrorViewModel;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import app.catalog.BrowseMemoryCoordinator;
import com.drareza.MainActivity;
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
 * Implements several Hilt entry-point interfaces, so one instance serves player injection,
 * view-model factory lookups and MainActivity's entry point, among others.
 */
public final class PlayerActivityInjector implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, PlayerActivity_GeneratedInjector,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, MainActivityInjector, MainActivity.MainEntryPoint, ContentFaultComponent, GeneratedComponent {
    /**
     * Source of every app-wide provider read below.
     */
    public final AppComponent appComponent;
    /**
     * Retained component this activity component belongs to; it is passed along to each view-model
     * builder.
     */
    public final ScopedComponent activityComponent;

    /**
     * Neither argument is checked here; a null fails only when a method later dereferences it.
     */
    public PlayerActivityInjector(AppComponent appComponent, ScopedComponent activityComponent) {
        this.appComponent = appComponent;
        this.activityComponent = activityComponent;
    }

    /**
     * Pulls one instance from each app-level provider and sets it on the activity through the
     * generated members injector, so those fields stay unset until this runs. Whether a get()
     * returns a shared or a new object depends on how each provider is bound, not on this method.
     */
    @Override
    public final void injectPlayerActivity(PlayerActivity playerActivity) {
        PlayerActivity_MembersInjector.injectWatchProgressRepository(playerActivity, (WatchProgressRepository) this.appComponent.watchProgressRepository.get());
        PlayerActivity_MembersInjector.injectContentRepository(playerActivity, (ContentRepository) this.appComponent.contentRepository.get());
        PlayerActivity_MembersInjector.injectCredentialsManager(playerActivity, (CredentialsManager) this.appComponent.credentialsManager.get());
        PlayerActivity_MembersInjector.injectAuthRepository(playerActivity, (AuthRepository) this.appComponent.authRepository.get());
        PlayerActivity_MembersInjector.injectWatchedManager(playerActivity, (WatchedManager) this.appComponent.watchedManager.get());
        PlayerActivity_MembersInjector.injectChannelWatchHistoryManager(playerActivity, (ChannelWatchHistory) this.appComponent.channelWatchHistoryManager.get());
        PlayerActivity_MembersInjector.injectImageLoader(playerActivity, (CronetImageLoader) this.appComponent.cronetImageLoader.get());
        PlayerActivity_MembersInjector.injectStreamErrorReporter(playerActivity, (StreamErrorReporter) this.appComponent.streamErrorReporter.get());
        PlayerActivity_MembersInjector.injectVodBrokenReporter(playerActivity, (VodBrokenReporter) this.appComponent.vodBrokenReporter.get());
        PlayerActivity_MembersInjector.injectContentApiService(playerActivity, (ContentApiService) this.appComponent.contentApiService.get());
        PlayerActivity_MembersInjector.injectStreamFaultSuppressStore(playerActivity, (StreamFaultSuppressStore) this.appComponent.streamFaultSuppressStore.get());
        PlayerActivity_MembersInjector.injectPlaybackSavesSyncCoordinator(playerActivity, (PlaybackSavesSyncCoordinator) this.appComponent.playbackSavesSyncCoordinator.get());
        PlayerActivity_MembersInjector.injectActivityTracker(playerActivity, (ActivityTracker) this.appComponent.activityTracker.get());
        PlayerActivity_MembersInjector.injectPlaybackStateCollector(playerActivity, (PlaybackStateCollector) this.appComponent.playbackStateCollector.get());
        PlayerActivity_MembersInjector.injectCronetApiClient(playerActivity, (CronetApiClient) this.appComponent.cronetApiClient.get());
        // The coroutine scope comes from the app component rather than from this activity's
        // component.
        PlayerActivity_MembersInjector.injectApplicationScope(playerActivity, (CoroutineScope) this.appComponent.applicationScope.get());
        PlayerActivity_MembersInjector.injectOffAirAudioSeenStore(playerActivity, (ExpiringBarcodeCache) this.appComponent.offAirAudioSeenStore.get());
        PlayerActivity_MembersInjector.injectActivePlaybackSessionStore(playerActivity, (ActivePlaybackStore) this.appComponent.activePlaybackStore.get());
        // Nineteen dependencies are set in all; a new injected field in PlayerActivity needs a
        // matching line here.
        PlayerActivity_MembersInjector.injectPlayQoEReporter(playerActivity, (PlayQoeClient) this.appComponent.playQoEReporter.get());
    }

    // Keys are view model class names, looked up by name.
    @Override
    public final Map<Class<?>, Boolean> getViewModelKeys() {
        // Expected size 22 matches the 22 puts below; keep it in step when adding or removing a
        // view model.
        MapBuilder<String, Boolean> builder = MapBuilder.newMapBuilder(22);
        // Every value is TRUE, so the map works as a set of the view models the Hilt factory
        // handles; a view model left out here is not handled by that factory.
        builder.put(ActorDetailViewModel.class.getName(), Boolean.TRUE);
        builder.put(AdultViewModel.class.getName(), Boolean.TRUE);
        builder.put(StreamErrorViewModel.class.getName(), Boolean.TRUE);
        builder.put(VodBrowseViewModel.class.getName(), Boolean.TRUE);
        builder.put(HomeViewModel.class.getName(), Boolean.TRUE);
        builder.put(ItaliaViewModel.class.getName(), Boolean.TRUE);
        builder.put(RalraVikViewModel.class.getName(), Boolean.TRUE);
        builder.put(LiveTvViewModel.class.getName(), Boolean.TRUE);
        builder.put(AuthViewModel.class.getName(), Boolean.TRUE);
        builder.put(MovieDetailViewModel.class.getName(), Boolean.TRUE);
        builder.put(VodBrowseViewModel2.class.getName(), Boolean.TRUE);
        builder.put(MoviesViewModel.class.getName(), Boolean.TRUE);
        builder.put(ProfileDecisionViewModel.class.getName(), Boolean.TRUE);
        builder.put(ProfileEditViewModel.class.getName(), Boolean.TRUE);
        builder.put(ProfileSelectorViewModel.class.getName(), Boolean.TRUE);
        builder.put(SearchViewModel.class.getName(), Boolean.TRUE);
        builder.put(VodBrowseStateViewModel.class.getName(), Boolean.TRUE);
        builder.put(SeriesDetailViewModel.class.getName(), Boolean.TRUE);
        builder.put(SeriesViewModel.class.getName(), Boolean.TRUE);
        builder.put(SettingsViewModel.class.getName(), Boolean.TRUE);
        builder.put(Streams247ViewModel.class.getName(), Boolean.TRUE);
        builder.put(UpdateViewModel.class.getName(), Boolean.TRUE);
        // The map goes into a LazyClassKeyMap, so callers look keys up by class.
        Map<String, Boolean> keys = builder.build();
        return LazyClassKeyMap.of(keys);
    }

    /**
     * Each call returns a new builder over the same two components, so separate view models get
     * separate components built on shared parents.
     */
    @Override
    public final ViewModelComponentBuilder getViewModelComponentBuilder() {
        return new ViewModelBuilder(appComponent, activityComponent);
    }

    @Override
    public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // The key map and the builder are both built fresh on every call.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelBuilder(appComponent, activityComponent));
    }

    // MainActivity.MainEntryPoint: app-wide singletons MainActivity reads.
    @Override
    public final ActivityTracker activityTracker() {
        // Reads the same app-level activity tracker provider that injectPlayerActivity uses.
        return this.appComponent.activityTracker.get();
    }

    /**
     * The entry point method browseStateManager is answered by the BrowseMemoryCoordinator
     * provider.
     */
    @Override
    public final BrowseMemoryCoordinator browseStateManager() {
        return this.appComponent.browseMemoryCoordinator.get();
    }
}
