package com.drareza.data.repository;

import com.drareza.crash.StreamErrorReporter;
import com.drareza.data.api.AcsApiService;

import di.Provider3;

/**
 * Builds an AcsHeartbeatManager. The command handler comes from its own provider, so whether it is
 * shared with other users depends on how that provider is bound, not on this factory.
 */
public final class AcsHeartbeatManager_Factory implements Provider3<AcsHeartbeatManager> {
  private final Provider3<AcsApiService> acsApiServiceProvider;

  private final Provider3<CredentialsManager> credentialsManagerProvider;

  private final Provider3<DeviceInfoCollector> deviceInfoCollectorProvider;

  private final Provider3<PlaybackStateCollector> playbackStateCollectorProvider;

  private final Provider3<AcsCommandHandler> commandHandlerProvider;

  private final Provider3<StreamErrorReporter> streamErrorReporterProvider;

  public AcsHeartbeatManager_Factory(Provider3<AcsApiService> acsApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<DeviceInfoCollector> deviceInfoCollectorProvider,
      Provider3<PlaybackStateCollector> playbackStateCollectorProvider,
      Provider3<AcsCommandHandler> commandHandlerProvider,
      Provider3<StreamErrorReporter> streamErrorReporterProvider) {
    this.acsApiServiceProvider = acsApiServiceProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.deviceInfoCollectorProvider = deviceInfoCollectorProvider;
    this.playbackStateCollectorProvider = playbackStateCollectorProvider;
    this.commandHandlerProvider = commandHandlerProvider;
    this.streamErrorReporterProvider = streamErrorReporterProvider;
  }

  @Override
  public AcsHeartbeatManager get() {
    // All six providers are called on every get(), including the command handler provider, which
    // may build a new AcsCommandHandler each time.
    return newInstance(acsApiServiceProvider.get(), credentialsManagerProvider.get(), deviceInfoCollectorProvider.get(), playbackStateCollectorProvider.get(), commandHandlerProvider.get(), streamErrorReporterProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get() runs.
   */
  public static AcsHeartbeatManager_Factory create(
      Provider3<AcsApiService> acsApiServiceProvider,
      Provider3<CredentialsManager> credentialsManagerProvider,
      Provider3<DeviceInfoCollector> deviceInfoCollectorProvider,
      Provider3<PlaybackStateCollector> playbackStateCollectorProvider,
      Provider3<AcsCommandHandler> commandHandlerProvider,
      Provider3<StreamErrorReporter> streamErrorReporterProvider) {
    return new AcsHeartbeatManager_Factory(acsApiServiceProvider, credentialsManagerProvider, deviceInfoCollectorProvider, playbackStateCollectorProvider, commandHandlerProvider, streamErrorReporterProvider);
  }

  public static AcsHeartbeatManager newInstance(AcsApiService acsApiService,
      CredentialsManager credentialsManager, DeviceInfoCollector deviceInfoCollector,
      PlaybackStateCollector playbackStateCollector, AcsCommandHandler commandHandler,
      StreamErrorReporter streamErrorReporter) {
    return new AcsHeartbeatManager(acsApiService, credentialsManager, deviceInfoCollector, playbackStateCollector, commandHandler, streamErrorReporter);
  }
}
