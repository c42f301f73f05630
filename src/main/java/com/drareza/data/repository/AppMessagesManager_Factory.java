/*
 * Builds AppMessagesManager objects for Dagger from providers of a Context, a DeviceApiService, a
 * CredentialsManager and a Moshi instance. create stores the four providers, and get resolves them
 * in constructor order and passes them to newInstance. Each call produces a new manager.
 */
package com.drareza.data.repository;

import android.content.Context;

import com.drareza.data.api.DeviceApiService;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppMessagesManager_Factory implements Factory<AppMessagesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceApiService> deviceApiServiceProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  /**
   * Moshi is injected rather than created here, so the manager receives whichever Moshi the graph
   * binds, together with its registered adapters.
   */
  private final Provider<Moshi> moshiProvider;

  public AppMessagesManager_Factory(Provider<Context> contextProvider,
      Provider<DeviceApiService> deviceApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider, Provider<Moshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.deviceApiServiceProvider = deviceApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public AppMessagesManager get() {
    return newInstance(contextProvider.get(), deviceApiServiceProvider.get(), credentialsManagerProvider.get(), moshiProvider.get());
  }

  public static AppMessagesManager_Factory create(Provider<Context> contextProvider,
      Provider<DeviceApiService> deviceApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider, Provider<Moshi> moshiProvider) {
    return new AppMessagesManager_Factory(contextProvider, deviceApiServiceProvider, credentialsManagerProvider, moshiProvider);
  }

  /**
   * Builds directly from supplied dependencies; get delegates here.
   */
  public static AppMessagesManager newInstance(Context context, DeviceApiService deviceApiService,
      CredentialsManager credentialsManager, Moshi moshi) {
    return new AppMessagesManager(context, deviceApiService, credentialsManager, moshi);
  }
}
