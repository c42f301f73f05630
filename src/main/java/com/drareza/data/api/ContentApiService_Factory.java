package com.drareza.data.api;

import app.playback.JsonCacheStore;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds ContentApiService with a JsonCacheStore as its third argument. Each get() makes a new
 * service.
 */
public final class ContentApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  private final d_2 jsonCacheStoreProvider;

  /**
   * The parameters are all d_2, so a mix-up in order compiles and fails only at the casts in
   * get(), with a ClassCastException.
   */
  public ContentApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 jsonCacheStoreProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
  }

  @Override
  public ContentApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (JsonCacheStore) jsonCacheStoreProvider.get());
  }

  public static ContentApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 jsonCacheStoreProvider) {
    return new ContentApiService_Factory(apiClientProvider, credentialsManagerProvider, jsonCacheStoreProvider);
  }

  public static ContentApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, JsonCacheStore jsonCacheStore) {
    return new ContentApiService(apiClient, credentialsManager, jsonCacheStore);
  }
}
