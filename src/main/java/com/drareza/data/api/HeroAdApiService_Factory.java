package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds HeroAdApiService from two d_2 sources. Each get() constructs a new service.
 */
public final class HeroAdApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public HeroAdApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * The first source must yield a CronetApiClient and the second a CredentialsManager, or a cast
   * throws.
   */
  @Override
  public HeroAdApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static HeroAdApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new HeroAdApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static HeroAdApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new HeroAdApiService(apiClient, credentialsManager);
  }
}
