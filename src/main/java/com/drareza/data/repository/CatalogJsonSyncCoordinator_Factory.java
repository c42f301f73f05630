package com.drareza.data.repository;

import app.epg.CategoryCache;
import app.playback.JsonCacheStore;

import com.drareza.network.CronetApiClient;

import lazy.LazyHolder;
import ralravik.CatalogInvalidationBus;
import ralravik.VodRailManifestLoader;
import di.Provider2;
import di.Provider3;

/**
 * Builds a CatalogJsonSyncCoordinator. Every dependency except the VOD rail manifest loader is
 * resolved when get() runs.
 */
public final class CatalogJsonSyncCoordinator_Factory implements Provider3<CatalogJsonSyncCoordinator> {
  private final Provider3<CronetApiClient> cronetApiClientProvider;

  private final Provider3<JsonCacheStore> jsonCacheStoreProvider;

  private final Provider3<ActivityTracker> activityTrackerProvider;

  private final Provider3<CategoryCache> categoryCacheProvider;

  private final Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider;

  private final Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider;

  public CatalogJsonSyncCoordinator_Factory(Provider3<CronetApiClient> cronetApiClientProvider,
      Provider3<JsonCacheStore> jsonCacheStoreProvider,
      Provider3<ActivityTracker> activityTrackerProvider,
      Provider3<CategoryCache> categoryCacheProvider,
      Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    this.cronetApiClientProvider = cronetApiClientProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.vodRailManifestLoaderProvider = vodRailManifestLoaderProvider;
    this.catalogInvalidationBusProvider = catalogInvalidationBusProvider;
  }

  @Override
  public CatalogJsonSyncCoordinator get() {
    // The manifest loader is handed over as a LazyHolder made from its provider instead of being
    // fetched with get(). Its resolution is therefore left to the coordinator, while the other
    // five arguments are resolved here in order.
    return newInstance(cronetApiClientProvider.get(), jsonCacheStoreProvider.get(), activityTrackerProvider.get(), categoryCacheProvider.get(), Provider2.lazy(vodRailManifestLoaderProvider), catalogInvalidationBusProvider.get());
  }

  public static CatalogJsonSyncCoordinator_Factory create(
      Provider3<CronetApiClient> cronetApiClientProvider,
      Provider3<JsonCacheStore> jsonCacheStoreProvider,
      Provider3<ActivityTracker> activityTrackerProvider,
      Provider3<CategoryCache> categoryCacheProvider,
      Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    return new CatalogJsonSyncCoordinator_Factory(cronetApiClientProvider, jsonCacheStoreProvider, activityTrackerProvider, categoryCacheProvider, vodRailManifestLoaderProvider, catalogInvalidationBusProvider);
  }

  /**
   * Takes the loader as a LazyHolder, so callers building directly must wrap it as well; passing a
   * plain loader will not compile.
   */
  public static CatalogJsonSyncCoordinator newInstance(CronetApiClient cronetApiClient,
      JsonCacheStore jsonCacheStore, ActivityTracker activityTracker, CategoryCache categoryCache,
      LazyHolder<VodRailManifestLoader> vodRailManifestLoader,
      CatalogInvalidationBus catalogInvalidationBus) {
    return new CatalogJsonSyncCoordinator(cronetApiClient, jsonCacheStore, activityTracker, categoryCache, vodRailManifestLoader, catalogInvalidationBus);
  }
}
