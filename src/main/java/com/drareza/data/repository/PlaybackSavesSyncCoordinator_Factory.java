package com.drareza.data.repository;

import app.playback.LocalStore;

import com.drareza.network.CronetApiClient;

import q3.d_2;

/**
 * Builds a PlaybackSavesSyncCoordinator from nine providers. Nothing here caches the result, so
 * each get() call yields a new coordinator.
 */
public final class PlaybackSavesSyncCoordinator_Factory implements d_2 {
  private final d_2 cronetApiClientProvider;

  private final d_2 credentialsManagerProvider;

  private final d_2 profileManagerProvider;

  private final d_2 activityTrackerProvider;

  private final d_2 savesV2RepositoryProvider;

  private final d_2 localDataStoreProvider;

  private final d_2 watchProgressRepositoryProvider;

  private final d_2 favoritesManagerProvider;

  private final d_2 channelWatchHistoryManagerProvider;

  public PlaybackSavesSyncCoordinator_Factory(
      d_2 cronetApiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider,
      d_2 activityTrackerProvider,
      d_2 savesV2RepositoryProvider,
      d_2 localDataStoreProvider,
      d_2 watchProgressRepositoryProvider,
      d_2 favoritesManagerProvider,
      d_2 channelWatchHistoryManagerProvider) {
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
    // history are handed to q3.b_2.a as the provider itself rather than a get() result. The other
    // five are fetched and cast now, and a mismatched type throws ClassCastException.
    return newInstance((CronetApiClient) cronetApiClientProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), q3.b_2.a(profileManagerProvider), (ActivityTracker) activityTrackerProvider.get(), (SavesV2Repository) savesV2RepositoryProvider.get(), (LocalStore) localDataStoreProvider.get(), q3.b_2.a(watchProgressRepositoryProvider), q3.b_2.a(favoritesManagerProvider), q3.b_2.a(channelWatchHistoryManagerProvider));
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static PlaybackSavesSyncCoordinator_Factory create(
      d_2 cronetApiClientProvider,
      d_2 credentialsManagerProvider,
      d_2 profileManagerProvider,
      d_2 activityTrackerProvider,
      d_2 savesV2RepositoryProvider,
      d_2 localDataStoreProvider,
      d_2 watchProgressRepositoryProvider,
      d_2 favoritesManagerProvider,
      d_2 channelWatchHistoryManagerProvider) {
    return new PlaybackSavesSyncCoordinator_Factory(cronetApiClientProvider, credentialsManagerProvider, profileManagerProvider, activityTrackerProvider, savesV2RepositoryProvider, localDataStoreProvider, watchProgressRepositoryProvider, favoritesManagerProvider, channelWatchHistoryManagerProvider);
  }

  /**
   * Builds the coordinator directly from dependencies that are already resolved, with no providers
   * involved.
   */
  public static PlaybackSavesSyncCoordinator newInstance(CronetApiClient cronetApiClient,
      CredentialsManager credentialsManager, i3.a_2 profileManager,
      ActivityTracker activityTracker, SavesV2Repository savesV2Repository,
      LocalStore localDataStore, i3.a_2 watchProgressRepository,
      i3.a_2 favoritesManager,
      i3.a_2 channelWatchHistoryManager) {
    return new PlaybackSavesSyncCoordinator(cronetApiClient, credentialsManager, profileManager, activityTracker, savesV2Repository, localDataStore, watchProgressRepository, favoritesManager, channelWatchHistoryManager);
  }
}
