/*
 * Builds AcsCommandHandler objects for Dagger from providers of a Context, an AcsApiService, a
 * CredentialsManager and a DeviceInfoCollector. create stores the providers, and get resolves each
 * one in constructor order and passes them to newInstance. Every get call yields a new handler.
 */
package com.drareza.data.repository;

import android.content.Context;

import com.drareza.data.api.AcsApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AcsCommandHandler_Factory implements Factory<AcsCommandHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<AcsApiService> acsApiServiceProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<DeviceInfoCollector> deviceInfoCollectorProvider;

  public AcsCommandHandler_Factory(Provider<Context> contextProvider,
      Provider<AcsApiService> acsApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceInfoCollector> deviceInfoCollectorProvider) {
    this.contextProvider = contextProvider;
    this.acsApiServiceProvider = acsApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
  }

  @Override
  public AcsCommandHandler get() {
    // Each provider is resolved at call time, so a handler built later may receive a different
    // dependency object if that provider does not return a shared one.
    return newInstance(contextProvider.get(), acsApiServiceProvider.get(), credentialsManagerProvider.get(), deviceInfoCollectorProvider.get());
  }

  public static AcsCommandHandler_Factory create(Provider<Context> contextProvider,
      Provider<AcsApiService> acsApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceInfoCollector> deviceInfoCollectorProvider) {
    return new AcsCommandHandler_Factory(contextProvider, acsApiServiceProvider, credentialsManagerProvider, deviceInfoCollectorProvider);
  }

  /**
   * Usable without providers when all four dependencies are already at hand; get goes through
   * here.
   */
  public static AcsCommandHandler newInstance(Context context, AcsApiService acsApiService,
      CredentialsManager credentialsManager, DeviceInfoCollector deviceInfoCollector) {
    return new AcsCommandHandler(context, acsApiService, credentialsManager, deviceInfoCollector);
  }
}
