package app.image

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.network.CronetManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/**
 * Image loading through CronetImageLoader: the first load fetches over Cronet (the stand-in) into the disk
 * cache and the memory cache; a later loader (a new process) is answered from the disk without the network.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CronetImageLoaderTest {
    private lateinit var server: BackendServer
    private lateinit var app: Application
    private lateinit var cronet: CronetManager

    @Before
    fun setUp() {
        server = BackendServer.start(0).routeAllHere()
        app = ApplicationProvider.getApplicationContext()
        cronet = CronetManager()
        cronet.initialize(app)
    }

    @After
    fun tearDown() {
        cronet.shutdown()
        server.close()
    }

    @Test
    fun firstLoadFillsBothCachesAndALaterLoaderReadsTheDiskWithoutTheNetwork() {
        val url = "https://img.example/posters/movie_601.png"
        val loader = CronetImageLoader(app, cronet)
        assertFalse(loader.isCached(url))
        val first = runBlocking { loader.getImage(url, 120, 180) }
        assertNotNull(first)
        assertTrue(loader.isCached(url))
        val file = File(loader.getCacheDir(), CronetImageLoader.md5Hex(url))
        assertTrue(file.length() > 0)
        // From memory: the same bitmap.
        assertSame(first, runBlocking { loader.getImage(url, 120, 180) })

        // The network is gone (the Cronet stand-in now points at a closed port): a new loader still has the image from
        // its disk cache, not an uncached one.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(BackendServer.CRONET_STUB_PROPERTY, "127.0.0.1:$closedPort")
        val later = CronetImageLoader(app, cronet)
        assertTrue(later.isCached(url))
        val fromDisk = runBlocking { later.getImage(url, 120, 180) }
        assertNotNull(fromDisk)
        assertEquals(first!!.width, fromDisk!!.width)
        assertNull(runBlocking { later.loadBitmapSafely("https://img.example/posters/movie_602.png", 120, 180) })
    }

    @Test
    fun aLoadThatFailedIsFetchedAgainOnceTheNetworkIsBack() {
        val url = "https://img.example/posters/movie_603.png"
        val stub = System.getProperty(BackendServer.CRONET_STUB_PROPERTY)
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(BackendServer.CRONET_STUB_PROPERTY, "127.0.0.1:$closedPort")
        val loader = CronetImageLoader(app, cronet)
        assertNull(runBlocking { loader.loadBitmapSafely(url, 120, 180) })
        System.setProperty(BackendServer.CRONET_STUB_PROPERTY, stub)
        assertNotNull(runBlocking { loader.loadBitmapSafely(url, 120, 180) })
    }
}
