package com.drareza.data.model

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

/** The ACS heartbeat body the app posts, and the remote commands it reads back. */
class AcsHeartbeatJsonTest {
    private val moshi = Moshi.Builder().add(StrictJsonBooleanAdapter).build()

    @Test
    fun heartbeatRequestIsWrittenUnderItsJsonNames() {
        val json = moshi.adapter(AcsHeartbeatRequest::class.java)
            .toJson(AcsHeartbeatRequest(appVersion = "1.0.280", lastError = "timeout"))
        assertEquals("""{"app_version":"1.0.280","last_error":"timeout"}""", json)
        val withNulls = moshi.adapter(AcsHeartbeatRequest::class.java).serializeNulls()
            .toJson(AcsHeartbeatRequest(appVersion = "1.0.280"))
        assertEquals(
            """{"app_version":"1.0.280","app_codeword":null,"device_status":null,"playback_state":null,""" +
                """"last_config_version":null,"last_error":null,"command_results":null}""",
            withNulls,
        )
    }

    @Test
    fun heartbeatAnswerCarriesOnlyTheCommandsSent() {
        val adapter = moshi.adapter(AcsHeartbeatResponse::class.java)
        val quiet = adapter.fromJson("""{"server_time": 1700000000}""")!!
        assertEquals(AcsHeartbeatResponse(serverTime = 1_700_000_000L), quiet)
        assertEquals("OK", quiet.status)
        assertEquals(null, quiet.logout)
        val logout = adapter.fromJson("""{"status": "OK", "logout": "cmd-17", "config_update": true}""")!!
        assertEquals("cmd-17", logout.logout)
        assertEquals(true, logout.configUpdate)
        assertEquals(null, logout.restartApp)
    }
}
