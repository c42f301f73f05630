package com.drareza.data.repository;

import android.content.Context;

import com.drareza.data.api.DeviceApiService;
import com.squareup.moshi.Moshi;

import di.Provider3;

/**
 * Builds an AppMessagesManager from a context, the device API, credentials and a Moshi instance. A
 * new manager is constructed on every get().
 */
public final class AppMessagesManager_Factory implements Provider3<AppMessagesManager> {
  private final Provider3<Context> contextProvider;

  private final Provider3<DeviceApiService> deviceApiServiceProvider;

  private final Provider3<CredentialsManager> credentialsManagerProvider;

  private final Provider3<Moshi> moshiProvider;

  public AppMessagesManager_Factory(Provider3<Context> contextProvider,
      Provider3<DeviceApiService> deviceApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider, Provider3<Moshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.deviceApiServiceProvider = deviceApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public AppMessagesManager get() {
    // Providers are called left to right in parameter order. A failure in any one of them leaves
    // no manager built.
    return newInstance(contextProvider.get(), deviceApiServiceProvider.get(), credentialsManagerProvider.get(), moshiProvider.get());
  }

  public static AppMessagesManager_Factory create(Provider3<Context> contextProvider,
      Provider3<DeviceApiService> deviceApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider, Provider3<Moshi> moshiProvider) {
    return new AppMessagesManager_Factory(contextProvider, deviceApiServiceProvider, credentialsManagerProvider, moshiProvider);
  }

  public static AppMessagesManager newInstance(Context context, DeviceApiService deviceApiService,
      CredentialsManager credentialsManager, Moshi moshi) {
    return new AppMessagesManager(context, deviceApiService, credentialsManager, moshi);
  }
}
