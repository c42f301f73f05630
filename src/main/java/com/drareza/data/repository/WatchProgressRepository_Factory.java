package com.drareza.data.repository;

import app.playback.AdultLocalContinueStore;
import app.playback.LocalStore;

import q3.d_2;

/**
 * Builds a WatchProgressRepository. Each get() makes a new one from what the providers return at
 * that moment.
 */
public final class WatchProgressRepository_Factory implements d_2 {
  private final d_2 profileManagerProvider;

  private final d_2 localDataStoreProvider;

  private final d_2 savesV2RepositoryProvider;

  private final d_2 adultLocalContinueStoreProvider;

  public WatchProgressRepository_Factory(d_2 profileManagerProvider,
      d_2 localDataStoreProvider,
      d_2 savesV2RepositoryProvider,
      d_2 adultLocalContinueStoreProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.localDataStoreProvider = localDataStoreProvider;
    this.savesV2RepositoryProvider = savesV2RepositoryProvider;
    this.adultLocalContinueStoreProvider = adultLocalContinueStoreProvider;
  }

  @Override
  public WatchProgressRepository get() {
    // The profile manager goes through q3.b_2.a as a provider, not through get(). The other three
    // are fetched and cast here, and a wrong type throws ClassCastException. Order must match the
    // constructor.
    return newInstance(q3.b_2.a(profileManagerProvider), (LocalStore) localDataStoreProvider.get(), (SavesV2Repository) savesV2RepositoryProvider.get(), (AdultLocalContinueStore) adultLocalContinueStoreProvider.get());
  }

  public static WatchProgressRepository_Factory create(
      d_2 profileManagerProvider,
      d_2 localDataStoreProvider,
      d_2 savesV2RepositoryProvider,
      d_2 adultLocalContinueStoreProvider) {
    return new WatchProgressRepository_Factory(profileManagerProvider, localDataStoreProvider, savesV2RepositoryProvider, adultLocalContinueStoreProvider);
  }

  /**
   * Direct construction path for callers that already hold every dependency.
   */
  public static WatchProgressRepository newInstance(i3.a_2 profileManager,
      LocalStore localDataStore, SavesV2Repository savesV2Repository,
      AdultLocalContinueStore adultLocalContinueStore) {
    return new WatchProgressRepository(profileManager, localDataStore, savesV2Repository, adultLocalContinueStore);
  }
}
