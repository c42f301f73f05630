package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds SavesApiService from two d_2 sources. A fresh service is created on every get().
 */
public final class SavesApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public SavesApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * The first source must give a CronetApiClient and the second a CredentialsManager, or a cast
   * throws.
   */
  @Override
  public SavesApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static SavesApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new SavesApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static SavesApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new SavesApiService(apiClient, credentialsManager);
  }
}
