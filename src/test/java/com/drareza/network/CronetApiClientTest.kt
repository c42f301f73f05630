package com.drareza.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** API requests through CronetManager's engine (the Cronet stand-in) to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CronetApiClientTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private fun client(): CronetApiClient {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val cronet = CronetManager()
        cronet.initialize(app)
        return CronetApiClient(cronet, ActivityTracker(CredentialsManager(app)))
    }

    @Test
    fun getFetchesRemoteConfigJson() = runBlocking {
        val response = client().get("https://config.example/remote-config.json")

        assertTrue(response.isSuccessful)
        assertTrue(JSONObject(response.body).has("login_api"))
    }

    @Test
    fun postSendsJsonBodyAndReturnsServerAnswer() = runBlocking {
        val body = JSONObject().put("device_key", "ABCD1234").put("app_status", "pending").toString()

        val response = client().post("https://backend.example/bp_login_api/v9/device/status/", body)

        assertEquals(200, response.statusCode)
        assertTrue(response.body.isNotBlank())
    }
}
