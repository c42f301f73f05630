/*
 * Dagger factory for CrashReportManager that stores seven providers. Each get call pulls one value
 * from every provider and passes them, in constructor order, to newInstance, which builds a new
 * manager. Nothing is cached here, so two get calls produce two separate managers. The public
 * constructor and create build the same factory.
 */
package com.drareza.crash;

import android.content.Context;

/**
 * Factory that builds CrashReportManager instances from its providers.
 */
public final class CrashReportManager_Factory implements dagger.internal.Factory<CrashReportManager> {
	/**
	 * Providers are held without a type, so their values are checked only by the casts in get.
	 */
	private final dagger.internal.Provider contextProvider;
	private final dagger.internal.Provider acsApiServiceProvider;
	private final dagger.internal.Provider credentialsManagerProvider;
	private final dagger.internal.Provider deviceInfoCollectorProvider;
	private final dagger.internal.Provider activityTrackerProvider;
	private final dagger.internal.Provider apiClientProvider;
	private final dagger.internal.Provider deviceDebugSnapshotReporterProvider;

	/**
	 * Arguments must come in the same order as newInstance's parameters; each is stored as given,
	 * and no provider is read until get.
	 */
	public CrashReportManager_Factory(dagger.internal.Provider context, dagger.internal.Provider acsApiService, dagger.internal.Provider credentialsManager,
			dagger.internal.Provider deviceInfoCollector, dagger.internal.Provider activityTracker, dagger.internal.Provider apiClient, dagger.internal.Provider deviceDebugSnapshotReporter) {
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
	public static CrashReportManager_Factory create(dagger.internal.Provider context, dagger.internal.Provider acsApiService, dagger.internal.Provider credentialsManager,
			dagger.internal.Provider deviceInfoCollector, dagger.internal.Provider activityTracker, dagger.internal.Provider apiClient, dagger.internal.Provider deviceDebugSnapshotReporter) {
		// Passes the providers through in the same order, with no validation or null check.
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
		// Takes dependencies that are already resolved, so a manager can be built without
		// providers; each one goes unchanged to the CrashReportManager constructor.
		return new CrashReportManager(context, acsApiService, credentialsManager,
				deviceInfoCollector, activityTracker, apiClient, deviceDebugSnapshotReporter);
	}

	@Override
	public CrashReportManager get() {
		// Each provider is queried once per call, in field order, and a provider that returns the
		// wrong type throws ClassCastException before any manager is built.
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
