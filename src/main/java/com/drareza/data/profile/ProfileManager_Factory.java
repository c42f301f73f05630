/*
 * Supplies ProfileManager objects to Dagger's generated component from five providers. The
 * component builds the factory through create, then calls get whenever a ProfileManager is needed.
 * get draws one value from each provider and hands them to newInstance, which runs the
 * constructor. Nothing is cached here, so each get call builds a new ProfileManager.
 */
package com.drareza.data.profile;

import app.watched.WatchedManager;

import favorites.ChannelWatchHistory;
import favorites.FavoritesManager;

import android.content.Context;

import com.drareza.data.repository.WatchProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileManager_Factory implements Factory<ProfileManager> {
  /**
   * Providers are stored instead of values, so every dependency is fetched again on each get call
   * rather than once when the factory is made.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FavoritesManager> favoritesManagerProvider;

  private final Provider<WatchProgressRepository> watchProgressRepositoryProvider;

  private final Provider<WatchedManager> watchedManagerProvider;

  private final Provider<ChannelWatchHistory> channelWatchHistoryManagerProvider;

  public ProfileManager_Factory(Provider<Context> contextProvider,
      Provider<FavoritesManager> favoritesManagerProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedManager> watchedManagerProvider,
      Provider<ChannelWatchHistory> channelWatchHistoryManagerProvider) {
    this.contextProvider = contextProvider;
    this.favoritesManagerProvider = favoritesManagerProvider;
    this.watchProgressRepositoryProvider = watchProgressRepositoryProvider;
    this.watchedManagerProvider = watchedManagerProvider;
    this.channelWatchHistoryManagerProvider = channelWatchHistoryManagerProvider;
  }

  @Override
  public ProfileManager get() {
    // Java evaluates these arguments left to right, so the Context provider is asked first and the
    // channel history provider last. If one provider throws, the providers after it are never
    // called.
    return newInstance(contextProvider.get(), favoritesManagerProvider.get(), watchProgressRepositoryProvider.get(), watchedManagerProvider.get(), channelWatchHistoryManagerProvider.get());
  }

  public static ProfileManager_Factory create(Provider<Context> contextProvider,
      Provider<FavoritesManager> favoritesManagerProvider,
      Provider<WatchProgressRepository> watchProgressRepositoryProvider,
      Provider<WatchedManager> watchedManagerProvider,
      Provider<ChannelWatchHistory> channelWatchHistoryManagerProvider) {
    return new ProfileManager_Factory(contextProvider, favoritesManagerProvider, watchProgressRepositoryProvider, watchedManagerProvider, channelWatchHistoryManagerProvider);
  }

  /**
   * Lets code that already holds all five dependencies build a ProfileManager without providers.
   */
  public static ProfileManager newInstance(Context context, FavoritesManager favoritesManager,
      WatchProgressRepository watchProgressRepository, WatchedManager watchedManager,
      ChannelWatchHistory channelWatchHistoryManager) {
    return new ProfileManager(context, favoritesManager, watchProgressRepository, watchedManager, channelWatchHistoryManager);
  }
}
