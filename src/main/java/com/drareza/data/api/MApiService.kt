package com.drareza.data.api

import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient

/**
 * API service under `/m/api/v1`.
 */
class MApiService(
    apiClient: CronetApiClient,
    credentialsManager: CredentialsManager
) : VodBrowseApiService(apiClient, credentialsManager) {

    override val baseUrl: String get() {
        // The remote config is read, but the base URL itself is fixed.
        RemoteConfigHolder.config
        return "https://api.content.example"
    }

    /**
     * Fixed path prefix with a leading slash and no trailing slash; the host comes from
     * getBaseUrl.
     */
    override val basePath: String = "/m/api/v1"

    override val logTag: String = "MApiService"
}
