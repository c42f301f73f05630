package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds V10SearchApiService from client and credentials sources. Each get() call returns a new
 * service.
 */
public final class V10SearchApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  /**
   * Both parameters share the type d_2. Swapping them compiles but throws ClassCastException when
   * get() runs.
   */
  public V10SearchApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public V10SearchApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static V10SearchApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new V10SearchApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static V10SearchApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new V10SearchApiService(apiClient, credentialsManager);
  }
}
