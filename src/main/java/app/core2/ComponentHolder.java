/*
 * Serves as the view-model component. It keeps 22 ServiceProviders bound to the application
 * component and gives Hilt's view model factory a map from view model class to provider. Hilt
 * looks up the requested class in getHiltViewModelMap and calls get() on the provider it finds.
 * The retained component, saved-state handle and lifecycle passed to the constructor are kept in
 * final fields. The slots are public and not final, and the map reads them on every call, so a
 * slot replaced after construction is what later maps return.
 */
package app.core2;

import java.util.Collections;
import java.util.Map;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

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

/** Generated component holding one ServiceProvider per slot. */
public final class ComponentHolder implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {

    /**
     * All 22 slots are public; the constructor fills slot N with the view model provider N of
     * ServiceProvider (kind 1), so every get() builds a new view model.
     */
    public ServiceProvider slot0;
    public ServiceProvider slot1;
    public ServiceProvider slot2;
    public ServiceProvider slot3;
    public ServiceProvider slot4;
    public ServiceProvider slot5;
    public ServiceProvider slot6;
    public ServiceProvider slot7;
    public ServiceProvider slot8;
    public ServiceProvider slot9;
    public ServiceProvider slot10;
    public ServiceProvider slot11;
    public ServiceProvider slot12;
    public ServiceProvider slot13;
    public ServiceProvider slot14;
    public ServiceProvider slot15;
    public ServiceProvider slot16;
    public ServiceProvider slot17;
    public ServiceProvider slot18;
    public ServiceProvider slot19;
    public ServiceProvider slot20;
    /**
     * slot21 is the last and backs UpdateViewModel. A new view model needs a new slot, a
     * constructor line, a put in getHiltViewModelMap and a larger count there.
     */
    public ServiceProvider slot21;

    /**
     * The application component that every slot's ServiceProvider is built against.
     */
    public final AppComponent appComponent;
    /**
     * The ScopedComponent received as the activity-retained parent.
     */
    public final ScopedComponent activityRetainedComponent;
    /**
     * The SavedStateHandle supplied to this component when it is created.
     */
    public final SavedStateHandle savedStateHandle;
    public final ViewModelLifecycle viewModelLifecycle;

    public ComponentHolder(AppComponent appComponent, ScopedComponent activityRetainedComponent,
            SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.savedStateHandle = savedStateHandle;
        this.viewModelLifecycle = viewModelLifecycle;
        // Each slot's ServiceProvider id equals its slot number. The third argument 1 differs from
        // the 0 used by AppComponent's DoubleCheck wrappers.
        this.slot0 = new ServiceProvider(appComponent, 0, 1);
        this.slot1 = new ServiceProvider(appComponent, 1, 1);
        this.slot2 = new ServiceProvider(appComponent, 2, 1);
        this.slot3 = new ServiceProvider(appComponent, 3, 1);
        this.slot4 = new ServiceProvider(appComponent, 4, 1);
        this.slot5 = new ServiceProvider(appComponent, 5, 1);
        this.slot6 = new ServiceProvider(appComponent, 6, 1);
        this.slot7 = new ServiceProvider(appComponent, 7, 1);
        this.slot8 = new ServiceProvider(appComponent, 8, 1);
        this.slot9 = new ServiceProvider(appComponent, 9, 1);
        this.slot10 = new ServiceProvider(appComponent, 10, 1);
        this.slot11 = new ServiceProvider(appComponent, 11, 1);
        this.slot12 = new ServiceProvider(appComponent, 12, 1);
        this.slot13 = new ServiceProvider(appComponent, 13, 1);
        this.slot14 = new ServiceProvider(appComponent, 14, 1);
        this.slot15 = new ServiceProvider(appComponent, 15, 1);
        this.slot16 = new ServiceProvider(appComponent, 16, 1);
        this.slot17 = new ServiceProvider(appComponent, 17, 1);
        this.slot18 = new ServiceProvider(appComponent, 18, 1);
        this.slot19 = new ServiceProvider(appComponent, 19, 1);
        this.slot20 = new ServiceProvider(appComponent, 20, 1);
        this.slot21 = new ServiceProvider(appComponent, 21, 1);
    }

    /** Keys are view model class names, in the order of PlayerActivityInjector.getViewModelKeys. */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<Class<?>, javax.inject.Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
        // 22 matches the number of put calls below and only sizes the map up front.
        MapBuilder builder = MapBuilder.newMapBuilder(22);
        // Keys are class-name strings, not Class objects. LazyClassKeyMap turns lookups by Class
        // into lookups by getName(), so the view model classes need not be loaded to build the
        // map.
        builder.put(ActorDetailViewModel.class.getName(), slot0);
        builder.put(AdultViewModel.class.getName(), slot1);
        builder.put(StreamErrorViewModel.class.getName(), slot2);
        builder.put(VodBrowseViewModel.class.getName(), slot3);
        builder.put(HomeViewModel.class.getName(), slot4);
        builder.put(ItaliaViewModel.class.getName(), slot5);
        builder.put(RalraVikViewModel.class.getName(), slot6);
        builder.put(LiveTvViewModel.class.getName(), slot7);
        builder.put(AuthViewModel.class.getName(), slot8);
        builder.put(MovieDetailViewModel.class.getName(), slot9);
        builder.put(VodBrowseViewModel2.class.getName(), slot10);
        builder.put(MoviesViewModel.class.getName(), slot11);
        builder.put(ProfileDecisionViewModel.class.getName(), slot12);
        builder.put(ProfileEditViewModel.class.getName(), slot13);
        builder.put(ProfileSelectorViewModel.class.getName(), slot14);
        builder.put(SearchViewModel.class.getName(), slot15);
        builder.put(VodBrowseStateViewModel.class.getName(), slot16);
        builder.put(SeriesDetailViewModel.class.getName(), slot17);
        builder.put(SeriesViewModel.class.getName(), slot18);
        builder.put(SettingsViewModel.class.getName(), slot19);
        builder.put(Streams247ViewModel.class.getName(), slot20);
        builder.put(UpdateViewModel.class.getName(), slot21);
        // A new map is built on each call. Looking up a class that has no put above returns null,
        // because the lookup finds no entry for that name.
        return LazyClassKeyMap.of((Map<String, javax.inject.Provider<androidx.lifecycle.ViewModel>>) builder.build());
    }

    /** No view model is assisted-injected. */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // Collections.emptyMap returns an immutable map, so callers cannot add entries to it.
        return Collections.emptyMap();
    }
}
