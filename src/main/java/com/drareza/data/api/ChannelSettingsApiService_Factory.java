package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import app.parental.ParentalControls;
import q3.d_2;

/**
 * Builds ChannelSettingsApiService. get() creates a new instance on every call.
 */
public final class ChannelSettingsApiService_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  /**
   * This source must yield a ParentalControls, which the service receives as pinManager.
   */
  private final d_2 pinManagerProvider;

  /**
   * All three parameters are d_2, so the argument order must be client, credentials, pin manager.
   * Otherwise a cast in get() fails.
   */
  public ChannelSettingsApiService_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 pinManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.pinManagerProvider = pinManagerProvider;
  }

  @Override
  public ChannelSettingsApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (ParentalControls) pinManagerProvider.get());
  }

  public static ChannelSettingsApiService_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 pinManagerProvider) {
    return new ChannelSettingsApiService_Factory(apiClientProvider, credentialsManagerProvider, pinManagerProvider);
  }

  public static ChannelSettingsApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ParentalControls pinManager) {
    return new ChannelSettingsApiService(apiClient, credentialsManager, pinManager);
  }
}
