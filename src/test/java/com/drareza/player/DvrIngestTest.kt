package com.drareza.player

import com.drareza.player.dvr.HlsIngestService
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** DVR ingest stays off: starting it for a live HLS channel starts no service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DvrIngestTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun dvrIngestStaysDisabled() {
        HlsIngestService.start(app, "https://s.example/livehls/tok/ch1.m3u8", "ch1")
        assertNull(shadowOf(app).nextStartedService)
    }
}
