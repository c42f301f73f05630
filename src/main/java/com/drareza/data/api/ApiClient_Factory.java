package com.drareza.data.api;

import com.drareza.data.repository.ActivityTracker;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;
import com.drareza.network.CronetManager;

import q3.d_2;

/**
 * Builds ApiClient from four d_2 sources, one per constructor argument.
 */
public final class ApiClient_Factory implements d_2 {
  private final d_2 cronetManagerProvider;

  private final d_2 cronetApiClientProvider;

  private final d_2 activityTrackerProvider;

  private final d_2 credentialsManagerProvider;

  /**
   * All four parameters share the type d_2, so swapping two still compiles. The mistake only shows
   * up as a ClassCastException when get() runs.
   */
  public ApiClient_Factory(d_2 cronetManagerProvider,
      d_2 cronetApiClientProvider,
      d_2 activityTrackerProvider,
      d_2 credentialsManagerProvider) {
    this.cronetManagerProvider = cronetManagerProvider;
    this.cronetApiClientProvider = cronetApiClientProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  /**
   * The sources are read in argument order, and each call constructs a new ApiClient.
   */
  @Override
  public ApiClient get() {
    return newInstance((CronetManager) cronetManagerProvider.get(), (CronetApiClient) cronetApiClientProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ApiClient_Factory create(d_2 cronetManagerProvider,
      d_2 cronetApiClientProvider,
      d_2 activityTrackerProvider,
      d_2 credentialsManagerProvider) {
    return new ApiClient_Factory(cronetManagerProvider, cronetApiClientProvider, activityTrackerProvider, credentialsManagerProvider);
  }

  public static ApiClient newInstance(CronetManager cronetManager, CronetApiClient cronetApiClient,
      ActivityTracker activityTracker, CredentialsManager credentialsManager) {
    return new ApiClient(cronetManager, cronetApiClient, activityTracker, credentialsManager);
  }
}
