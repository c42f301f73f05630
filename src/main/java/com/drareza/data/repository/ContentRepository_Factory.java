/*
 * Builds ContentRepository objects for Dagger from fourteen providers. They cover credentials, the
 * content and search APIs, EPG and metadata caches, channel and category caches, a JSON cache
 * store, an error reporter, a live play resolver, a VOD rail manifest loader, a catalog fault
 * filter, a live TV catalog resolver and a catalog invalidation bus. create stores every provider.
 * get resolves thirteen of them at once and passes the live TV catalog resolver as a Lazy, then
 * newInstance calls the constructor. Each get call yields a new repository.
 */
package com.drareza.data.repository;

import app.epg.CategoryCache;
import app.epg.ChannelCache;
import app.epg.JsonEpgManager;
import app.epg.RoomMetadataCache;

import ralravik.ContentFaultCatalogFilter;
import ralravik.LiveTvCatalogResolver;
import ralravik.VodRailManifestLoader;

import app.playback.JsonCacheStore;

import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.api.ContentApiService;
import com.drareza.data.api.V10SearchApiService;
import com.drareza.player.LivePlayResolver;

import dagger.Lazy;
import ralravik.CatalogInvalidationBus;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContentRepository_Factory implements Factory<ContentRepository> {
  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<ContentApiService> contentApiServiceProvider;

  private final Provider<V10SearchApiService> v10SearchApiServiceProvider;

  private final Provider<JsonEpgManager> jsonEpgManagerProvider;

  private final Provider<RoomMetadataCache> metadataCacheProvider;

  private final Provider<ChannelCache> channelCacheProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  private final Provider<JsonCacheStore> jsonCacheStoreProvider;

  private final Provider<StreamErrorReporter> streamErrorReporterProvider;

  private final Provider<LivePlayResolver> livePlayResolverProvider;

  /**
   * CatalogJsonSyncCoordinator_Factory wraps this dependency in a Lazy, but this factory resolves
   * the VodRailManifestLoader eagerly, so one is obtained before every ContentRepository is built.
   */
  private final Provider<VodRailManifestLoader> vodRailManifestLoaderProvider;

  private final Provider<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider;

  /**
   * This is the only provider that get does not call directly. It is wrapped in DoubleCheck.lazy,
   * so the resolver is obtained only when the repository first asks for it.
   */
  private final Provider<LiveTvCatalogResolver> liveTvCatalogResolverProvider;

  /**
   * CatalogJsonSyncCoordinator_Factory also takes a CatalogInvalidationBus provider. Whether the
   * two classes end up sharing one bus depends on the providers the component passes in.
   */
  private final Provider<CatalogInvalidationBus> catalogInvalidationBusProvider;

  public ContentRepository_Factory(Provider<CredentialsManager> credentialsManagerProvider,
      Provider<ContentApiService> contentApiServiceProvider,
      Provider<V10SearchApiService> v10SearchApiServiceProvider,
      Provider<JsonEpgManager> jsonEpgManagerProvider,
      Provider<RoomMetadataCache> metadataCacheProvider,
      Provider<ChannelCache> channelCacheProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<JsonCacheStore> jsonCacheStoreProvider,
      Provider<StreamErrorReporter> streamErrorReporterProvider,
      Provider<LivePlayResolver> livePlayResolverProvider,
      Provider<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider,
      Provider<LiveTvCatalogResolver> liveTvCatalogResolverProvider,
      Provider<CatalogInvalidationBus> catalogInvalidationBusProvider) {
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
    // Arguments are evaluated left to right, and thirteen providers run immediately.
    // DoubleCheck.lazy only wraps the live TV catalog resolver provider and calls nothing, so a
    // failure in that provider surfaces at the repository's first Lazy.get call, not here. The
    // resulting Lazy caches its first value for that one repository only.
    return newInstance(credentialsManagerProvider.get(), contentApiServiceProvider.get(), v10SearchApiServiceProvider.get(), jsonEpgManagerProvider.get(), metadataCacheProvider.get(), channelCacheProvider.get(), categoryCacheProvider.get(), jsonCacheStoreProvider.get(), streamErrorReporterProvider.get(), livePlayResolverProvider.get(), vodRailManifestLoaderProvider.get(), contentFaultCatalogFilterProvider.get(), DoubleCheck.lazy(liveTvCatalogResolverProvider), catalogInvalidationBusProvider.get());
  }

  /**
   * Only stores the fourteen providers; nothing is resolved until get runs.
   */
  public static ContentRepository_Factory create(Provider<CredentialsManager> credentialsManagerProvider,
      Provider<ContentApiService> contentApiServiceProvider,
      Provider<V10SearchApiService> v10SearchApiServiceProvider,
      Provider<JsonEpgManager> jsonEpgManagerProvider,
      Provider<RoomMetadataCache> metadataCacheProvider,
      Provider<ChannelCache> channelCacheProvider,
      Provider<CategoryCache> categoryCacheProvider,
      Provider<JsonCacheStore> jsonCacheStoreProvider,
      Provider<StreamErrorReporter> streamErrorReporterProvider,
      Provider<LivePlayResolver> livePlayResolverProvider,
      Provider<VodRailManifestLoader> vodRailManifestLoaderProvider,
      Provider<ContentFaultCatalogFilter> contentFaultCatalogFilterProvider,
      Provider<LiveTvCatalogResolver> liveTvCatalogResolverProvider,
      Provider<CatalogInvalidationBus> catalogInvalidationBusProvider) {
    return new ContentRepository_Factory(credentialsManagerProvider, contentApiServiceProvider, v10SearchApiServiceProvider, jsonEpgManagerProvider, metadataCacheProvider, channelCacheProvider, categoryCacheProvider, jsonCacheStoreProvider, streamErrorReporterProvider, livePlayResolverProvider, vodRailManifestLoaderProvider, contentFaultCatalogFilterProvider, liveTvCatalogResolverProvider, catalogInvalidationBusProvider);
  }

  /**
   * Direct construction path. The resolver must be passed already wrapped in a Lazy, while the
   * other thirteen arguments are plain objects in the same order that get uses.
   */
  public static ContentRepository newInstance(CredentialsManager credentialsManager,
      ContentApiService contentApiService, V10SearchApiService v10SearchApiService,
      JsonEpgManager jsonEpgManager, RoomMetadataCache metadataCache, ChannelCache channelCache,
      CategoryCache categoryCache, JsonCacheStore jsonCacheStore,
      StreamErrorReporter streamErrorReporter, LivePlayResolver livePlayResolver,
      VodRailManifestLoader vodRailManifestLoader,
      ContentFaultCatalogFilter contentFaultCatalogFilter,
      Lazy<LiveTvCatalogResolver> liveTvCatalogResolver,
      CatalogInvalidationBus catalogInvalidationBus) {
    return new ContentRepository(credentialsManager, contentApiService, v10SearchApiService, jsonEpgManager, metadataCache, channelCache, categoryCache, jsonCacheStore, streamErrorReporter, livePlayResolver, vodRailManifestLoader, contentFaultCatalogFilter, liveTvCatalogResolver, catalogInvalidationBus);
  }
}
