package com.drareza.data.repository;

import android.content.Context;

import q3.d_2;

/**
 * Builds a PlaybackStateCollector. Every get() returns a fresh instance.
 */
public final class PlaybackStateCollector_Factory implements d_2 {
  private final d_2 deviceInfoCollectorProvider;

  private final d_2 activityTrackerProvider;

  private final d_2 credentialsManagerProvider;

  private final d_2 contextProvider;

  public PlaybackStateCollector_Factory(d_2 deviceInfoCollectorProvider,
      d_2 activityTrackerProvider,
      d_2 credentialsManagerProvider,
      d_2 contextProvider) {
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackStateCollector get() {
    // All four providers are called on each get(), in constructor order. A provider that returns
    // the wrong type fails the cast with ClassCastException.
    return newInstance((DeviceInfoCollector) deviceInfoCollectorProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (CredentialsManager) credentialsManagerProvider.get(), (Context) contextProvider.get());
  }

  public static PlaybackStateCollector_Factory create(
      d_2 deviceInfoCollectorProvider,
      d_2 activityTrackerProvider,
      d_2 credentialsManagerProvider,
      d_2 contextProvider) {
    return new PlaybackStateCollector_Factory(deviceInfoCollectorProvider, activityTrackerProvider, credentialsManagerProvider, contextProvider);
  }

  /**
   * Constructs the collector from resolved dependencies without going through providers.
   */
  public static PlaybackStateCollector newInstance(DeviceInfoCollector deviceInfoCollector,
      ActivityTracker activityTracker, CredentialsManager credentialsManager, Context context) {
    return new PlaybackStateCollector(deviceInfoCollector, activityTracker, credentialsManager, context);
  }
}
