package app.playback

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** drareza_local.db (LocalDatabaseHelper v12) through LocalStore, as the app opens it (DatabaseHolder). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStoreTest {
    private lateinit var holder: DatabaseHolder
    private lateinit var store: LocalStore

    @Before
    fun open() {
        holder = DatabaseHolder(ApplicationProvider.getApplicationContext())
        store = LocalStore(holder)
    }

    @After
    fun close() {
        holder.helper.close()
    }

    private fun count(table: String, where: String = "1"): Int =
        holder.readableDatabase.rawQuery("SELECT COUNT(*) FROM $table WHERE $where", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun progressGoesToThePerTypeTablesAndUpserts() = runBlocking {
        store.writeProgress("p1", ContentType.VOD_MOVIE, "603", "Matrix", 1_000, 9_000, nowMs = 1)
        store.writeProgress("p1", ContentType.VOD_MOVIE, "603", "Matrix", 2_000, 9_000, nowMs = 2)
        store.writeProgress("p1", ContentType.VOD_EPISODE, "12_s1_e2", "Ep 2", 5, 10, nowMs = 3)
        store.writeProgress("p1", ContentType.LINEAR, "abc1", "News", nowMs = 4)
        store.writeProgress("p1", ContentType.EVENT, "ev9", " ", nowMs = 5)
        // A non-numeric movie id and series-level progress write nothing.
        store.writeProgress("p1", ContentType.VOD_MOVIE, "tt603", nowMs = 6)
        store.writeProgress("p1", ContentType.VOD_TV, "12", nowMs = 7)

        holder.readableDatabase.rawQuery("SELECT pos_ms, last_at FROM watched_continue_watching_movies", null).use {
            assertEquals(1, it.count); it.moveToFirst(); assertEquals(2_000L, it.getLong(0)); assertEquals(2L, it.getLong(1))
        }
        assertEquals(1, count("watched_continue_watching_series", "content_id = '12_s1_e2'"))
        // Only EVENT rows carry the event id; a blank name is stored as NULL.
        assertEquals(1, count("watched_live_fast", "content_type = 'linear' AND event_id IS NULL AND display_name = 'News'"))
        assertEquals(1, count("watched_live_fast", "content_type = 'event' AND event_id = 'ev9' AND display_name IS NULL"))

        store.removeProgress("p1", ContentType.VOD_MOVIE, "0603")
        store.removeProgress("p1", ContentType.LINEAR, "abc1")
        assertEquals(0, count("watched_continue_watching_movies"))
        assertEquals(1, count("watched_live_fast"))
    }

    @Test
    fun favouritesAreListedNewestFirstAndRemovedPerType() = runBlocking {
        store.writeFavourite("p1", ContentType.VOD_MOVIE, "603", addedAtEpochMs = 1)
        store.writeFavourite("p1", ContentType.VOD_TV, "77", addedAtEpochMs = 2)
        store.writeFavourite("p1", ContentType.FAST_TV, "ch1", addedAtEpochMs = 3, displayName = "Ch 1")
        store.writeFavourite("p2", ContentType.FAST_TV, "ch1", addedAtEpochMs = 4)
        val rows = FavouritesQuery(store, "p1").execute()
        assertEquals(listOf("fast_tv" to "ch1", "vod_tv" to "77", "vod_movie" to "603"), rows.map { it.contentType to it.contentId })
        assertEquals("Ch 1", rows.first().displayName)

        store.removeFavourite("p1", ContentType.FAST_SPORT, "ch1")
        assertEquals(3, FavouritesQuery(store, "p1").execute().size)
        store.removeFavourite("p1", ContentType.FAST_TV, "ch1")
        assertEquals(listOf("77", "603"), FavouritesQuery(store, "p1").execute().map { it.contentId })
        assertEquals(1, FavouritesQuery(store, "p2").execute().size)
    }

    @Test
    fun profileCacheRowIsReplacedWhole() = runBlocking {
        assertNull(ProfileCacheQuery(store, "p1").execute())
        store.saveProfileCache(LocalProfileCacheRow("p1", 10, 1, 2, 3, 4, 5, 6, 7))
        store.saveProfileCache(LocalProfileCacheRow("p1", 20, 0, 0, 0, 0, 0, 0, 9))
        assertEquals(LocalProfileCacheRow("p1", 20, 0, 0, 0, 0, 0, 0, 9), ProfileCacheQuery(store, "p1").execute())
    }

    @Test
    fun liveTablesOnlyAcceptLiveContentTypes() {
        try {
            holder.writableDatabase.execSQL(
                "INSERT INTO live_event_reminders (profile_id, event_id, content_type, channel_id, starts_at) VALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>("p1", "e1", "event", "c1", 1L),
            )
            throw AssertionError("the CHECK constraint let 'event' in")
        } catch (expected: SQLiteException) {
        }
        holder.writableDatabase.execSQL(
            "INSERT INTO live_event_reminders (profile_id, event_id, content_type, channel_id, starts_at) VALUES (?, ?, ?, ?, ?)",
            arrayOf<Any>("p1", "e1", "fast_sport", "c1", 1L),
        )
        assertEquals(1, count("live_event_reminders"))
    }

    @Test
    fun upgradeFromVersion8MovesProgressAndFavouritesIntoTheSplitTables() {
        holder.helper.close()
        val context = ApplicationProvider.getApplicationContext<Application>()
        context.deleteDatabase("drareza_local.db")
        // A version 8 database as the app left it: the old progress/favourites tables.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("drareza_local.db"), null).use { old ->
            old.execSQL("CREATE TABLE progress (profile_id TEXT NOT NULL, content_type TEXT NOT NULL, content_id TEXT NOT NULL, content_name TEXT, pos_ms INTEGER, dur_ms INTEGER, watched INTEGER NOT NULL DEFAULT 0, last_at INTEGER NOT NULL, PRIMARY KEY (profile_id, content_type, content_id))")
            old.execSQL("CREATE TABLE favourites (profile_id TEXT NOT NULL, content_type TEXT NOT NULL, content_id TEXT NOT NULL, added_at INTEGER NOT NULL)")
            old.execSQL("INSERT INTO progress VALUES ('p1','vod_movie','603','Matrix',NULL,9000,0,5)")
            old.execSQL("INSERT INTO progress VALUES ('p1','vod_movie','tt1','Bad id',1,2,0,5)")
            old.execSQL("INSERT INTO progress VALUES ('p1','vod_episode','12_s1_e2','Ep',5,10,1,6)")
            old.execSQL("INSERT INTO progress VALUES ('p1','event','ev1','Final',NULL,NULL,0,7)")
            old.execSQL("INSERT INTO favourites VALUES ('p1','vod_tv','77',8)")
            old.execSQL("INSERT INTO favourites VALUES ('p1','linear','ch1',9)")
            old.version = 8
        }
        holder = DatabaseHolder(context)
        store = LocalStore(holder)

        holder.readableDatabase.rawQuery("SELECT tmdb_id, pos_ms FROM watched_continue_watching_movies", null).use {
            assertEquals(1, it.count); it.moveToFirst(); assertEquals(603L, it.getLong(0)); assertEquals(0L, it.getLong(1))
        }
        assertEquals(1, count("watched_continue_watching_series", "watched = 1"))
        assertEquals(1, count("watched_live_fast", "event_id = 'ev1'"))
        assertEquals(listOf("linear" to "ch1", "vod_tv" to "77"), FavouritesQuery(store, "p1").execute().map { it.contentType to it.contentId })
        assertEquals(0, count("sqlite_master", "type = 'table' AND name IN ('progress', 'favourites')"))
        assertTrue(count("sqlite_master", "type = 'table' AND name = 'catalog_barcode_map'") == 1)
        assertEquals(12, holder.readableDatabase.version)
    }

    @Test
    fun syncReadsFindEachTypeAndTheFavouritesFlowFollowsWrites() = runBlocking {
        store.writeProgress("p1", ContentType.VOD_MOVIE, "603", "Matrix", 1_000L, 9_000L, nowMs = 10L)
        store.writeProgress("p1", ContentType.VOD_EPISODE, "12_s1_e2", "Ep 2", 5L, 10L, nowMs = 20L)
        store.setWatchedFlag("p1", ContentType.LINEAR, "ch1", 30L)

        assertEquals(1_000L, store.getContinueWatchingItem("p1", ContentType.VOD_MOVIE, "603")?.posMs)
        // The episode lookup reads the series table (ContentType's ordinal as the compiled body switches on it).
        assertEquals(5L, store.getContinueWatchingItem("p1", ContentType.VOD_EPISODE, "12_s1_e2")?.posMs)
        assertNull(store.getContinueWatchingItem("p1", ContentType.VOD_TV, "12"))
        assertEquals(listOf("ch1", "12_s1_e2", "603"), store.getContinueWatchingList("p1").map { it.contentId })
        assertEquals(listOf("ch1"), store.getWatchedLiveFastList("p1").map { it.contentId })

        val favourites = store.observeFavorites("p1")
        assertTrue(favourites.first().isEmpty())
        store.replaceFavouriteLiveFast("p1", listOf(LiveFastServerRow(ContentType.FAST_TV, "f1", 1L, 2L, "Fast One")))
        assertEquals(listOf("f1"), favourites.first().map { it.contentId })
        store.deleteFavouritesForProfile("p1")
        assertTrue(favourites.first().isEmpty())

        assertTrue(store.insertLiveEventReminder("p1", "ev1", ContentType.LINEAR, "ch1", " ", 100L, null, 90L) > 0)
        store.deleteLiveEventRemindersForProfile("p1")
        assertEquals(0, count("live_event_reminders"))
    }
}
