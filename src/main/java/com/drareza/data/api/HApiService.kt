package com.drareza.data.api

import com.drareza.config.RemoteConfig
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import app.remoteconfig.RemoteConfigHolder

/**
 * Logical client for `/h` content API — same wire format as [VodBrowseApiService],
 * different base path and logging tag.
 */
class HApiService(
    apiClient: CronetApiClient,
    credentialsManager: CredentialsManager,
) : VodBrowseApiService(apiClient, credentialsManager) {
    /**
     * This prefix and the log tag are the only members overridden besides baseUrl.
     */
    override val basePath: String get() = "/h/api/v1"
    override val baseUrl: String
        get() {
            // The remote config is read, but the base URL is fixed.
            val config: RemoteConfig = RemoteConfigHolder.config
            return "https://backend.example"
        }
    /**
     * Separates this client's log lines from those of other VodBrowseApiService clients.
     */
    override val logTag: String get() = "HApiService"
}
