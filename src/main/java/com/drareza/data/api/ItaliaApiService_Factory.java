/*
 * Supplies ItaliaApiService to a Dagger graph. create() wraps two providers, and each get() reads
 * a CronetApiClient and a CredentialsManager from them and builds a new service through
 * newInstance.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ItaliaApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters are Provider, so swapping them compiles. It then fails at the casts in get().
   */
  public ItaliaApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public ItaliaApiService get() {
    // Providers are queried on every call, client first and then credentials. A fault in the
    // client binding stops the call before credentials are read.
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ItaliaApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new ItaliaApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static ItaliaApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new ItaliaApiService(apiClient, credentialsManager);
  }
}
