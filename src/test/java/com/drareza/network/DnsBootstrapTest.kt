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
    fun staleMapIsRefreshedOverCronetPersistedAndAppliedByRestart() {
        BackendServer.shared().routeAllHere()
        val cronet = CronetManager()

        cronet.initialize(app)
        // Built from the seed asset (no persisted map yet) with the pin layered last.
        val initial = cronet.appliedResolverRulesSnapshot()!!
        assertTrue(initial.contains("MAP media-api.example 203.0.113.1"))

        val end = System.currentTimeMillis() + 20_000
        while (cronet.appliedResolverRulesSnapshot() == initial && System.currentTimeMillis() < end) Thread.sleep(50)

        val applied = cronet.appliedResolverRulesSnapshot()!!
        assertTrue(applied != initial)
        assertEquals(applied, DnsBootstrap.resolverRules(app))
        assertFalse(DnsBootstrap.isStale(app))
        val persisted = DnsBootstrap.loadMap(app)
        assertTrue(persisted.isNotEmpty())
        // Pins override the persisted map for the same host.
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
