package app.playback

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache.room.EntityInsertAdapter
import app.cache.room.JsonCacheEntity
import com.drareza.data.local.room.DrareZaRoomDatabase
import com.drareza.network.ApiResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The API JSON cache (json_cache) as the app uses it: JsonCacheStore over the Room DAO. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonCacheStoreTest {
    private lateinit var db: DrareZaRoomDatabase
    private lateinit var store: JsonCacheStore

    private val index = "https://cdn.example/v10/aegvca.json"
    private val live = "https://cdn.example/v10/live_tv/1.json"

    @Before
    fun open() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        db = EntityInsertAdapter.createDatabase(app).build()
        store = JsonCacheStore(DatabaseHolder(app), db.getJsonCacheDao())
    }

    @After
    fun close() {
        db.close()
    }

    @Test
    fun storesAndReadsBackASuccessfulResponse() = runBlocking {
        store.storeResponse(index, ApiResponse(200, "{\"v\":1}"))
        val hit = store.readCached(index)
        assertEquals(ApiResponse(200, "{\"v\":1}"), hit)
        // An index shell expires 24 h after it was stored.
        val row = db.getJsonCacheDao().getByUrl(index)!!
        assertEquals("index_json", row.namespace)
        assertEquals(row.fetchedAt + 86_400_000L, row.expiresAt)
    }

    @Test
    fun uncacheableUrlsFailuresAndBlankBodiesAreNotStored() = runBlocking {
        store.storeResponse("https://cdn.example/v10/catalog-cache/a.json", ApiResponse(200, "{}"))
        store.storeResponse("https://cdn.example/api/status", ApiResponse(200, "{}"))
        store.storeResponse(index, ApiResponse(500, "{}"))
        store.storeResponse("https://cdn.example/v10/24_7/x.json", ApiResponse(200, "  "))
        assertEquals(0, db.getJsonCacheDao().getAll().size)
    }

    @Test
    fun expiredRowIsDeletedOnRead() = runBlocking {
        val now = System.currentTimeMillis()
        db.getJsonCacheDao().insert(JsonCacheEntity(index, "{}", "index_json", now - 10, now, now - 10, 2))
        assertNull(store.readCached(index))
        assertNull(db.getJsonCacheDao().getByUrl(index))
    }

    @Test
    fun liveCatalogNeedsChannelSlots() = runBlocking {
        store.storeResponse(live, ApiResponse(200, "{\"channels\":[]}"))
        assertNull(db.getJsonCacheDao().getByUrl(live))
        store.storeResponse(live, ApiResponse(200, "{\"channels\":[{\"id\":1}]}"))
        assertNotNull(store.readCached(live))
        // A legacy channel-list URL is never cached, whatever its body.
        val legacy = "https://cdn.example/v10/live-tv-channels/1.json"
        store.storeResponse(legacy, ApiResponse(200, "{\"channels\":[{\"slot_1_hls\":\"h\"}]}"))
        assertNull(db.getJsonCacheDao().getByUrl(legacy))
    }

    @Test
    fun readMovesRowToTheBackOfTheLruOrder() = runBlocking {
        val other = "https://cdn.example/v10/24_7/a.json"
        store.storeResponse(index, ApiResponse(200, "{}"))
        Thread.sleep(5)
        store.storeResponse(other, ApiResponse(200, "{}"))
        Thread.sleep(5)
        store.readCached(index)
        assertEquals(listOf(other, index), db.getJsonCacheDao().getLruEntries().map { it.url })
    }

    @Test
    fun sizeLimitEvictsLeastRecentlyUsed() = runBlocking {
        // Three 20 MB bodies pass the 50 MB limit; the oldest one goes.
        val body = "x".repeat(20 * 1_048_576)
        val urls = (1..3).map { "https://cdn.example/v10/24_7/big$it.json" }
        for (url in urls) {
            store.storeResponse(url, ApiResponse(200, body))
            Thread.sleep(5)
        }
        assertEquals(urls.drop(1), db.getJsonCacheDao().getLruEntries().map { it.url })
        assertTrue(db.getJsonCacheDao().getTotalSizeBytes() <= 52_428_800L)
    }

    @Test
    fun removeEntryDropsEveryPageOfARail() = runBlocking {
        val dao = db.getJsonCacheDao()
        for (page in 1..3) {
            dao.insert(JsonCacheEntity("https://cdn.example/U8X4TpgboF/rail_$page.json", "{}", "vod_rails", 1, null, 1, 2))
        }
        dao.insert(JsonCacheEntity("https://cdn.example/U8X4TpgboF/other_1.json", "{}", "vod_rails", 1, null, 1, 2))
        store.removeEntry("https://cdn.example/U8X4TpgboF/rail_2.json")
        assertEquals(listOf("https://cdn.example/U8X4TpgboF/other_1.json"), dao.getAll().map { it.url })
    }

    @Test
    fun clearAllEmptiesJsonCacheAndTheCatalogBarcodeMap() = runBlocking {
        store.storeResponse(index, ApiResponse(200, "{}"))
        val local = store.localDb.writableDatabase
        local.execSQL("INSERT INTO catalog_barcode_map (barcode, url, updated_at) VALUES (?, ?, ?)", arrayOf<Any>("b1", "https://cdn.example/b1.json", 1L))
        local.execSQL("INSERT INTO catalog_barcode_epoch (barcode, epoch, synced_at) VALUES (?, ?, ?)", arrayOf<Any>("b1", 3L, 1L))
        store.clearAll()
        assertEquals(0, db.getJsonCacheDao().getAll().size)
        for (table in listOf("catalog_barcode_map", "catalog_barcode_epoch")) {
            local.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        }
    }
}
