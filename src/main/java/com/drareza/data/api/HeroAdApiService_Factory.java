/*
 * Bridges a Dagger graph to HeroAdApiService. create() stores a client provider and a credentials
 * provider, and get() reads both and hands the cast results to newInstance, which calls the
 * constructor.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds HeroAdApiService from two Provider sources. Each get() constructs a new service.
 */
public final class HeroAdApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Order matters here: both parameters are Provider, so swapping them compiles, but get() then
   * throws ClassCastException.
   */
  public HeroAdApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public HeroAdApiService get() {
    // Neither provider is queried before this call, so a failing binding surfaces here and not in
    // create().
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static HeroAdApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new HeroAdApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static HeroAdApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new HeroAdApiService(apiClient, credentialsManager);
  }
}
