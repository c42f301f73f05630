package com.drareza.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.remoteconfig.RemoteConfigHolder
import com.drareza.config.OspBaseUrlConfig
import com.drareza.config.RemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The device's credentials: a fresh device is not activated and cannot resolve play URLs; the
 * one-time r1 is handed out once and put back only when its request failed; logout clears all.
 * (Test code hands CredentialsManager an active device's values, as an activation would.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CredentialsManagerTest {
    private lateinit var creds: CredentialsManager
    private val savedConfig = RemoteConfigHolder.config

    @Before
    fun setUp() {
        creds = CredentialsManager(ApplicationProvider.getApplicationContext<Application>())
        creds.clearAll()
        RemoteConfigHolder.config = RemoteConfig(ospBaseUrl = OspBaseUrlConfig("https://osp1.example/", "https://osp2.example/"))
    }

    @After
    fun tearDown() {
        RemoteConfigHolder.config = savedConfig
    }

    private fun activate() {
        creds.saveDeviceKey("ACDEFGHJ")
        creds.saveAccountNumber("100-200")
        creds.saveOsp1Token("tok1")
        creds.saveOsp2Token("tok2")
        creds.saveB2CToken("tok2")
        creds.saveAuthTokens("a1-token", "r1-token", 172800L)
    }

    @Test
    fun freshDeviceIsNotActivatedAndResolvesNoPlayUrl() {
        assertFalse(creds.isLoggedIn())
        assertFalse(creds.hasOspPlayTokens())
        assertTrue(creds.missingOspTokensForTemplate("{osp2_url}/live/{osp2_token}/7.ts"))
        assertNull(creds.resolvePlayUrl("{osp2_url}/live/{osp2_token}/7.ts"))
    }

    @Test
    fun activatedDeviceFillsPlayTemplates() {
        activate()
        assertTrue(creds.isLoggedIn())
        assertEquals("https://osp2.example/live/tok2/7.ts", creds.resolvePlayUrl("{osp2_url}/live/{osp2_token}/7.ts"))
        assertEquals("https://osp1.example/hls/tok1/index.m3u8", creds.resolvePlayUrl("{osp1}/hls/{osp_1_token}/index.m3u8"))
        // A template without placeholders is left as it is.
        assertEquals("https://cdn.example/a.ts", creds.resolvePlayUrl("https://cdn.example/a.ts"))
    }

    @Test
    fun oneTimeRefreshTokenIsSentOnlyWhenA1ExpiredAndRestoredOnFailure() {
        creds.saveDeviceKey("ACDEFGHJ")
        creds.saveAuthTokens("a1-valid", "r1-once", 172800L)
        // a1 still valid: r1 is not spent.
        assertNull(creds.getTokensForRequest().r1)

        creds.saveAuthTokens("a1-old", "r1-once", 0L)
        val sent = creds.getTokensForRequest()
        assertEquals("a1-old", sent.a1)
        assertEquals("r1-once", sent.r1)
        // Taken out of the store: a second request does not send it again.
        assertNull(creds.getTokensForRequest().r1)
        // The request got no answer: it is put back for the next tick.
        creds.restorePendingRefreshTokenIfValid()
        assertEquals("r1-once", creds.getTokensForRequest().r1)

        // A rotated pair from the server replaces it.
        creds.updateTokensFromResponse("a1-new", "r1-new")
        assertEquals("a1-new", creds.getAccessToken())
        assertFalse(creds.isAccessTokenExpired())
    }

    @Test
    fun logoutClearsTheSession() {
        activate()
        creds.saveAcsCredentials("https://acs.example", null, "acs-token", "100-200", false, false)
        assertTrue(creds.isAcsConfigured())

        creds.clearAll()

        assertFalse(creds.isLoggedIn())
        assertFalse(creds.isAcsConfigured())
        assertNull(creds.getB2CToken())
        assertNull(creds.resolvePlayUrl("{osp2_url}/live/{osp2_token}/7.ts"))
    }
}
