/*
 * Dagger factory that builds a PlaybackSavesSyncCoordinator from nine providers. create() only
 * stores the providers. Each get() resolves or wraps them and forwards them, in constructor order,
 * to newInstance(), so every get() call constructs a new coordinator.
 */
package com.drareza.data.repository;

import app.playback.LocalStore;

import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaybackSavesSyncCoordinator_Factory implements Factory {
  /**
   * All nine providers are raw and untyped, so the target type is checked only by the casts in
   * get(), not when the factory is built.
   */
  private final Provider cronetApiClientProvider;

  private final Provider credentialsManagerProvider;

  private final Provider profileManagerProvider;

  private final Provider activityTrackerProvider;

  private final Provider savesV2RepositoryProvider;

  private final Provider localDataStoreProvider;

  private final Provider watchProgressRepositoryProvider;

  private final Provider favoritesManagerProvider;

  private final Provider channelWatchHistoryManagerProvider;

  /**
   * Only stores references; no provider is invoked until get(), so creating the factory forces no
   * dependency to be built.
   */
  public PlaybackSavesSyncCoordinator_Factory(
      Provider cronetApiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider,
      Provider activityTrackerProvider,
      Provider savesV2RepositoryProvider,
      Provider localDataStoreProvider,
      Provider watchProgressRepositoryProvider,
      Provider favoritesManagerProvider,
      Provider channelWatchHistoryManagerProvider) {
    this.cronetApiClientProvider = cronetApiClientProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.savesV2RepositoryProvider = savesV2RepositoryProvider;
    this.localDataStoreProvider = localDataStoreProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.favoritesManagerProvider = favoritesManagerProvider;
    this.channelWatchHistoryManagerProvider = channelWatchHistoryManagerProvider;
  }

  @Override
  public PlaybackSavesSyncCoordinator get() {
    // Argument order must match the constructor. Profile, watch progress, favorites and channel
    // history are handed to DoubleCheck.lazy as the provider itself rather than a get() result. The other
    // five are fetched and cast now, and a mismatched type throws ClassCastException.
    return newInstance((CronetApiClient) cronetApiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), dagger.internal.DoubleCheck.lazy(profileManagerProvider), (ActivityTracker) activityTrackerProvider.get(), (SavesV2Repository) savesV2RepositoryProvider.get(), (LocalStore) localDataStoreProvider.get(), dagger.internal.DoubleCheck.lazy(watchProgressRepositoryProvider), dagger.internal.DoubleCheck.lazy(favoritesManagerProvider), dagger.internal.DoubleCheck.lazy(channelWatchHistoryManagerProvider));
  }

  /**
   * Wraps the nine providers in a new factory on every call; unlike the no-argument factories, it
   * keeps no shared instance.
   */
  public static PlaybackSavesSyncCoordinator_Factory create(
      Provider cronetApiClientProvider,
      Provider credentialsManagerProvider,
      Provider profileManagerProvider,
      Provider activityTrackerProvider,
      Provider savesV2RepositoryProvider,
      Provider localDataStoreProvider,
      Provider watchProgressRepositoryProvider,
      Provider favoritesManagerProvider,
      Provider channelWatchHistoryManagerProvider) {
    return new PlaybackSavesSyncCoordinator_Factory(cronetApiClientProvider, credentialsManagerProvider, profileManagerProvider, activityTrackerProvider, savesV2RepositoryProvider, localDataStoreProvider, watchProgressRepositoryProvider, favoritesManagerProvider, channelWatchHistoryManagerProvider);
  }

  /**
   * Takes five resolved values and four Lazy handles; DoubleCheck.lazy resolves its provider on
   * first use and caches that result, so profile, watch progress, favorites and channel history
   * are built only when the coordinator first asks for them. Because get() makes fresh Lazy
   * wrappers each time, separate coordinators never share a wrapper.
   */
  public static PlaybackSavesSyncCoordinator newInstance(CronetApiClient cronetApiClient,
      CredentialsManager credentialsManager, dagger.Lazy profileManager,
      ActivityTracker activityTracker, SavesV2Repository savesV2Repository,
      LocalStore localDataStore, dagger.Lazy watchProgressRepository,
      dagger.Lazy favoritesManager,
      dagger.Lazy channelWatchHistoryManager) {
    return new PlaybackSavesSyncCoordinator(cronetApiClient, credentialsManager, profileManager, activityTracker, savesV2Repository, localDataStore, watchProgressRepository, favoritesManager, channelWatchHistoryManager);
  }
}
