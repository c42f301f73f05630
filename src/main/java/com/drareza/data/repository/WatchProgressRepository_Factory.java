/*
 * Dagger factory for WatchProgressRepository. The repository receives the profile manager as a
 * Lazy, and the local store, saves repository and adult local continue store as resolved
 * instances. create() only stores the four providers, and every get() builds a new repository.
 */
package com.drareza.data.repository;

import app.playback.AdultLocalContinueStore;
import app.playback.LocalStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WatchProgressRepository_Factory implements Factory {
  private final Provider profileManagerProvider;

  private final Provider localDataStoreProvider;

  private final Provider savesV2RepositoryProvider;

  private final Provider adultLocalContinueStoreProvider;

  /**
   * Parameter order matches newInstance() and the repository constructor, with the profile manager
   * first.
   */
  public WatchProgressRepository_Factory(Provider profileManagerProvider,
      Provider localDataStoreProvider,
      Provider savesV2RepositoryProvider,
      Provider adultLocalContinueStoreProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.localDataStoreProvider = localDataStoreProvider;
    this.savesV2RepositoryProvider = savesV2RepositoryProvider;
    this.adultLocalContinueStoreProvider = adultLocalContinueStoreProvider;
  }

  /**
   * A new DoubleCheck wrapper is made on each call, so two repositories from one factory never
   * share a Lazy handle.
   */
  @Override
  public WatchProgressRepository get() {
    // The profile manager goes through DoubleCheck.lazy as a provider, not through get(). The other three
    // are fetched and cast here, and a wrong type throws ClassCastException. Order must match the
    // constructor.
    return newInstance(dagger.internal.DoubleCheck.lazy(profileManagerProvider), (LocalStore) localDataStoreProvider.get(), (SavesV2Repository) savesV2RepositoryProvider.get(), (AdultLocalContinueStore) adultLocalContinueStoreProvider.get());
  }

  /**
   * Returns a new factory on every call; no shared instance is kept.
   */
  public static WatchProgressRepository_Factory create(
      Provider profileManagerProvider,
      Provider localDataStoreProvider,
      Provider savesV2RepositoryProvider,
      Provider adultLocalContinueStoreProvider) {
    return new WatchProgressRepository_Factory(profileManagerProvider, localDataStoreProvider, savesV2RepositoryProvider, adultLocalContinueStoreProvider);
  }

  /**
   * Callers building the repository directly must supply their own Lazy; it is resolved only when
   * the repository first uses the profile manager.
   */
  public static WatchProgressRepository newInstance(dagger.Lazy profileManager,
      LocalStore localDataStore, SavesV2Repository savesV2Repository,
      AdultLocalContinueStore adultLocalContinueStore) {
    return new WatchProgressRepository(profileManager, localDataStore, savesV2Repository, adultLocalContinueStore);
  }
}
