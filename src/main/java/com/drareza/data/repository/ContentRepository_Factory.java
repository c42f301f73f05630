package com.drareza.data.repository;

import app.epg.CategoryCache;
import app.epg.ChannelCache;
import app.epg.JsonEpgManager;
import app.epg.RoomMetadataCache;

import ralravik.ContentFaultCatalogFilter;
import ralravik.VodRailManifestLoader;

import app.playback.JsonCacheStore;

import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.api.ContentApiService;
import com.drareza.data.api.V10SearchApiService;
import com.drareza.player.LivePlayResolver;

import lazy.LazyHolder;
import ralravik.CatalogInvalidationBus;
import di.Provider2;
import di.Provider3;

/**
 * Builds a ContentRepository from fourteen dependencies. Only the LiveTvCatalogResolver is
 * deferred; the other thirteen providers are called on every get().
 */
public final class ContentRepository_Factory implements Provider3<ContentRepository> {
  private final Provider3<CredentialsManager> credentialsManagerProvider;

  private final Provider3<ContentApiService> contentApiServiceProvider;

  private final Provider3<V10SearchApiService> v10SearchApiServiceProvider;

  private final Provider3<JsonEpgManager> jsonEpgManagerProvider;

  private final Provider3<RoomMetadataCache> metadataCacheProvider;

  private final Provider3<ChannelCache> channelCacheProvider;

  private final Provider3<CategoryCache> categoryCacheProvider;

  private final Provider3<JsonCacheStore> jsonCacheStoreProvider;

  private final Provider3<StreamErrorReporter> streamErrorReporterProvider;

  private final Provider3<LivePlayResolver> livePlayResolverProvider;

  /**
   * CatalogJsonSyncCoordinator takes this loader lazily, but this repository resolves it eagerly.
   * Building a ContentRepository therefore builds or fetches the loader right away.
   */
  private final Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider;

  private final Provider3<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider;

  private final Provider3<LiveTvCatalogResolver> liveTvCatalogResolverProvider;

  private final Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider;

  public ContentRepository_Factory(Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<ContentApiService> contentApiServiceProvider,
      Provider3<V10SearchApiService> v10SearchApiServiceProvider,
      Provider3<JsonEpgManager> jsonEpgManagerProvider,
      Provider3<RoomMetadataCache> metadataCacheProvider,
      Provider3<ChannelCache> channelCacheProvider,
      Provider3<CategoryCache> categoryCacheProvider,
      Provider3<JsonCacheStore> jsonCacheStoreProvider,
      Provider3<StreamErrorReporter> streamErrorReporterProvider,
      Provider3<LivePlayResolver> livePlayResolverProvider,
      Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider3<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider,
      Provider3<LiveTvCatalogResolver> liveTvCatalogResolverProvider,
      Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.contentApiServiceProvider = contentApiServiceProvider;
    this.v10SearchApiServiceProvider = v10SearchApiServiceProvider;
    this.jsonEpgManagerProvider = jsonEpgManagerProvider;
    this.metadataCacheProvider = metadataCacheProvider;
    this.channelCacheProvider = channelCacheProvider;
    this.categoryCacheProvider = categoryCacheProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
    this.streamErrorReporterProvider = streamErrorReporterProvider;
    this.livePlayResolverProvider = livePlayResolverProvider;
    this.vodRailManifestLoaderProvider = vodRailManifestLoaderProvider;
    this.contentFaultCatalogFilterProvider = contentFaultCatalogFilterProvider;
    this.liveTvCatalogResolverProvider = liveTvCatalogResolverProvider;
    this.catalogInvalidationBusProvider = catalogInvalidationBusProvider;
  }

  @Override
  public ContentRepository get() {
    // Arguments are evaluated left to right, so the credentials manager is resolved first and the
    // invalidation bus last. The resolver is wrapped with Provider2.lazy instead of get(), so the
    // repository receives a holder rather than the resolver itself.
    return newInstance(credentialsManagerProvider.get(), contentApiServiceProvider.get(), v10SearchApiServiceProvider.get(), jsonEpgManagerProvider.get(), metadataCacheProvider.get(), channelCacheProvider.get(), categoryCacheProvider.get(), jsonCacheStoreProvider.get(), streamErrorReporterProvider.get(), livePlayResolverProvider.get(), vodRailManifestLoaderProvider.get(), contentFaultCatalogFilterProvider.get(), Provider2.lazy(liveTvCatalogResolverProvider), catalogInvalidationBusProvider.get());
  }

  /**
   * The fourteen providers must be given in the same order as the constructor. create() stores
   * them without calling any.
   */
  public static ContentRepository_Factory create(Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<ContentApiService> contentApiServiceProvider,
      Provider3<V10SearchApiService> v10SearchApiServiceProvider,
      Provider3<JsonEpgManager> jsonEpgManagerProvider,
      Provider3<RoomMetadataCache> metadataCacheProvider,
      Provider3<ChannelCache> channelCacheProvider,
      Provider3<CategoryCache> categoryCacheProvider,
      Provider3<JsonCacheStore> jsonCacheStoreProvider,
      Provider3<StreamErrorReporter> streamErrorReporterProvider,
      Provider3<LivePlayResolver> livePlayResolverProvider,
      Provider3<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider3<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider,
      Provider3<LiveTvCatalogResolver> liveTvCatalogResolverProvider,
      Provider3<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    return new ContentRepository_Factory(credentialsManagerProvider, contentApiServiceProvider, v10SearchApiServiceProvider, jsonEpgManagerProvider, metadataCacheProvider, channelCacheProvider, categoryCacheProvider, jsonCacheStoreProvider, streamErrorReporterProvider, livePlayResolverProvider, vodRailManifestLoaderProvider, contentFaultCatalogFilterProvider, liveTvCatalogResolverProvider, catalogInvalidationBusProvider);
  }

  /**
   * Direct construction path. liveTvCatalogResolver must be a LazyHolder; every other argument is
   * an already resolved instance.
   */
  public static ContentRepository newInstance(CredentialsManager credentialsManager,
      ContentApiService contentApiService, V10SearchApiService v10SearchApiService,
      JsonEpgManager jsonEpgManager, RoomMetadataCache metadataCache, ChannelCache channelCache,
      CategoryCache categoryCache, JsonCacheStore jsonCacheStore,
      StreamErrorReporter streamErrorReporter, LivePlayResolver livePlayResolver,
      VodRailManifestLoader vodRailManifestLoader,
      ContentFaultCatalogFilter contentFaultCatalogFilter,
      LazyHolder<LiveTvCatalogResolver> liveTvCatalogResolver,
      CatalogInvalidationBus catalogInvalidationBus) {
    return new ContentRepository(credentialsManager, contentApiService, v10SearchApiService, jsonEpgManager, metadataCache, channelCache, categoryCache, jsonCacheStore, streamErrorReporter, livePlayResolver, vodRailManifestLoader, contentFaultCatalogFilter, liveTvCatalogResolver, catalogInvalidationBus);
  }
}
