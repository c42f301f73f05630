package com.drareza.data.api;

import app.playback.SignalDedupeStore;

import com.drareza.data.profile.ProfileManager;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds OffAirSignalReporter from four Provider sources. Each get() call yields a new reporter.
 */
public final class OffAirSignalReporter_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider credentialsManagerProvider;

  private final Provider profileManagerProvider;

  /**
   * This source must yield a SignalDedupeStore, which the reporter receives as dedupeStore.
   */
  private final Provider signalDedupeStoreProvider;

  /**
   * All four parameters are Provider, so the order must be client, credentials, profile manager, dedupe
   * store. A different order still compiles, but get() then fails on a cast.
   */
  public OffAirSignalReporter_Factory(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider,
      Provider signalDedupeStoreProvider) {
    this.apiClientProvider = apiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.signalDedupeStoreProvider = signalDedupeStoreProvider;
  }

  @Override
  public OffAirSignalReporter get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (ProfileManager) profileManagerProvider.get(), (SignalDedupeStore) signalDedupeStoreProvider.get());
  }

  public static OffAirSignalReporter_Factory create(Provider apiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider,
      Provider signalDedupeStoreProvider) {
    return new OffAirSignalReporter_Factory(apiClientProvider, credentialsManagerProvider, profileManagerProvider, signalDedupeStoreProvider);
  }

  public static OffAirSignalReporter newInstance(CronetApiClient apiClient,
      CredentialsManager credentialsManager, ProfileManager profileManager,
      SignalDedupeStore dedupeStore) {
    return new OffAirSignalReporter(apiClient, credentialsManager, profileManager, dedupeStore);
  }
}
