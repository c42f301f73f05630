/*
 * Supplies MApiService to a Dagger graph. The two providers are stored by create(), and each get()
 * reads them, casts the results to CronetApiClient and CredentialsManager, and passes them to
 * newInstance, which calls the constructor.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters share the type Provider, so swapping them still compiles but breaks at the
   * casts in get().
   */
  public MApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public MApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static MApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new MApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static MApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new MApiService(apiClient, credentialsManager);
  }
}
