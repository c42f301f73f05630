package com.drareza.data.repository

import app.remoteconfig.RemoteConfigHolder

/**
 * The play context ACS reports and crash contexts carry: the URL played, the template it came
 * from (resolved with the device's OSP tokens when it names any), its source key, and the OSP
 * bases and tokens in use. Blank values are left out.
 */
internal fun buildPlayFields(
    credentialsManager: CredentialsManager,
    playUrl: String?,
    playTemplate: String?,
    playSourceKey: String?
): Map<String, String> {
    val out = LinkedHashMap<String, String>()
    fun put(key: String, value: String?) {
        if (!value.isNullOrBlank()) out[key] = value
    }
    put("play_url", playUrl)
    put("play_template", playTemplate)
    val resolved = playTemplate?.takeIf { "{osp" in it }?.let { credentialsManager.resolvePlayUrl(it) } ?: playUrl
    put("play_url_resolved", resolved)
    put("play_source_key", playSourceKey)
    put("osp1_url", RemoteConfigHolder.osp1Url())
    put("osp2_url", RemoteConfigHolder.osp2Url())
    put("osp1_token", credentialsManager.getOsp1Token())
    put("osp2_token", credentialsManager.getOsp2Token())
    return out
}

/** [buildPlayFields] for the tracker's last attempted play. */
internal fun buildPlaySnapshot(
    credentialsManager: CredentialsManager,
    playUrl: String?,
    playTemplate: String?,
    playSourceKey: String?
): Map<String, String> = buildPlayFields(credentialsManager, playUrl, playTemplate, playSourceKey)
