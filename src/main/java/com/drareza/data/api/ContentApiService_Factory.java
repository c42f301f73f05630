/*
 * Supplies ContentApiService to a Dagger graph, pairing the usual CronetApiClient and
 * CredentialsManager with a JsonCacheStore from the playback package. create() only wraps the
 * three providers. Each get() reads them in declaration order, casts the results and calls
 * newInstance, which constructs a new service.
 */
package com.drareza.data.api;

import app.playback.JsonCacheStore;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContentApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  private final Provider jsonCacheStoreProvider;

  /**
   * The parameters are all Provider, so a mix-up in order compiles and fails only at the casts in
   * get(), with a ClassCastException.
   */
  public ContentApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider jsonCacheStoreProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
  }

  @Override
  public ContentApiService get() {
    // A new ContentApiService is built on every call, so whether services share one JsonCacheStore
    // depends only on what that provider returns.
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (JsonCacheStore) jsonCacheStoreProvider.get());
  }

  public static ContentApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider jsonCacheStoreProvider) {
    return new ContentApiService_Factory(apiClientProvider, credentialsManagerProvider, jsonCacheStoreProvider);
  }

  /**
   * Passes its arguments straight to the constructor with no null checks of its own.
   */
  public static ContentApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, JsonCacheStore jsonCacheStore) {
    return new ContentApiService(apiClient, credentialsManager, jsonCacheStore);
  }
}
