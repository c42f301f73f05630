package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds XAdultApiService from client and credentials sources. Every get() call constructs a fresh
 * service.
 */
public final class XAdultApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  public XAdultApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * Both results are cast, so a source of the wrong type throws ClassCastException.
   */
  @Override
  public XAdultApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static XAdultApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider) {
    return new XAdultApiService_Factory(apiClientProvider, credentialsManagerProvider);
  }

  public static XAdultApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager) {
    return new XAdultApiService(apiClient, credentialsManager);
  }
}
