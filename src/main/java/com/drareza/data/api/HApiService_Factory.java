/*
 * Supplies HApiService to a Dagger graph. create() wraps a client provider and a credentials
 * provider, and each get() reads both, casts them to CronetApiClient and CredentialsManager, and
 * constructs a new HApiService through newInstance.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters are Provider, so a swapped order compiles and fails only at the casts in
   * get().
   */
  public HApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public HApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static HApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new HApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static HApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new HApiService(apiClient, credentialsManager);
  }
}
