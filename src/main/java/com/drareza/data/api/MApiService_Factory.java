package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds MApiService from client and credentials sources. Each get() creates a new one.
 */
public final class MApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public MApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * A wrongly typed source surfaces here as ClassCastException.
   */
  @Override
  public MApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static MApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new MApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static MApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new MApiService(apiClient, credentialsManager);
  }
}
