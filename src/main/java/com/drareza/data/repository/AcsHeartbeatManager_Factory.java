/*
 * Constructs AcsHeartbeatManager objects for Dagger's component from six providers: the ACS API
 * service, credentials, device info, playback state, a command handler and a stream error
 * reporter. create only records the providers. get resolves all six in constructor order and hands
 * them to newInstance. Every get call produces a new heartbeat manager, and no dependency is
 * cached between calls.
 */
package com.drareza.data.repository;

import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.api.AcsApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AcsHeartbeatManager_Factory implements Factory<AcsHeartbeatManager> {
  private final Provider<AcsApiService> acsApiServiceProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<DeviceInfoCollector> deviceInfoCollectorProvider;

  private final Provider<PlaybackStateCollector> playbackStateCollectorProvider;

  /**
   * This is a plain Provider, not a Lazy, so the command handler is fully built before the
   * heartbeat manager's constructor runs.
   */
  private final Provider<AcsCommandHandler> commandHandlerProvider;

  private final Provider<StreamErrorReporter> streamErrorReporterProvider;

  public AcsHeartbeatManager_Factory(Provider<AcsApiService> acsApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceInfoCollector> deviceInfoCollectorProvider,
      Provider<PlaybackStateCollector> playbackStateCollectorProvider,
      Provider<AcsCommandHandler> commandHandlerProvider,
      Provider<StreamErrorReporter> streamErrorReporterProvider) {
    this.acsApiServiceProvider = acsApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
    this.playbackStateCollectorProvider = playbackStateCollectorProvider;
    this.commandHandlerProvider = commandHandlerProvider;
    this.streamErrorReporterProvider = streamErrorReporterProvider;
  }

  @Override
  public AcsHeartbeatManager get() {
    // All six providers are called eagerly, in constructor order, before newInstance runs. An
    // exception from any provider aborts the build and skips the providers that come after it.
    return newInstance(acsApiServiceProvider.get(), credentialsManagerProvider.get(), deviceInfoCollectorProvider.get(), playbackStateCollectorProvider.get(), commandHandlerProvider.get(), streamErrorReporterProvider.get());
  }

  public static AcsHeartbeatManager_Factory create(
      Provider<AcsApiService> acsApiServiceProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<DeviceInfoCollector> deviceInfoCollectorProvider,
      Provider<PlaybackStateCollector> playbackStateCollectorProvider,
      Provider<AcsCommandHandler> commandHandlerProvider,
      Provider<StreamErrorReporter> streamErrorReporterProvider) {
    return new AcsHeartbeatManager_Factory(acsApiServiceProvider, credentialsManagerProvider, deviceInfoCollectorProvider, playbackStateCollectorProvider, commandHandlerProvider, streamErrorReporterProvider);
  }

  /**
   * Builds a heartbeat manager straight from ready-made dependencies, with the same argument order
   * that get supplies.
   */
  public static AcsHeartbeatManager newInstance(AcsApiService acsApiService,
      CredentialsManager credentialsManager, DeviceInfoCollector deviceInfoCollector,
      PlaybackStateCollector playbackStateCollector, AcsCommandHandler commandHandler,
      StreamErrorReporter streamErrorReporter) {
    return new AcsHeartbeatManager(acsApiService, credentialsManager, deviceInfoCollector, playbackStateCollector, commandHandler, streamErrorReporter);
  }
}
