package com.drareza.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * DNS bootstrap: CronetManager builds its engine with DnsBootstrap's resolver rules (seed asset + pins), refreshes a
 * stale map by fetching lldns.json over Cronet (from the backend stand-in), persists it in Room and restarts the
 * engine when the rules changed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DnsBootstrapTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun engineRunsWithPersistedLldnsMapFetchedOverCronet() {
        BackendServer.shared().routeAllHere()
        val cronet = CronetManager()

        cronet.initialize(app)
        // A stale (absent) map is fetched from lldns.json over Cronet, persisted, and the engine restarted with the
        // new rules; when an earlier run in this JVM already persisted it, the engine starts with those rules.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end &&
            !(DnsBootstrap.loadMap(app).isNotEmpty() && cronet.appliedResolverRulesSnapshot() == DnsBootstrap.resolverRules(app))
        ) Thread.sleep(50)

        val applied = cronet.appliedResolverRulesSnapshot()!!
        assertFalse(DnsBootstrap.isStale(app))
        assertEquals("127.0.0.1", DnsBootstrap.loadMap(app)["api.backend.example"])
        assertTrue(applied.contains("MAP api.backend.example 127.0.0.1"))
        // Pins override the persisted map for the same host.
        assertTrue(applied.contains("MAP media-api.example 203.0.113.1"))
        assertEquals("203.0.113.1", DnsBootstrap.effectiveMap(app)["media-api.example"])
        cronet.shutdown()
    }

    @Test
    fun seedAssetMapsServiceHostsAndPinsOverrideIt() {
        val seed = DnsBootstrap.loadSeed(app)

        assertTrue(seed.containsKey("api.backend.example"))
        assertEquals("203.0.113.1", DnsBootstrap.effectiveMap(app)["media-api.example"])
    }
}
