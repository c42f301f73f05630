package com.drareza.data.api;

import app.playback.SignalDedupeStore;

import com.drareza.data.profile.ProfileManager;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds OffAirSignalReporter from four d_2 sources. Each get() call yields a new reporter.
 */
public final class OffAirSignalReporter_Factory implements d_2 {
  private final d_2 apiClientProvider;

  private final d_2 credentialsManagerProvider;

  private final d_2 profileManagerProvider;

  /**
   * This source must yield a SignalDedupeStore, which the reporter receives as dedupeStore.
   */
  private final d_2 signalDedupeStoreProvider;

  /**
   * All four parameters are d_2, so the order must be client, credentials, profile manager, dedupe
   * store. A different order still compiles, but get() then fails on a cast.
   */
  public OffAirSignalReporter_Factory(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider,
      d_2 signalDedupeStoreProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.signalDedupeStoreProvider = signalDedupeStoreProvider;
  }

  @Override
  public OffAirSignalReporter get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (ProfileManager) profileManagerProvider.get(), (SignalDedupeStore) signalDedupeStoreProvider.get());
  }

  public static OffAirSignalReporter_Factory create(d_2 apiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider,
      d_2 signalDedupeStoreProvider) {
    return new OffAirSignalReporter_Factory(apiClientProvider, credentialsManagerProvider, profileManagerProvider, signalDedupeStoreProvider);
  }

  public static OffAirSignalReporter newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ProfileManager profileManager,
      SignalDedupeStore dedupeStore) {
    return new OffAirSignalReporter(apiClient, credentialsManager, profileManager, dedupeStore);
  }
}
