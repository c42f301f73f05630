/*
 * Supplies DeviceApiService to a Dagger graph from three providers. create() only wraps them.
 * get() queries each one, casts the results to CronetApiClient, ActivityTracker and
 * CredentialsManager, and calls newInstance, which constructs a new service every time.
 */
package com.drareza.data.api;

import com.drareza.data.repository.ActivityTracker;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceApiService_Factory implements Factory {
  private final Provider apiClientProvider;

  private final Provider activityTrackerProvider;

  private final Provider credentialsManagerProvider;

  /**
   * Unlike most factories in this package, the tracker comes second and credentials third. All
   * three are Provider, so passing them in the order used elsewhere compiles and then fails at the
   * casts in get().
   */
  public DeviceApiService_Factory(Provider apiClientProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public DeviceApiService get() {
    return newInstance((CronetApiClient) apiClientProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static DeviceApiService_Factory create(Provider apiClientProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider) {
    return new DeviceApiService_Factory(apiClientProvider, activityTrackerProvider, credentialsManagerProvider);
  }

  public static DeviceApiService newInstance(CronetApiClient apiClient,
      ActivityTracker activityTracker, CredentialsManager credentialsManager) {
    return new DeviceApiService(apiClient, activityTracker, credentialsManager);
  }
}
