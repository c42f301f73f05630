package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds ProfileApiService from client and credentials sources. Every get() call returns a newly
 * constructed service.
 */
public final class ProfileApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public ProfileApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * Each source is cast to its expected type, and a mismatch throws ClassCastException.
   */
  @Override
  public ProfileApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ProfileApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new ProfileApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static ProfileApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new ProfileApiService(apiClient, credentialsManager);
  }
}
