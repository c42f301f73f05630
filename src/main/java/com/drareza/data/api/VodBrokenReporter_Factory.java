package com.drareza.data.api;

import com.drareza.data.profile.ProfileManager;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds VodBrokenReporter from three Provider sources. Each get() call creates a new reporter.
 */
public final class VodBrokenReporter_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  private final Provider profileManagerProvider;

  /**
   * The order must be client, credentials, profile manager. All are Provider, so a mix-up compiles and
   * fails only at the casts in get().
   */
  public VodBrokenReporter_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  /**
   * Any source yielding an unexpected type throws ClassCastException here.
   */
  @Override
  public VodBrokenReporter get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (ProfileManager) profileManagerProvider.get());
  }

  public static VodBrokenReporter_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider) {
    return new VodBrokenReporter_Factory(apiClientProvider, credentialsManagerProvider, profileManagerProvider);
  }

  public static VodBrokenReporter newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ProfileManager profileManager) {
    return new VodBrokenReporter(apiClient, credentialsManager, profileManager);
  }
}
