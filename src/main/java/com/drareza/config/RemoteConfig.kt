/*
 * Holds the remote settings as one field per JSON key, mapped through the @Json names. Every field
 * has a default, so RemoteConfigJsonAdapter can build an instance when any key is absent.
 */
package com.drareza.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * These defaults are what the adapter's default-argument constructor path fills in for keys
 * missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class RemoteConfig(
    @Json(name = "TC") val tc: String = "",
    @Json(name = "login_api") val loginApi: LoginApiConfig = LoginApiConfig(),
    @Json(name = "content_api") val contentApi: ContentApiConfig = ContentApiConfig(),
    @Json(name = "profiles_api") val profilesApi: ProfilesApiConfig = ProfilesApiConfig(),
    @Json(name = "saves_api") val savesApi: SavesApiConfig = SavesApiConfig(),
    @Json(name = "live_channels") val liveChannels: LiveChannelsConfig = LiveChannelsConfig(),
    @Json(name = "osp_base") val ospBase: OspBaseConfig = OspBaseConfig(),
    @Json(name = "osp_base_url") val ospBaseUrl: OspBaseUrlConfig = OspBaseUrlConfig(),
    @Json(name = "cdn") val cdn: CdnConfig = CdnConfig(),
    @Json(name = "updates") val updates: UpdatesConfig = UpdatesConfig(),
    @Json(name = "web") val web: WebConfig = WebConfig(),
    @Json(name = "live_play") val livePlay: LivePlayConfig = LivePlayConfig()
)
