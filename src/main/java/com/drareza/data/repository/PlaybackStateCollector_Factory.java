/*
 * Dagger factory for PlaybackStateCollector. The four providers stored by create() are each
 * resolved on every get() call and passed in constructor order to newInstance(), which returns a
 * new collector. None is wrapped in a Lazy, so all four dependencies exist before the collector is
 * built.
 */
package com.drareza.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaybackStateCollector_Factory implements Factory {
  private final Provider deviceInfoCollectorProvider;

  private final Provider activityTrackerProvider;

  private final Provider credentialsManagerProvider;

  private final Provider contextProvider;

  public PlaybackStateCollector_Factory(Provider deviceInfoCollectorProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider,
      Provider contextProvider) {
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackStateCollector get() {
    // Every provider result is cast here; a provider supplying the wrong type throws
    // ClassCastException before the collector is constructed.
    return newInstance((DeviceInfoCollector) deviceInfoCollectorProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (Context) contextProvider.get());
  }

  public static PlaybackStateCollector_Factory create(
      Provider deviceInfoCollectorProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider,
      Provider contextProvider) {
    return new PlaybackStateCollector_Factory(deviceInfoCollectorProvider, activityTrackerProvider, credentialsManagerProvider, contextProvider);
  }

  /**
   * Plain constructor call for use with values that are already resolved; it adds no checks of its
   * own.
   */
  public static PlaybackStateCollector newInstance(DeviceInfoCollector deviceInfoCollector,
      ActivityTracker activityTracker, CredentialsManager credentialsManager, Context context) {
    return new PlaybackStateCollector(deviceInfoCollector, activityTracker, credentialsManager, context);
  }
}
