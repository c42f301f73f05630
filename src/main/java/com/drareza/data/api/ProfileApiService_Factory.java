/*
 * Supplies ProfileApiService to a Dagger graph. create() keeps a client provider and a credentials
 * provider, and every get() reads both, casts them, and builds a fresh ProfileApiService through
 * newInstance.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * The order must be client then credentials. Both are Provider, so a swap compiles and fails
   * only when get() casts.
   */
  public ProfileApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public ProfileApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ProfileApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new ProfileApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  /**
   * Calls the constructor directly and adds no checks, so the arguments arrive as passed.
   */
  public static ProfileApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new ProfileApiService(apiClient, credentialsManager);
  }
}
