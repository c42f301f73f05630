package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds AcsApiService from two d_2 sources. Every get() call constructs a fresh service.
 */
public final class AcsApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public AcsApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * Each result is cast, so a source yielding the wrong type throws ClassCastException here.
   */
  @Override
  public AcsApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static AcsApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new AcsApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static AcsApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new AcsApiService(apiClient, credentialsManager);
  }
}
