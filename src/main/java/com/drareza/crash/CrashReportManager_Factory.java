package com.drareza.crash;

import android.content.Context;

/**
 * Factory that builds CrashReportManager instances from its providers.
 */
public final class CrashReportManager_Factory implements q3.d_2 {
	/**
	 * Each provider is queried anew on every get(); nothing is cached here.
	 */
	private final q3.d_2 contextProvider;
	private final q3.d_2 acsApiServiceProvider;
	private final q3.d_2 credentialsManagerProvider;
	private final q3.d_2 deviceInfoCollectorProvider;
	private final q3.d_2 activityTrackerProvider;
	private final q3.d_2 apiClientProvider;
	private final q3.d_2 deviceDebugSnapshotReporterProvider;

	/**
	 * Parameters are positional and all share one type, so swapping two still compiles but wires
	 * the wrong dependencies.
	 */
	public CrashReportManager_Factory(q3.d_2 context, q3.d_2 acsApiService, q3.d_2 credentialsManager,
			q3.d_2 deviceInfoCollector, q3.d_2 activityTracker, q3.d_2 apiClient, q3.d_2 deviceDebugSnapshotReporter) {
		this.contextProvider = context;
		this.acsApiServiceProvider = acsApiService;
		this.credentialsManagerProvider = credentialsManager;
		this.deviceInfoCollectorProvider = deviceInfoCollector;
		this.activityTrackerProvider = activityTracker;
		this.apiClientProvider = apiClient;
		this.deviceDebugSnapshotReporterProvider = deviceDebugSnapshotReporter;
	}

	/**
	 * Creates a factory for CrashReportManager
	 */
	public static CrashReportManager_Factory create(q3.d_2 context, q3.d_2 acsApiService, q3.d_2 credentialsManager,
			q3.d_2 deviceInfoCollector, q3.d_2 activityTracker, q3.d_2 apiClient, q3.d_2 deviceDebugSnapshotReporter) {
		// Same as the constructor; providers are stored but not yet queried.
		return new CrashReportManager_Factory(context, acsApiService, credentialsManager,
				deviceInfoCollector, activityTracker, apiClient, deviceDebugSnapshotReporter);
	}

	/**
	 * Creates a new CrashReportManager instance
	 */
	public static CrashReportManager newInstance(Context context, com.drareza.data.api.AcsApiService acsApiService,
			com.drareza.data.repository.CredentialsManager credentialsManager,
			com.drareza.data.repository.DeviceInfoCollector deviceInfoCollector,
			com.drareza.data.repository.ActivityTracker activityTracker,
			com.drareza.network.CronetApiClient apiClient,
			app.crash.DeviceDebugSnapshotUploader deviceDebugSnapshotReporter) {
		// Bypasses the providers, for callers that already hold every dependency.
		return new CrashReportManager(context, acsApiService, credentialsManager,
				deviceInfoCollector, activityTracker, apiClient, deviceDebugSnapshotReporter);
	}

	@Override
	public CrashReportManager get() {
		// Every call builds a new CrashReportManager. A provider yielding the wrong type fails at
		// its cast with ClassCastException.
		return newInstance(
				(Context) contextProvider.get(),
				(com.drareza.data.api.AcsApiService) acsApiServiceProvider.get(),
				(com.drareza.data.repository.CredentialsManager) credentialsManagerProvider.get(),
				(com.drareza.data.repository.DeviceInfoCollector) deviceInfoCollectorProvider.get(),
				(com.drareza.data.repository.ActivityTracker) activityTrackerProvider.get(),
				(com.drareza.network.CronetApiClient) apiClientProvider.get(),
				(app.crash.DeviceDebugSnapshotUploader) deviceDebugSnapshotReporterProvider.get());
	}
}
