package com.drareza.data.api;

import com.drareza.data.profile.ProfileManager;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds VodBrokenReporter from three d_2 sources. Each get() call creates a new reporter.
 */
public final class VodBrokenReporter_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  private final d_2 profileManagerProvider;

  /**
   * The order must be client, credentials, profile manager. All are d_2, so a mix-up compiles and
   * fails only at the casts in get().
   */
  public VodBrokenReporter_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider) {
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

  public static VodBrokenReporter_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider) {
    return new VodBrokenReporter_Factory(apiClientProvider, credentialsManagerProvider, profileManagerProvider);
  }

  public static VodBrokenReporter newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ProfileManager profileManager) {
    return new VodBrokenReporter(apiClient, credentialsManager, profileManager);
  }
}
