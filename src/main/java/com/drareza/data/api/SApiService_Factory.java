/*
 * Supplies SApiService to a Dagger graph. create() wraps a client provider and a credentials
 * provider, and get() reads both, casts them, and hands them to newInstance, which constructs a
 * new service on each call.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters are Provider, so the order must be client then credentials. A swap fails at get().
   */
  public SApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public SApiService get() {
    // The casts happen on every call, so a provider of the wrong type is detected only here, as
    // ClassCastException, not when the factory is created.
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static SApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new SApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static SApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new SApiService(apiClient, credentialsManager);
  }
}
