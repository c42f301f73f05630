/*
 * Connects a Dagger graph to SavesApiService. create() stores a client provider and a credentials
 * provider, and get() reads both, casts them to CronetApiClient and CredentialsManager, and passes
 * them to newInstance.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds SavesApiService from two Provider sources. A fresh service is created on every get().
 */
public final class SavesApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Both parameters are Provider, so swapped arguments compile and fail later at the casts in
   * get().
   */
  public SavesApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public SavesApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static SavesApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider) {
    return new SavesApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  /**
   * Adds nothing beyond the constructor call, so arguments, including null, reach SavesApiService
   * exactly as passed.
   */
  public static SavesApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new SavesApiService(apiClient, credentialsManager);
  }
}
