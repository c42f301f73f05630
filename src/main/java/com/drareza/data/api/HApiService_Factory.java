package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds HApiService from a client source and a credentials source. Every get() call returns a
 * newly constructed service.
 */
public final class HApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public HApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * Either source returning an unexpected type throws ClassCastException.
   */
  @Override
  public HApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static HApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new HApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static HApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new HApiService(apiClient, credentialsManager);
  }
}
