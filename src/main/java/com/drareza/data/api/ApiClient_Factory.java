/*
 * Supplies ApiClient to a Dagger graph from four providers kept in fields, and create() only wraps
 * them, so no provider is queried until get(). get() asks each provider once, in field order,
 * casts the results to CronetManager, CronetApiClient, ActivityTracker and CredentialsManager, and
 * passes them to newInstance, which calls the ApiClient constructor.
 */
package com.drareza.data.api;

import com.drareza.data.repository.ActivityTracker;
import com.drareza.data.repository.CredentialsManager;
import com.drareza.network.CronetApiClient;
import com.drareza.network.CronetManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds ApiClient from four Provider sources, one per constructor argument.
 */
public final class ApiClient_Factory implements Factory {
  private final Provider cronetManagerProvider;

  private final Provider cronetApiClientProvider;

  private final Provider activityTrackerProvider;

  private final Provider credentialsManagerProvider;

  /**
   * All four parameters share the type Provider, so swapping two still compiles. The mistake only shows
   * up as a ClassCastException when get() runs.
   */
  public ApiClient_Factory(Provider cronetManagerProvider,
      Provider cronetApiClientProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider) {
    this.cronetManagerProvider = cronetManagerProvider;
    this.cronetApiClientProvider = cronetApiClientProvider;
    this.activityTrackerProvider = activityTrackerProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public ApiClient get() {
    // Providers are read left to right, so if one throws, the ones after it are never queried. A
    // cast failure likewise stops the call before ApiClient is built.
    return newInstance((CronetManager) cronetManagerProvider.get(), (CronetApiClient) cronetApiClientProvider.get(), (ActivityTracker) activityTrackerProvider.get(), (CredentialsManager) credentialsManagerProvider.get());
  }

  public static ApiClient_Factory create(Provider cronetManagerProvider,
      Provider cronetApiClientProvider,
      Provider activityTrackerProvider,
      Provider credentialsManagerProvider) {
    return new ApiClient_Factory(cronetManagerProvider, cronetApiClientProvider, activityTrackerProvider, credentialsManagerProvider);
  }

  /**
   * Adds no checks or caching beyond the constructor call, so the arguments reach ApiClient
   * exactly as passed.
   */
  public static ApiClient newInstance(CronetManager cronetManager, CronetApiClient cronetApiClient,
      ActivityTracker activityTracker, CredentialsManager credentialsManager) {
    return new ApiClient(cronetManager, cronetApiClient, activityTracker, credentialsManager);
  }
}
