package com.drareza.network

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** CronetManager's request path (engine, identity headers, whole-body GET used by the image loader) to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CronetManagerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            BackendServer.shared().routeAllHere()
        }
    }

    private fun manager(): CronetManager {
        val cronet = CronetManager()
        cronet.initialize(ApplicationProvider.getApplicationContext<Application>())
        return cronet
    }

    @Test
    fun getBytesFetchesImageThroughEngine() {
        val bytes = manager().getBytes("https://img.example/posters/movie-1.png")

        val pngSignature = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        assertArrayEquals(pngSignature, bytes.copyOfRange(0, 4))
    }

    @Test
    fun getBytesFailsOnHttpError() {
        try {
            manager().getBytes("https://api.backend.example/no/such/endpoint")
            fail("expected IOException")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("HTTP 404"))
        }
    }

    @Test
    fun identityAndPlaybackHeadersNameAppAndDevice() {
        val cronet = manager()
        cronet.setDeviceKey("ABCD1234")

        val headers = cronet.getPlaybackHttpHeaders()

        assertTrue(headers["User-Agent"]!!.startsWith("DrareZa/"))
        assertEquals("ABCD1234", headers["X-Device-Key"])
    }
}
