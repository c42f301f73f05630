/*
 * Dagger factory for CronetApiClient, typed as Factory<CronetApiClient> unlike the raw factories
 * in the repository package. It keeps four providers, a CronetManager, an ActivityTracker, a
 * JsonCacheStore and a Moshi instance. Each get() resolves all four eagerly and passes them to
 * newInstance(), which constructs a new client.
 */
package com.drareza.network;

import app.playback.JsonCacheStore;

import com.drareza.data.repository.ActivityTracker;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CronetApiClient_Factory implements Factory<CronetApiClient> {
  private final Provider cronetManagerProvider;

  private final Provider activityTrackerProvider;

  private final Provider jsonCacheStoreProvider;

  private final Provider moshiProvider;

  public CronetApiClient_Factory(Provider cronetManagerProvider,
      Provider activityTrackerProvider,
      Provider jsonCacheStoreProvider, Provider moshiProvider) {
    this.cronetManagerProvider = cronetManagerProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CronetApiClient get() {
    // Providers are resolved in constructor order: manager, tracker, cache, then Moshi. A provider
    // returning the wrong type throws ClassCastException before the client is built.
    return newInstance((CronetManager) cronetManagerProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (JsonCacheStore) jsonCacheStoreProvider.get(), (Moshi) moshiProvider.get());
  }

  public static CronetApiClient_Factory create(Provider cronetManagerProvider,
      Provider activityTrackerProvider,
      Provider jsonCacheStoreProvider, Provider moshiProvider) {
    return new CronetApiClient_Factory(cronetManagerProvider, activityTrackerProvider, jsonCacheStoreProvider, moshiProvider);
  }

  public static CronetApiClient newInstance(CronetManager cronetManager,
      ActivityTracker activityTracker, JsonCacheStore jsonCacheStore, Moshi moshi) {
    return new CronetApiClient(cronetManager, activityTracker, jsonCacheStore, moshi);
  }
}
