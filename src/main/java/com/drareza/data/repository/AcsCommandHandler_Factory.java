package com.drareza.data.repository;

import android.content.Context;

import com.drareza.data.api.AcsApiService;

import di.Provider3;

/**
 * Builds an AcsCommandHandler. Each get() constructs a fresh handler from whatever the four
 * providers return at that moment.
 */
public final class AcsCommandHandler_Factory implements Provider3<AcsCommandHandler> {
  private final Provider3<Context> contextProvider;

  private final Provider3<AcsApiService> acsApiServiceProvider;

  private final Provider3<CredentialsManager> credentialsManagerProvider;

  private final Provider3<DeviceInfoCollector> deviceInfoCollectorProvider;

  public AcsCommandHandler_Factory(Provider3<Context> contextProvider,
      Provider3<AcsApiService> acsApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<DeviceInfoCollector> deviceInfoCollectorProvider) {
    this.contextProvider = contextProvider;
    this.acsApiServiceProvider = acsApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
  }

  @Override
  public AcsCommandHandler get() {
    // Argument order must match the newInstance parameters: context, API service, credentials,
    // device info.
    return newInstance(contextProvider.get(), acsApiServiceProvider.get(), credentialsManagerProvider.get(), deviceInfoCollectorProvider.get());
  }

  public static AcsCommandHandler_Factory create(Provider3<Context> contextProvider,
      Provider3<AcsApiService> acsApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<DeviceInfoCollector> deviceInfoCollectorProvider) {
    return new AcsCommandHandler_Factory(contextProvider, acsApiServiceProvider, credentialsManagerProvider, deviceInfoCollectorProvider);
  }

  /**
   * Static entry point for callers that already hold the dependencies and want no providers
   * involved.
   */
  public static AcsCommandHandler newInstance(Context context, AcsApiService acsApiService,
      CredentialsManager credentialsManager, DeviceInfoCollector deviceInfoCollector) {
    return new AcsCommandHandler(context, acsApiService, credentialsManager, deviceInfoCollector);
  }
}
