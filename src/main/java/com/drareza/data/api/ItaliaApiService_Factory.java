package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds ItaliaApiService. Every get() call produces a fresh instance.
 */
public final class ItaliaApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  /**
   * Both parameters are d_2, so swapping them compiles. It then fails at the casts in get().
   */
  public ItaliaApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public ItaliaApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ItaliaApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new ItaliaApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static ItaliaApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new ItaliaApiService(apiClient, credentialsManager);
  }
}
