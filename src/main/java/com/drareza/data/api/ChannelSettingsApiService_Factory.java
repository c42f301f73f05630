/*
 * Supplies ChannelSettingsApiService to a Dagger graph from three providers: a CronetApiClient, a
 * CredentialsManager and a ParentalControls instance, which the factory keeps in a field named for
 * a pin manager. create() only stores the providers, while get() queries all three each time and
 * passes the cast results to newInstance, so every call builds a new service.
 */
package com.drareza.data.api;

import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import app.parental.ParentalControls;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChannelSettingsApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Its provider must yield a ParentalControls object, because the cast in get() fixes that type
   * whatever the field name says.
   */
  private final Provider pinManagerProvider;

  /**
   * All three parameters are Provider, so the argument order must be client, credentials, pin manager.
   * Otherwise a cast in get() fails.
   */
  public ChannelSettingsApiService_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider pinManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.pinManagerProvider = pinManagerProvider;
  }

  @Override
  public ChannelSettingsApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (ParentalControls) pinManagerProvider.get());
  }

  public static ChannelSettingsApiService_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider pinManagerProvider) {
    return new ChannelSettingsApiService_Factory(apiClientProvider, credentialsManagerProvider, pinManagerProvider);
  }

  public static ChannelSettingsApiService newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ParentalControls pinManager) {
    return new ChannelSettingsApiService(apiClient, credentialsManager, pinManager);
  }
}
