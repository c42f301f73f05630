/*
 * Supplies AuthRepository objects to Dagger's component from seven providers: a Context, a
 * CredentialsManager, device, content and channel-settings API services, an AppMessagesManager and
 * a CoroutineScope. create stores the providers, and get resolves every one in constructor order
 * and forwards them to newInstance. Each get call builds a new repository, so this class itself
 * never shares one instance.
 */
package com.drareza.data.repository;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import com.drareza.data.api.ChannelSettingsApiService;
import com.drareza.data.api.ContentApiService;
import com.drareza.data.api.DeviceApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<DeviceApiService> deviceApiServiceProvider;

  private final Provider<ContentApiService> contentApiServiceProvider;

  private final Provider<AppMessagesManager> appMessagesManagerProvider;

  private final Provider<ChannelSettingsApiService> channelSettingsApiServiceProvider;

  /**
   * The CoroutineScope comes from the graph instead of being created per repository, so any work
   * started in it follows that injected scope's lifetime and cancellation.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  public AuthRepository_Factory(Provider<Context> contextProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceApiService> deviceApiServiceProvider,
      Provider<ContentApiService> contentApiServiceProvider,
      Provider<AppMessagesManager> appMessagesManagerProvider,
      Provider<ChannelSettingsApiService> channelSettingsApiServiceProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.contextProvider = contextProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.deviceApiServiceProvider = deviceApiServiceProvider;
    this.contentApiServiceProvider = contentApiServiceProvider;
    this.appMessagesManagerProvider = appMessagesManagerProvider;
    this.channelSettingsApiServiceProvider = channelSettingsApiServiceProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public AuthRepository get() {
    // The seven providers are queried left to right. A failure in the last one, the scope
    // provider, happens only after the six earlier dependencies have already been built.
    return newInstance(contextProvider.get(), credentialsManagerProvider.get(), deviceApiServiceProvider.get(), contentApiServiceProvider.get(), appMessagesManagerProvider.get(), channelSettingsApiServiceProvider.get(), applicationScopeProvider.get());
  }

  public static AuthRepository_Factory create(Provider<Context> contextProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceApiService> deviceApiServiceProvider,
      Provider<ContentApiService> contentApiServiceProvider,
      Provider<AppMessagesManager> appMessagesManagerProvider,
      Provider<ChannelSettingsApiService> channelSettingsApiServiceProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new AuthRepository_Factory(contextProvider, credentialsManagerProvider, deviceApiServiceProvider, contentApiServiceProvider, appMessagesManagerProvider, channelSettingsApiServiceProvider, applicationScopeProvider);
  }

  /**
   * Plain constructor call with the seven dependencies in the same order that get supplies them.
   */
  public static AuthRepository newInstance(Context context, CredentialsManager credentialsManager,
      DeviceApiService deviceApiService, ContentApiService contentApiService,
      AppMessagesManager appMessagesManager,
      ChannelSettingsApiService channelSettingsApiService, CoroutineScope applicationScope) {
    return new AuthRepository(context, credentialsManager, deviceApiService, contentApiService, appMessagesManager, channelSettingsApiService, applicationScope);
  }
}
