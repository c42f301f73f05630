package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds SApiService. Each get() call constructs a new instance.
 */
public final class SApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  /**
   * Both parameters are d_2, so the order must be client then credentials. A swap fails at get().
   */
  public SApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public SApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static SApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new SApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static SApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new SApiService(apiClient, credentialsManager);
  }
}
