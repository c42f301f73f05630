/*
 * Supplies AcsApiService instances to a Dagger graph. create() wraps the two providers, and get()
 * pulls a CronetApiClient and a CredentialsManager from them and hands both to newInstance, which
 * calls the constructor directly.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds AcsApiService from two Provider sources. Every get() call constructs a fresh service.
 */
public final class AcsApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  public AcsApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public AcsApiService get() {
    // The casts run on each call, so a provider bound to the wrong type fails here with
    // ClassCastException rather than at construction.
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static AcsApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new AcsApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static AcsApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new AcsApiService(apiClient, credentialsManager);
  }
}
