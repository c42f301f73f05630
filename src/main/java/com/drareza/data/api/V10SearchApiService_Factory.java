/*
 * Supplies V10SearchApiService to a Dagger graph. create() keeps two providers, and each get()
 * reads a CronetApiClient and a CredentialsManager from them and builds a new service through
 * newInstance, which calls the constructor directly.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class V10SearchApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters share the type Provider. Swapping them compiles but throws ClassCastException when
   * get() runs.
   */
  public V10SearchApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public V10SearchApiService get() {
    // Both providers are queried on every call, client first, so a failure in the client binding
    // ends the call before credentials are read.
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static V10SearchApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new V10SearchApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static V10SearchApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new V10SearchApiService(apiClient, credentialsManager);
  }
}
