package com.drareza.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The device status answer the activation screen and the credential refresh read. */
class DeviceStatusJsonTest {
    private val adapter = Moshi.Builder().add(StrictJsonBooleanAdapter).build().adapter(DeviceStatusResponse::class.java)

    @Test
    fun pendingDeviceWithFewKeysAndNullsReads() {
        val response = adapter.fromJson(
            """
            {"success": true, "message": "pending",
             "data": {"device_key": "AB12CD34", "status": "pending", "app_age_ok": null, "expires_in": null,
                      "acs_ech": true, "messages": [{"id": 1, "subject": "Welcome", "body": "Hi"}]}}
            """.trimIndent()
        )!!
        assertTrue(response.success)
        val data = response.data!!
        assertEquals("AB12CD34", data.deviceKey)
        assertEquals("pending", data.status)
        assertNull(data.appAgeOk)
        assertNull(data.expiresIn)
        assertTrue(data.acsEch)
        // Absent keys take their defaults.
        assertFalse(data.apiSkipDns)
        assertNull(data.accessToken)
        assertEquals("Welcome", data.messages!!.single().subject)
    }

    @Test
    fun activeDeviceTokensAndTypesRead() {
        val data = adapter.fromJson(
            """{"success": true, "data": {"status": "active", "app_age_ok": false, "expires_in": 3600,
                "a1": "access", "r1": "refresh", "api_skip_dns": true}}"""
        )!!.data!!
        assertEquals(false, data.appAgeOk)
        assertEquals(3600L, data.expiresIn)
        assertEquals("access", data.a1)
        assertTrue(data.apiSkipDns)
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"message": "no success key"}""") }
    }
}
