package com.drareza.player

import com.drareza.data.repository.CredentialsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Live play resolution: catalog templates -> play URL with the device's OSP tokens; the mint store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LivePlayResolutionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstResolvableTemplateWinsAndOnlyExplicitTrueIsLive() = runBlocking {
        val credentials = CredentialsManager(app).apply { saveOsp1Token("tok1") }
        val resolver = LivePlayResolver(credentials)
        val r = resolver.resolvePlay(
            streamId = "ch1",
            catalogTemplate = "https://s.example/10/{osp1_token}/ch1.ts",
            catalogIsLive = true,
            catalogTemplates = listOf("https://s.example/livehls/{osp2_token}/ch1.m3u8", "", "rtmp://s.example/x"),
        )
        // No OSP2 token held and rtmp is not http(s): the catalog's own template resolves.
        assertEquals("https://s.example/10/tok1/ch1.ts", r.url)
        assertTrue(r.isLive)
        assertEquals("https://s.example/10/{osp1_token}/ch1.ts", r.playTemplate)
        assertFalse(resolver.resolvePlay("ch1", "https://s.example/2/m.mkv", catalogIsLive = null).isLive)
        assertNull(resolver.resolveTemplate("https://s.example/livehls/{osp2_token}/x.m3u8"))
        val failure = runCatching { resolver.resolvePlay("ch9", null) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
    }

    @Test
    fun mintStoreKeepsOneActiveSessionAndReadsPlaneAndToken() {
        val key = PlaySessionMintStore.liveKey(" 42 ")
        PlaySessionMintStore.putLive(key, LivePlayResolver.Resolution("https://s.example/10/tok1/ch42.ts", isLive = true))
        val entry = PlaySessionMintStore.getLiveEntry(key)!!
        assertEquals("ts", entry.ext)
        assertEquals("10", entry.plane)
        assertEquals("tok1", entry.token)
        // A newer session replaces it; a late clear of the old key leaves the new one.
        val vodKey = PlaySessionMintStore.movieKey("603")
        PlaySessionMintStore.putVod(vodKey, PlaySessionMintStore.VodEntry("https://s.example/2/m.mkv"))
        assertNull(PlaySessionMintStore.getLive(key))
        PlaySessionMintStore.clearIfActive(key)
        assertEquals("https://s.example/2/m.mkv", PlaySessionMintStore.getVod(vodKey)?.url)
        PlaySessionMintStore.clear()
        assertNull(PlaySessionMintStore.activeKey())
    }
}
