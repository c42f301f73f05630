package app.cache.room

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.drareza.data.local.room.DrareZaRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Room cache tables of drareza_room.db, through the database the app's own builder makes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomCacheTablesTest {
    private lateinit var db: DrareZaRoomDatabase

    @Before
    fun open() {
        db = EntityInsertAdapter.createDatabase(ApplicationProvider.getApplicationContext()).build()
    }

    @After
    fun close() {
        db.close()
    }

    @Test
    fun jsonCacheStoresReadsTouchesAndExpires() = runBlocking {
        val dao = db.getJsonCacheDao()
        dao.insert(JsonCacheEntity("https://a.example/x.json", "{}", "live_catalog", 100, null, 100, 2))
        dao.insert(JsonCacheEntity("https://a.example/y.json", "[1]", "index_json", 100, 500, 50, 3))
        assertEquals("{}", dao.getByUrl("https://a.example/x.json")!!.body)
        assertEquals(500L, dao.getByUrl("https://a.example/y.json")!!.expiresAt)

        // The LRU order follows last_accessed_at; touching x moves it behind y.
        dao.touch("https://a.example/x.json", 10)
        assertEquals(listOf("https://a.example/x.json", "https://a.example/y.json"), dao.getLruEntries().map { it.url })
        assertEquals(5L, dao.getTotalSizeBytes())

        // Only rows with an expiry at or before now go; a null expiry never expires.
        assertEquals(0, dao.deleteExpired(499))
        assertEquals(1, dao.deleteExpired(500))
        assertNull(dao.getByUrl("https://a.example/y.json"))
        assertEquals(1, dao.getAll().size)

        // A re-insert of the same url replaces the row.
        dao.insert(JsonCacheEntity("https://a.example/x.json", "{\"v\":2}", "live_catalog", 200, null, 200, 7))
        assertEquals(listOf("{\"v\":2}"), dao.getAll().map { it.body })
        assertEquals(1, dao.query("https://a.example/%"))
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun jsonCacheDeletesByPatternAgeAndNamespace() = runBlocking {
        val dao = db.getJsonCacheDao()
        dao.insert(JsonCacheEntity("https://c.example/v10/aegvca.json", "{}", "index_json", 1_000, null, 0, 1))
        dao.insert(JsonCacheEntity("https://d.example/v10/aegvca.json", "{}", "index_json", 5_000, null, 0, 1))
        dao.insert(JsonCacheEntity("https://c.example/epg/1.json", "{}", "epg", 1_000, null, 0, 1))
        assertEquals(1, dao.deleteMatchingOlderThan("%/aegvca.json", 2_000))
        assertEquals(1, dao.deleteLegacyEpgRows())
        assertEquals(listOf("https://d.example/v10/aegvca.json"), dao.getAll().map { it.url })
        dao.deleteAllEntries()
        assertEquals(0, dao.getAll().size)
    }

    @Test
    fun smallJsonTablesUpsertByKey() = runBlocking {
        val metadata = db.getMetadataJsonCacheDao()
        metadata.upsertMetadataJson(MetadataJsonCacheEntity("k", "one", 1))
        metadata.upsertMetadataJson(MetadataJsonCacheEntity("k", "two", 2))
        assertEquals(MetadataJsonCacheEntity("k", "two", 2), metadata.getMetadataJson("k"))
        metadata.clearMetadataJsonCache()
        assertNull(metadata.getMetadataJson("k"))

        val config = db.getRemoteConfigDao()
        assertNull(config.get())
        config.saveConfig(RemoteConfigJsonEntity("remote_config", "{\"a\":1}", 10))
        config.saveConfig(RemoteConfigJsonEntity("other", "{}", 11))
        assertEquals("{\"a\":1}", config.get()!!.body)
        assertEquals(11L, config.config("other")!!.fetchedAt)

        val dns = db.getDnsBootstrapDao()
        dns.upsert(DnsBootstrapJsonEntity("lldns_map", "{\"h\":\"1.2.3.4\"}", 5, 172_800))
        dns.upsert(DnsBootstrapJsonEntity("lldns_map", "{\"h\":\"5.6.7.8\"}", 6, 60))
        assertEquals(DnsBootstrapJsonEntity("lldns_map", "{\"h\":\"5.6.7.8\"}", 6, 60), dns.get())

        // live_channel_names is keyed by (profile, short id): the same id in two profiles stays twice.
        val names = db.getLiveChannelNamesDao()
        names.upsert(LiveChannelNameEntity("p1", "101", "One", 1))
        names.upsert(LiveChannelNameEntity("p2", "101", "Uno", 1))
        names.upsert(LiveChannelNameEntity("p1", "101", "One HD", 2))
        assertEquals(listOf("One HD"), names.getForProfile("p1").map { it.displayName })
        assertEquals(listOf("Uno"), names.getForProfile("p2").map { it.displayName })
    }

    @Test
    fun offAirSeenAndFaultSuppressExpire() = runBlocking {
        val seen = db.getOffAirAudioSeenDao()
        seen.upsert(OffAirAudioSeenEntity("u1", 1_000))
        seen.upsert(OffAirAudioSeenEntity("u2", 2_000))
        // An expiry equal to now counts as expired: not loaded, and deleted.
        assertEquals(listOf("u2"), seen.getUnexpired(1_000).map { it.playUrl })
        seen.deleteExpired(1_000)
        assertEquals(listOf("u2"), seen.getUnexpired(0).map { it.playUrl })

        val suppress = db.getStreamFaultSuppressDao()
        suppress.upsert(StreamFaultSuppressEntity("s1", 9_999, "t", "movie", 1))
        suppress.deleteExpired(1)
        suppress.deleteAll()
        suppress.deleteExpired(1)
    }

    @Test
    fun faultSuppressRowKeepsItsValues() = runBlocking(Dispatchers.IO) {
        db.getStreamFaultSuppressDao().upsert(StreamFaultSuppressEntity("s1", 9_999, "t", "movie", 5))
        db.query("SELECT suppress_until_ms, stream_title, stream_type, marked_at_ms FROM stream_fault_suppress", null).use {
            it.moveToFirst()
            assertEquals(listOf("9999", "t", "movie", "5"), (0..3).map(it::getString))
        }
    }

    @Test
    fun streamErrorAckGetsItsOwnIdsNewestFirst() = runBlocking {
        val acks = db.getStreamErrorAckDao()
        val first = acks.recordReport(record(reportedAt = 1, suppressed = null))
        val second = acks.recordReport(record(reportedAt = 2, suppressed = false))
        assertEquals(first + 1, second)
        val rows = acks.getLatest()
        assertEquals(listOf(second, first), rows.map { it.id })
        // suppressed keeps three states through the table.
        assertEquals(listOf(false, null), rows.map { it.suppressed })
        repeat(5) { acks.recordReport(record(reportedAt = 10L + it, suppressed = true)) }
        assertEquals(5, acks.getLatest().size)
    }

    @Test
    fun adultContinueKeepsNewestAndDropsOldest() = runBlocking(Dispatchers.IO) {
        val dao = db.getAdultContinueDao()
        dao.adultContinueUpsert(AdultContinueEntity("a", "A", null, 10, 100, 1))
        dao.adultContinueUpsert(AdultContinueEntity("b", "B", "https://i.example/b.png", 20, 100, 2))
        dao.adultContinueUpsert(AdultContinueEntity("c", "C", null, 30, 100, 3))
        assertEquals(3, dao.adultContinueCount())
        assertEquals(listOf("c", "b", "a"), dao.adultContinueListAll().map { it.id })
        dao.adultContinueDeleteOldest(2)
        assertEquals(listOf("c"), dao.adultContinueListAll().map { it.id })
        dao.adultContinueDelete("c")
        assertEquals(0, dao.adultContinueCount())
    }

    private fun record(reportedAt: Long, suppressed: Boolean?) = StreamErrorRecord(
        0L, reportedAt, "dk", "acc", "s1", "movie", "Title", "tv", "model", "buffering", "stall",
        200, true, 1, 1, suppressed, "ok", null, null, "{}", null,
    )
}
