/*
 * Builds CatalogJsonSyncCoordinator objects for Dagger from six providers: a Cronet API client, a
 * JSON cache store, an ActivityTracker, a CategoryCache, a VodRailManifestLoader and a
 * CatalogInvalidationBus. create stores the providers. get resolves five of them immediately but
 * passes the manifest loader as a Lazy, and newInstance calls the constructor. Each get call
 * creates a new coordinator.
 */
package com.drareza.data.repository;

import app.epg.CategoryCache;
import app.playback.JsonCacheStore;

import com.drareza.network.CronetApiClient;

import dagger.Lazy;
import ralravik.CatalogInvalidationBus;
import ralravik.VodRailManifestLoader;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CatalogJsonSyncCoordinator_Factory implements Factory<CatalogJsonSyncCoordinator> {
  private final Provider<CronetApiClient> cronetApiClientProvider;

  private final Provider<JsonCacheStore> jsonCacheStoreProvider;

  private final Provider<ActivityTracker> activityTrackerProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  /**
   * Kept as a Provider but never called directly in this class; get wraps it in DoubleCheck.lazy
   * instead.
   */
  private final Provider<VodRailManifestLoader> vodRailManifestLoaderProvider;

  private final Provider<CatalogInvalidationBus> catalogInvalidationBusProvider;

  public CatalogJsonSyncCoordinator_Factory(Provider<CronetApiClient> cronetApiClientProvider,
      Provider<JsonCacheStore> jsonCacheStoreProvider,
      Provider<ActivityTracker> activityTrackerProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    this.cronetApiClientProvider = cronetApiClientProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.vodRailManifestLoaderProvider = vodRailManifestLoaderProvider;
    this.catalogInvalidationBusProvider = catalogInvalidationBusProvider;
  }

  @Override
  public CatalogJsonSyncCoordinator get() {
    // DoubleCheck.lazy defers the manifest loader: nothing is requested from its provider until
    // the coordinator first calls get on the Lazy. After that the value is cached and returned by
    // later calls, and the first call is guarded by a lock. Each coordinator receives its own
    // Lazy, so two coordinators built here resolve the loader separately.
    return newInstance(cronetApiClientProvider.get(), jsonCacheStoreProvider.get(), activityTrackerProvider.get(), categoryCacheProvider.get(), DoubleCheck.lazy(vodRailManifestLoaderProvider), catalogInvalidationBusProvider.get());
  }

  public static CatalogJsonSyncCoordinator_Factory create(
      Provider<CronetApiClient> cronetApiClientProvider,
      Provider<JsonCacheStore> jsonCacheStoreProvider,
      Provider<ActivityTracker> activityTrackerProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    return new CatalogJsonSyncCoordinator_Factory(cronetApiClientProvider, jsonCacheStoreProvider, activityTrackerProvider, categoryCacheProvider, vodRailManifestLoaderProvider, catalogInvalidationBusProvider);
  }

  /**
   * The loader parameter is a Lazy, so code that calls this directly must wrap its loader instead
   * of passing it plainly.
   */
  public static CatalogJsonSyncCoordinator newInstance(CronetApiClient cronetApiClient,
      JsonCacheStore jsonCacheStore, ActivityTracker activityTracker, CategoryCache categoryCache,
      Lazy<VodRailManifestLoader> vodRailManifestLoader,
      CatalogInvalidationBus catalogInvalidationBus) {
    return new CatalogJsonSyncCoordinator(cronetApiClient, jsonCacheStore, activityTracker, categoryCache, vodRailManifestLoader, catalogInvalidationBus);
  }
}
