/*
 * Supplies XAdultApiService to a Dagger graph. create() only stores a client provider and a
 * credentials provider, and each get() reads both, casts them, and constructs a new
 * XAdultApiService through newInstance.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class XAdultApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters are Provider, so passing credentials first compiles but throws
   * ClassCastException when get() runs.
   */
  public XAdultApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public XAdultApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static XAdultApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new XAdultApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static XAdultApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new XAdultApiService(apiClient, credentialsManager);
  }
}
