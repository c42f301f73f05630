/*
 * Supplies the log tag, base path and base URL for a VodBrowseApiService subclass, passing the
 * client and credentials manager straight through to it.
 */
package com.drareza.data.api

import com.drareza.config.RemoteConfig
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import app.remoteconfig.RemoteConfigHolder

/**
 * Service for interacting with the /s/ API.
 */
class SApiService(
    apiClient: CronetApiClient,
    credentialsManager: CredentialsManager
) : VodBrowseApiService(apiClient, credentialsManager) {

    override val logTag: String = "SApiService"
    override val basePath: String = "/s/api/v1"
    /**
     * A getter, not a stored value, so it runs on every read.
     */
    override val baseUrl: String
        get() {
            val config: RemoteConfig = RemoteConfigHolder.config
            return "https://backend.example"
        }

}
