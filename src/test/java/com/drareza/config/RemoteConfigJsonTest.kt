package com.drareza.config

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The remote config JSON (remote-config.json / bundled app_urls.json) the app reads its hosts from. */
class RemoteConfigJsonTest {
    private val adapter = Moshi.Builder().build().adapter(RemoteConfig::class.java)

    @Test
    fun partialConfigKeepsDefaultsForWhatItOmits() {
        val config = adapter.fromJson(
            """
            {"login_api": {"backend": "https://backend.example",
                           "device_status": "https://backend.example/bp_login_api/v9/device/status/"},
             "content_api": {"base": "https://api.content.example"},
             "live_play": {"allow_ts": true},
             "future_section": {"x": 1}}
            """.trimIndent()
        )!!
        assertEquals("https://backend.example/bp_login_api/v9/device/status/", config.loginApi.deviceStatus)
        assertEquals("", config.loginApi.messageReceipt)
        assertEquals("https://api.content.example", config.contentApi.base)
        assertEquals("osp2", config.livePlay.preferOsp)
        assertEquals(true, config.livePlay.allowTs)
        assertEquals(OspBaseUrlConfig(), config.ospBaseUrl)
        assertEquals(config, adapter.fromJson(adapter.toJson(config)))
    }

    @Test
    fun nullForAConfiguredHostIsRejected() {
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"login_api": {"backend": null}}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"osp_base_url": null}""") }
    }
}
