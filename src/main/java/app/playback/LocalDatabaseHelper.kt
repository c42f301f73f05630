/*
 * Defines and migrates the app's local SQLite schema: per-profile watch progress, favourites, live
 * event reminders, a per-profile cache table and two barcode tables. onConfigure runs on every
 * connection open. After it, a new database goes through onCreate and an older one through
 * onUpgrade, which walks version steps in ascending order so a database several versions behind
 * receives each change in turn. createTables is the shared builder for both paths, and every
 * statement in it is CREATE ... IF NOT EXISTS, so repeat calls leave existing tables and rows
 * alone. Any statement that throws aborts the open, and SQLiteOpenHelper rolls back its
 * surrounding transaction.
 */
package app.playback

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import schema.createAdditionalTables

class LocalDatabaseHelper(
    context: Context,
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
) : SQLiteOpenHelper(context, name, factory, version) {

    /**
     * Runs for each connection before creation or upgrade, so these settings apply to every handle
     * DatabaseHolder hands out.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // SQLite leaves foreign keys off by default and they must be switched on per connection.
        db.setForeignKeyConstraintsEnabled(true)
        // Limits the page cache to 1024 KiB per connection.
        db.execSQL("PRAGMA cache_size=-1024")
    }

    /**
     * Builds the current schema in one pass; it must end with the same tables a fully upgraded
     * database has.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
        // The barcode tables are declared inline rather than in createTables, so these two
        // statements are repeated in the below-6 reset and the version-11 step and must stay
        // identical in all three places.
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS catalog_barcode_map (
                barcode    TEXT PRIMARY KEY,
                url        TEXT NOT NULL,
                updated_at INTEGER NOT NULL
            )
        """.trimIndent())
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS catalog_barcode_epoch (
                barcode   TEXT PRIMARY KEY,
                epoch     INTEGER NOT NULL,
                synced_at INTEGER NOT NULL
            )
        """.trimIndent())
        // The schema package's tables are created after the local ones, in the same order as in
        // the below-6 reset.
        db.createAdditionalTables()
    }

    /**
     * Each step checks both the starting version and newVersion, then raises dbVersion, so every
     * step runs at most once and in order. For example, going from 8 to 12 runs the steps for 9,
     * 10, 11 and 12 and skips those for 7 and 8.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        var dbVersion = oldVersion

        // Below 6 nothing is migrated: every known table is dropped and the full current schema is
        // rebuilt. The method then returns, so none of the later steps run against the fresh
        // tables.
        if (dbVersion < 6) {
            listOf(
                "progress", "favourites", "sync_state",
                "watched_continue_watching_movies", "watched_continue_watching_series", "watched_live_fast",
                "favourites_movies", "favourites_series", "favourites_live_fast",
                "live_event_reminders", "profile_cache", "json_cache",
                "catalog_barcode_map", "catalog_barcode_epoch",
            ).forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
            createTables(db)
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS catalog_barcode_map (
                    barcode    TEXT PRIMARY KEY,
                    url        TEXT NOT NULL,
                    updated_at INTEGER NOT NULL
                )
            """.trimIndent())
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS catalog_barcode_epoch (
                    barcode   TEXT PRIMARY KEY,
                    epoch     INTEGER NOT NULL,
                    synced_at INTEGER NOT NULL
                )
            """.trimIndent())
            db.createAdditionalTables()
            return
        }

        if (dbVersion < 7 && newVersion >= 7) {
            // SQLite cannot add a CHECK or change the primary key of an existing table, so the
            // table is rebuilt: create a copy with the new constraints, copy the rows, drop the
            // old table and rename the copy. CONTENT_TYPE_CHECK is spliced in after the primary
            // key, so it must be a complete table-constraint clause.
            db.execSQL("""
            CREATE TABLE progress_new (
                profile_id    TEXT    NOT NULL,
                content_type  TEXT    NOT NULL,
                content_id    TEXT    NOT NULL,
                content_name  TEXT,
                pos_ms        INTEGER,
                dur_ms        INTEGER,
                watched       INTEGER NOT NULL DEFAULT 0,
                last_at       INTEGER NOT NULL,
                PRIMARY KEY (profile_id, content_type, content_id),
                ${ContentTypes.CONTENT_TYPE_CHECK}
            )
            """.trimIndent())
            // A row that breaks the new primary key or check makes this INSERT throw, which aborts
            // the whole upgrade.
            db.execSQL("""
                INSERT INTO progress_new
                    (profile_id, content_type, content_id, content_name, pos_ms, dur_ms, watched, last_at)
                SELECT profile_id, content_type, content_id, content_name, pos_ms, dur_ms, watched, last_at
                FROM progress
            """.trimIndent())
            db.execSQL("DROP TABLE progress")
            db.execSQL("ALTER TABLE progress_new RENAME TO progress")
            // Both indexes are created here because dropping the old table also dropped any
            // indexes on it.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_progress_profile_type ON progress (profile_id, content_type)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_progress_profile_last_at ON progress (profile_id, last_at DESC)")
            dbVersion = 7
        }

        // createTables only adds missing tables, so this step brings in any new table without
        // touching existing rows.
        if (dbVersion < 8 && newVersion >= 8) {
            createTables(db)
            dbVersion = 8
        }

        // Moves data out of the generic progress and favourites tables into the type-specific
        // tables, then drops the generic ones.
        if (dbVersion < 9 && newVersion >= 9) {
            createTables(db)

            // The copy runs only if progress is present, because selecting from a missing table
            // would throw and abort the upgrade.
            val progressExists = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? LIMIT 1",
                arrayOf("progress")
            ).use { it.moveToFirst() }
            if (progressExists) {
                // GLOB '[0-9]*' keeps ids that start with a digit, and CAST keeps the leading
                // integer, so '603' becomes 603. COALESCE turns null positions into 0 to satisfy
                // the NOT NULL columns. OR REPLACE lets a later row with the same profile and id
                // overwrite an earlier one.
                db.execSQL("""
                    INSERT OR REPLACE INTO watched_continue_watching_movies
                        (profile_id, tmdb_id, title, pos_ms, dur_ms, watched, last_at)
                    SELECT profile_id, CAST(content_id AS INTEGER), content_name,
                           COALESCE(pos_ms, 0), COALESCE(dur_ms, 0), watched, last_at
                    FROM progress
                    WHERE content_type = 'vod_movie' AND content_id GLOB '[0-9]*'
                """.trimIndent())

                // Episodes keep content_id as the key; series_id has no source column and is left
                // null.
                db.execSQL("""
                    INSERT OR REPLACE INTO watched_continue_watching_series
                        (profile_id, series_id, content_id, title, pos_ms, dur_ms, watched, last_at)
                    SELECT profile_id, NULL, content_id, content_name,
                           COALESCE(pos_ms, 0), COALESCE(dur_ms, 0), watched, last_at
                    FROM progress
                    WHERE content_type = 'vod_episode'
                """.trimIndent())

                // Only events get an event_id, copied from content_id; the other live types get
                // null.
                db.execSQL("""
                    INSERT OR REPLACE INTO watched_live_fast
                        (profile_id, content_type, content_id, event_id, display_name, last_at)
                    SELECT profile_id, content_type, content_id,
                           CASE WHEN content_type = 'event' THEN content_id ELSE NULL END,
                           content_name, last_at
                    FROM progress
                    WHERE content_type IN ('linear','fast_tv','fast_sport','event')
                """.trimIndent())
            }

            // Same presence check as for progress, applied to favourites.
            val favouritesExists = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ? LIMIT 1",
                arrayOf("favourites")
            ).use { it.moveToFirst() }
            if (favouritesExists) {
                db.execSQL("""
                    INSERT OR REPLACE INTO favourites_movies
                        (profile_id, tmdb_id, added_at)
                    SELECT profile_id, CAST(content_id AS INTEGER), added_at
                    FROM favourites
                    WHERE content_type = 'vod_movie' AND content_id GLOB '[0-9]*'
                """.trimIndent())

                // series_id takes the raw content_id and tmdb_id takes its integer cast; SQLite
                // casts a non-numeric id to 0 rather than failing.
                db.execSQL("""
                    INSERT OR REPLACE INTO favourites_series
                        (profile_id, series_id, tmdb_id, added_at)
                    SELECT profile_id, content_id, CAST(content_id AS INTEGER), added_at
                    FROM favourites
                    WHERE content_type = 'vod_tv'
                """.trimIndent())

                db.execSQL("""
                    INSERT OR REPLACE INTO favourites_live_fast
                        (profile_id, content_type, content_id, added_at)
                    SELECT profile_id, content_type, content_id, added_at
                    FROM favourites
                    WHERE content_type IN ('linear','fast_tv','fast_sport','event')
                """.trimIndent())
            }

            // The old tables are dropped only after both copy blocks, so their rows are still
            // readable while they are copied.
            listOf("progress", "favourites", "sync_state").forEach { db.execSQL("DROP TABLE IF EXISTS $it") }
            dbVersion = 9
        }

        // json_cache is dropped with no replacement. The version-12 step drops it again, which IF
        // EXISTS makes harmless.
        if (dbVersion < 10 && newVersion >= 10) {
            db.execSQL("DROP TABLE IF EXISTS json_cache")
            dbVersion = 10
        }

        // Gives databases upgraded from below 11 the barcode tables a new install gets; IF NOT
        // EXISTS makes the step harmless where they already exist.
        if (dbVersion < 11 && newVersion >= 11) {
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS catalog_barcode_map (
                    barcode    TEXT PRIMARY KEY,
                    url        TEXT NOT NULL,
                    updated_at INTEGER NOT NULL
                )
            """.trimIndent())
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS catalog_barcode_epoch (
                    barcode   TEXT PRIMARY KEY,
                    epoch     INTEGER NOT NULL,
                    synced_at INTEGER NOT NULL
                )
            """.trimIndent())
            dbVersion = 11
        }

        // This is the last step, so dbVersion is not raised after it.
        if (dbVersion < 12 && newVersion >= 12) {
            db.execSQL("DROP TABLE IF EXISTS json_cache")
        }
    }

    companion object {
        /**
         * Callable any number of times because every statement uses IF NOT EXISTS, which is why
         * onCreate and several upgrade steps can all call it. Existing tables are never altered,
         * so a column change to an existing table needs its own upgrade step.
         */
        fun createTables(db: SQLiteDatabase) {
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS watched_continue_watching_movies (
                    profile_id TEXT NOT NULL,
                    tmdb_id    INTEGER NOT NULL,
                    title      TEXT,
                    pos_ms     INTEGER NOT NULL DEFAULT 0,
                    dur_ms     INTEGER NOT NULL DEFAULT 0,
                    watched    INTEGER NOT NULL DEFAULT 0,
                    last_at    INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, tmdb_id)
                )
            """.trimIndent())

            db.execSQL("""
                CREATE TABLE IF NOT EXISTS watched_continue_watching_series (
                    profile_id     TEXT NOT NULL,
                    series_id      TEXT,
                    content_id     TEXT NOT NULL,
                    tmdb_id        INTEGER,
                    season_number  INTEGER,
                    episode_number INTEGER,
                    title          TEXT,
                    pos_ms         INTEGER NOT NULL DEFAULT 0,
                    dur_ms         INTEGER NOT NULL DEFAULT 0,
                    watched        INTEGER NOT NULL DEFAULT 0,
                    last_at        INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, content_id)
                )
            """.trimIndent())

            // Live rows are also keyed by content_type, and the CHECK makes an insert with any
            // type outside the four listed fail.
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS watched_live_fast (
                    profile_id   TEXT NOT NULL,
                    content_type TEXT NOT NULL,
                    content_id   TEXT NOT NULL,
                    event_id     TEXT,
                    starts_at    INTEGER,
                    ends_at      INTEGER,
                    display_name TEXT,
                    image_url    TEXT,
                    last_at      INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, content_type, content_id),
                    CHECK (content_type IN ('linear','fast_tv','fast_sport','event'))
                )
            """.trimIndent())

            db.execSQL("""
                CREATE TABLE IF NOT EXISTS favourites_movies (
                    profile_id TEXT NOT NULL,
                    tmdb_id    INTEGER NOT NULL,
                    added_at   INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, tmdb_id)
                )
            """.trimIndent())

            db.execSQL("""
                CREATE TABLE IF NOT EXISTS favourites_series (
                    profile_id TEXT NOT NULL,
                    series_id  TEXT NOT NULL,
                    tmdb_id    INTEGER,
                    added_at   INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, series_id)
                )
            """.trimIndent())

            db.execSQL("""
                CREATE TABLE IF NOT EXISTS favourites_live_fast (
                    profile_id   TEXT NOT NULL,
                    content_type TEXT NOT NULL,
                    content_id   TEXT NOT NULL,
                    display_name TEXT,
                    image_url    TEXT,
                    added_at     INTEGER NOT NULL,
                    PRIMARY KEY (profile_id, content_type, content_id),
                    CHECK (content_type IN ('linear','fast_tv','fast_sport','event'))
                )
            """.trimIndent())

            // Reminders accept only three types; 'event' is rejected here, unlike in the watched
            // and favourite live tables.
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS live_event_reminders (
                    profile_id   TEXT NOT NULL,
                    event_id     TEXT NOT NULL,
                    content_type TEXT NOT NULL,
                    channel_id   TEXT NOT NULL,
                    event_title  TEXT,
                    starts_at    INTEGER NOT NULL,
                    ends_at      INTEGER,
                    remind_at    INTEGER,
                    PRIMARY KEY (profile_id, event_id),
                    CHECK (content_type IN ('linear','fast_tv','fast_sport'))
                )
            """.trimIndent())

            // One row per profile, with an integer column named after each per-profile table; all
            // default to 0, so a new row needs only profile_id.
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS profile_cache (
                    profile_id TEXT PRIMARY KEY,
                    updated_epoch INTEGER NOT NULL DEFAULT 0,
                    watched_continue_watching_movies INTEGER NOT NULL DEFAULT 0,
                    watched_continue_watching_series INTEGER NOT NULL DEFAULT 0,
                    watched_live_fast INTEGER NOT NULL DEFAULT 0,
                    favourites_movies INTEGER NOT NULL DEFAULT 0,
                    favourites_series INTEGER NOT NULL DEFAULT 0,
                    favourites_live_fast INTEGER NOT NULL DEFAULT 0,
                    live_event_reminders INTEGER NOT NULL DEFAULT 0,
                    synced_at INTEGER NOT NULL DEFAULT 0
                )
            """.trimIndent())

            // The (profile_id, last_at DESC) indexes serve per-profile queries ordered newest
            // first.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_wcw_movies_profile_last ON watched_continue_watching_movies (profile_id, last_at DESC)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_wcw_series_profile_last ON watched_continue_watching_series (profile_id, last_at DESC)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_watched_live_fast_profile_last ON watched_live_fast (profile_id, last_at DESC)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_fav_live_fast_profile_type ON favourites_live_fast (profile_id, content_type)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_live_event_reminders_profile_start ON live_event_reminders (profile_id, starts_at)")
        }
    }
}
