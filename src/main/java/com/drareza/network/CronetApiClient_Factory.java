package com.drareza.network;

import app.playback.JsonCacheStore;

import com.drareza.data.repository.ActivityTracker;
import com.squareup.moshi.Moshi;

import q3.d_2;

/**
 * Builds a CronetApiClient. Every get() constructs a new client.
 */
public final class CronetApiClient_Factory implements d_2 {
  private final d_2 cronetManagerProvider;

  private final d_2 activityTrackerProvider;

  private final d_2 jsonCacheStoreProvider;

  private final d_2 moshiProvider;

  public CronetApiClient_Factory(d_2 cronetManagerProvider,
      d_2 activityTrackerProvider,
      d_2 jsonCacheStoreProvider, d_2 moshiProvider) {
    this.cronetManagerProvider = cronetManagerProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.jsonCacheStoreProvider = jsonCacheStoreProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CronetApiClient get() {
    // All four providers are called on each get(), so each client gets whatever they return at
    // that time. Every value is cast, and a mismatched type throws ClassCastException.
    return newInstance((CronetManager) cronetManagerProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (JsonCacheStore) jsonCacheStoreProvider.get(), (Moshi) moshiProvider.get());
  }

  public static CronetApiClient_Factory create(d_2 cronetManagerProvider,
      d_2 activityTrackerProvider,
      d_2 jsonCacheStoreProvider, d_2 moshiProvider) {
    return new CronetApiClient_Factory(cronetManagerProvider, activityTrackerProvider, jsonCacheStoreProvider, moshiProvider);
  }

  /**
   * Constructs the client directly from resolved dependencies.
   */
  public static CronetApiClient newInstance(CronetManager cronetManager,
      ActivityTracker activityTracker, JsonCacheStore jsonCacheStore, Moshi moshi) {
    return new CronetApiClient(cronetManager, activityTracker, jsonCacheStore, moshi);
  }
}
