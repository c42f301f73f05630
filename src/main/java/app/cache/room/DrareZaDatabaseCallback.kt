package app.cache.room

import android.content.Intent
import com.drareza.data.local.room.DrareZaRoomDatabase_Impl
import K.S_2
import N3.H_2
import app.ipc.U_2
import java.util.concurrent.locks.ReentrantLock

/**
 * Keeps the schema for ten tables in one place: creation, dropping, per-open setup, trigger
 * cleanup and validation. The CREATE statements and the expectations in the validation method must
 * stay in step column by column, or every open is reported as a mismatch.
 */
internal class DrareZaDatabaseCallback(
    private val database: DrareZaRoomDatabase_Impl,
) : k1.g_2("744392a4dbaf020fc5dca08a5b819da0", 6, "4710091dd398c36d7fbafce5623a6033") {
    override fun a(connection: D1.a_2) {
        // expires_at is the only nullable column here, and its expectation in the validation
        // method is marked nullable to match.
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `json_cache` (`url` TEXT NOT NULL, `body` TEXT NOT NULL, `namespace` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, `expires_at` INTEGER, `last_accessed_at` INTEGER NOT NULL, `size_bytes` INTEGER NOT NULL, PRIMARY KEY(`url`))")
        J3.a_2.r(connection, "CREATE INDEX IF NOT EXISTS `index_json_cache_last_accessed_at` ON `json_cache` (`last_accessed_at`)")
        J3.a_2.r(connection, "CREATE INDEX IF NOT EXISTS `index_json_cache_namespace` ON `json_cache` (`namespace`)")
        J3.a_2.r(connection, "CREATE INDEX IF NOT EXISTS `index_json_cache_expires_at` ON `json_cache` (`expires_at`)")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `metadata_json_cache` (`cache_key` TEXT NOT NULL, `body` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `remote_config_json` (`config_key` TEXT NOT NULL, `body` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`config_key`))")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `dns_bootstrap_json` (`cache_key` TEXT NOT NULL, `body` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, `ttl_seconds` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        // Composite key: the validation method gives profile_id key position 1 and short_id key
        // position 2. Reordering the key means changing both places.
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `live_channel_names` (`profile_id` TEXT NOT NULL, `short_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`profile_id`, `short_id`))")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `off_air_audio_seen` (`play_url` TEXT NOT NULL, `expires_at_ms` INTEGER NOT NULL, PRIMARY KEY(`play_url`))")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `off_air_signal_dedupe` (`play_url` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `expires_at_ms` INTEGER NOT NULL, PRIMARY KEY(`play_url`))")
        // id is the only integer primary key with AUTOINCREMENT. Every other column except
        // reported_at_ms, http_status and success may be null.
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `stream_error_ack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reported_at_ms` INTEGER NOT NULL, `device_key` TEXT, `account_number` TEXT, `stream_id` TEXT, `stream_type` TEXT, `stream_title` TEXT, `device_type` TEXT, `device_model` TEXT, `what_happened` TEXT, `crash_type` TEXT, `http_status` INTEGER NOT NULL, `success` INTEGER NOT NULL, `received` INTEGER, `stored` INTEGER, `suppressed` INTEGER, `message` TEXT, `suppress_seconds` INTEGER, `suppress_until` TEXT, `raw_response_json` TEXT, `upload_error` TEXT)")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `stream_fault_suppress` (`stream_id` TEXT NOT NULL, `suppress_until_ms` INTEGER NOT NULL, `stream_title` TEXT, `stream_type` TEXT, `marked_at_ms` INTEGER NOT NULL, PRIMARY KEY(`stream_id`))")
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS `adult_continue` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `imageUrl` TEXT, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Fixed row id 42 means INSERT OR REPLACE rewrites one row rather than adding rows on each
        // creation.
        J3.a_2.r(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        J3.a_2.r(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '744392a4dbaf020fc5dca08a5b819da0')")
    }

    /**
     * Drops every entity table created above, but leaves room_master_table. A table added to
     * creation must also be added here, or it survives the drop.
     */
    override fun b(connection: D1.a_2) {
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `json_cache`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `metadata_json_cache`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `remote_config_json`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `dns_bootstrap_json`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `live_channel_names`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `off_air_audio_seen`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `off_air_signal_dedupe`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `stream_error_ack`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `stream_fault_suppress`")
        J3.a_2.r(connection, "DROP TABLE IF EXISTS `adult_continue`")
    }

    override fun c(connection: D1.a_2) = Unit

    override fun d(connection: D1.a_2) {
        val tracker: v1.j_2 = database.d()
        val trackerState: U_2 = tracker.c
        // The statement is closed by use before any other SQL runs on this connection.
        val queryOnly: Boolean = connection.U("PRAGMA query_only").use { statement ->
            statement.Q()
            statement.F()
        }
        // A read-only connection cannot hold the modification log table.
        if (!queryOnly) {
            // Keeps temp tables in memory rather than in temp files.
            J3.a_2.r(connection, "PRAGMA temp_store = MEMORY")
            // Lets a trigger's own writes fire further triggers.
            J3.a_2.r(connection, "PRAGMA recursive_triggers = 1")
            // Dropping first means the log starts empty on every open, because IF NOT EXISTS alone
            // would keep old rows.
            J3.a_2.r(connection, "DROP TABLE IF EXISTS room_table_modification_log")
            // trackerState.d chooses a TEMP table or a table in the main schema.
            if (trackerState.d) {
                J3.a_2.r(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
            } else {
                // TEMP occurs in this statement only as the keyword, so removing it leaves a plain
                // CREATE TABLE with the same columns.
                J3.a_2.r(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)".replace("TEMP", ""))
            }
            // The flag is written only after the log table exists. It is set while holding the
            // lock, so code taking the same lock sees it after the table is in place.
            val initState: S_2 = trackerState.h_3
            // The cast throws ClassCastException if initState.b is not a ReentrantLock.
            val lock = initState.b as ReentrantLock
            lock.lock()
            try {
                initState.a = true
            } finally {
                lock.unlock()
            }
        }
        // The observer and intent are read under tracker.j, so both come from the same moment.
        synchronized(tracker.j) {
            val observer: v1.o_2? = tracker.i
            if (observer != null) {
                // When an observer is set, a null intent throws IllegalStateException instead of
                // being skipped.
                val intent: Intent = tracker.h ?: throw IllegalStateException("Required value was null.")
                observer.a(intent)
            }
        }
    }

    override fun e(connection: D1.a_2) = Unit

    /**
     * Drops every trigger whose name starts with room_fts_content_sync_. The match is
     * case-sensitive; other triggers are kept.
     */
    override fun f(connection: D1.a_2) {
        val triggerSql = mutableListOf<String>()
        // Names are collected and the statement closed before any DROP runs, so sqlite_master is
        // not altered while it is being read.
        connection.U("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.Q()) {
                // Column 0 is the trigger name, not its SQL.
                triggerSql.add(statement.k(0))
            }
        }
        triggerSql
            .filter { it.startsWith("room_fts_content_sync_") }
            .forEach { triggerName ->
                J3.a_2.r(connection, "DROP TRIGGER IF EXISTS $triggerName")
            }
    }

    /**
     * Checks the tables one at a time in a fixed order and returns at the first mismatch. Tables
     * after it are not checked in that call. The failure text names the table and entity and
     * prints both the expected and the found description.
     */
    override fun g(connection: D1.a_2): K4.l_2 {
        val _columnsJsonCache: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        // The integer first argument follows the primary-key position in the CREATE statement (1
        // for the key, 0 otherwise). The boolean follows NOT NULL.
        _columnsJsonCache.put("url", A1.j_2(1, "url", "TEXT", null, true, 1))
        _columnsJsonCache.put("body", A1.j_2(0, "body", "TEXT", null, true, 1))
        _columnsJsonCache.put("namespace", A1.j_2(0, "namespace", "TEXT", null, true, 1))
        _columnsJsonCache.put("fetched_at", A1.j_2(0, "fetched_at", "INTEGER", null, true, 1))
        _columnsJsonCache.put("expires_at", A1.j_2(0, "expires_at", "INTEGER", null, false, 1))
        _columnsJsonCache.put("last_accessed_at", A1.j_2(0, "last_accessed_at", "INTEGER", null, true, 1))
        _columnsJsonCache.put("size_bytes", A1.j_2(0, "size_bytes", "INTEGER", null, true, 1))
        val _indicesJsonCache: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        // Index names and columns must match the CREATE INDEX statements exactly, including the
        // ASC order.
        _indicesJsonCache.add(A1.l_2("index_json_cache_last_accessed_at", false, listOf("last_accessed_at"), listOf("ASC")))
        _indicesJsonCache.add(A1.l_2("index_json_cache_namespace", false, listOf("namespace"), listOf("ASC")))
        _indicesJsonCache.add(A1.l_2("index_json_cache_expires_at", false, listOf("expires_at"), listOf("ASC")))
        val _infoJsonCache: A1.m_2 = A1.m_2("json_cache", _columnsJsonCache, mutableSetOf(), _indicesJsonCache)
        val _existingJsonCache: A1.m_2 = H_2.Y(connection, "json_cache")
        // Equality covers columns, keys and indices together. A single changed nullability fails
        // the whole table.
        if (!_infoJsonCache.equals(_existingJsonCache)) {
            return K4.l_2(false, "json_cache(com.drareza.data.local.room.JsonCacheEntity).\n" +
                    " Expected:\n" + _infoJsonCache + "\n" +
                    " Found:\n" + _existingJsonCache)
        }
        val _columnsMetadataJsonCache: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsMetadataJsonCache.put("cache_key", A1.j_2(1, "cache_key", "TEXT", null, true, 1))
        _columnsMetadataJsonCache.put("body", A1.j_2(0, "body", "TEXT", null, true, 1))
        _columnsMetadataJsonCache.put("updated_at", A1.j_2(0, "updated_at", "INTEGER", null, true, 1))
        val _indicesMetadataJsonCache: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoMetadataJsonCache: A1.m_2 = A1.m_2("metadata_json_cache", _columnsMetadataJsonCache, mutableSetOf(), _indicesMetadataJsonCache)
        val _existingMetadataJsonCache: A1.m_2 = H_2.Y(connection, "metadata_json_cache")
        if (!_infoMetadataJsonCache.equals(_existingMetadataJsonCache)) {
            return K4.l_2(false, "metadata_json_cache(com.drareza.data.local.room.MetadataJsonCacheEntity).\n" +
                    " Expected:\n" + _infoMetadataJsonCache + "\n" +
                    " Found:\n" + _existingMetadataJsonCache)
        }
        val _columnsRemoteConfigJson: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsRemoteConfigJson.put("config_key", A1.j_2(1, "config_key", "TEXT", null, true, 1))
        _columnsRemoteConfigJson.put("body", A1.j_2(0, "body", "TEXT", null, true, 1))
        _columnsRemoteConfigJson.put("fetched_at", A1.j_2(0, "fetched_at", "INTEGER", null, true, 1))
        val _indicesRemoteConfigJson: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoRemoteConfigJson: A1.m_2 = A1.m_2("remote_config_json", _columnsRemoteConfigJson, mutableSetOf(), _indicesRemoteConfigJson)
        val _existingRemoteConfigJson: A1.m_2 = H_2.Y(connection, "remote_config_json")
        if (!_infoRemoteConfigJson.equals(_existingRemoteConfigJson)) {
            return K4.l_2(false, "remote_config_json(com.drareza.data.local.room.RemoteConfigJsonEntity).\n" +
                    " Expected:\n" + _infoRemoteConfigJson + "\n" +
                    " Found:\n" + _existingRemoteConfigJson)
        }
        val _columnsDnsBootstrapJson: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsDnsBootstrapJson.put("cache_key", A1.j_2(1, "cache_key", "TEXT", null, true, 1))
        _columnsDnsBootstrapJson.put("body", A1.j_2(0, "body", "TEXT", null, true, 1))
        _columnsDnsBootstrapJson.put("fetched_at", A1.j_2(0, "fetched_at", "INTEGER", null, true, 1))
        _columnsDnsBootstrapJson.put("ttl_seconds", A1.j_2(0, "ttl_seconds", "INTEGER", null, true, 1))
        val _indicesDnsBootstrapJson: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoDnsBootstrapJson: A1.m_2 = A1.m_2("dns_bootstrap_json", _columnsDnsBootstrapJson, mutableSetOf(), _indicesDnsBootstrapJson)
        val _existingDnsBootstrapJson: A1.m_2 = H_2.Y(connection, "dns_bootstrap_json")
        if (!_infoDnsBootstrapJson.equals(_existingDnsBootstrapJson)) {
            return K4.l_2(false, "dns_bootstrap_json(com.drareza.data.local.room.DnsBootstrapJsonEntity).\n" +
                    " Expected:\n" + _infoDnsBootstrapJson + "\n" +
                    " Found:\n" + _existingDnsBootstrapJson)
        }
        val _columnsLiveChannelNames: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsLiveChannelNames.put("profile_id", A1.j_2(1, "profile_id", "TEXT", null, true, 1))
        // Key position 2 matches short_id being second in PRIMARY KEY(profile_id, short_id).
        _columnsLiveChannelNames.put("short_id", A1.j_2(2, "short_id", "TEXT", null, true, 1))
        _columnsLiveChannelNames.put("display_name", A1.j_2(0, "display_name", "TEXT", null, true, 1))
        _columnsLiveChannelNames.put("updated_at", A1.j_2(0, "updated_at", "INTEGER", null, true, 1))
        val _indicesLiveChannelNames: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoLiveChannelNames: A1.m_2 = A1.m_2("live_channel_names", _columnsLiveChannelNames, mutableSetOf(), _indicesLiveChannelNames)
        val _existingLiveChannelNames: A1.m_2 = H_2.Y(connection, "live_channel_names")
        if (!_infoLiveChannelNames.equals(_existingLiveChannelNames)) {
            return K4.l_2(false, "live_channel_names(com.drareza.data.local.room.LiveChannelNameEntity).\n" +
                    " Expected:\n" + _infoLiveChannelNames + "\n" +
                    " Found:\n" + _existingLiveChannelNames)
        }
        val _columnsOffAirAudioSeen: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsOffAirAudioSeen.put("play_url", A1.j_2(1, "play_url", "TEXT", null, true, 1))
        _columnsOffAirAudioSeen.put("expires_at_ms", A1.j_2(0, "expires_at_ms", "INTEGER", null, true, 1))
        val _indicesOffAirAudioSeen: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoOffAirAudioSeen: A1.m_2 = A1.m_2("off_air_audio_seen", _columnsOffAirAudioSeen, mutableSetOf(), _indicesOffAirAudioSeen)
        val _existingOffAirAudioSeen: A1.m_2 = H_2.Y(connection, "off_air_audio_seen")
        if (!_infoOffAirAudioSeen.equals(_existingOffAirAudioSeen)) {
            return K4.l_2(false, "off_air_audio_seen(com.drareza.data.local.room.OffAirAudioSeenEntity).\n" +
                    " Expected:\n" + _infoOffAirAudioSeen + "\n" +
                    " Found:\n" + _existingOffAirAudioSeen)
        }
        val _columnsOffAirSignalDedupe: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsOffAirSignalDedupe.put("play_url", A1.j_2(1, "play_url", "TEXT", null, true, 1))
        _columnsOffAirSignalDedupe.put("channel_number", A1.j_2(0, "channel_number", "TEXT", null, true, 1))
        _columnsOffAirSignalDedupe.put("expires_at_ms", A1.j_2(0, "expires_at_ms", "INTEGER", null, true, 1))
        val _indicesOffAirSignalDedupe: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoOffAirSignalDedupe: A1.m_2 = A1.m_2("off_air_signal_dedupe", _columnsOffAirSignalDedupe, mutableSetOf(), _indicesOffAirSignalDedupe)
        val _existingOffAirSignalDedupe: A1.m_2 = H_2.Y(connection, "off_air_signal_dedupe")
        if (!_infoOffAirSignalDedupe.equals(_existingOffAirSignalDedupe)) {
            return K4.l_2(false, "off_air_signal_dedupe(com.drareza.data.local.room.OffAirSignalDedupeEntity).\n" +
                    " Expected:\n" + _infoOffAirSignalDedupe + "\n" +
                    " Found:\n" + _existingOffAirSignalDedupe)
        }
        val _columnsStreamErrorAck: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        // Key position 1 on id. Its AUTOINCREMENT is not part of what is compared here.
        _columnsStreamErrorAck.put("id", A1.j_2(1, "id", "INTEGER", null, true, 1))
        _columnsStreamErrorAck.put("reported_at_ms", A1.j_2(0, "reported_at_ms", "INTEGER", null, true, 1))
        _columnsStreamErrorAck.put("device_key", A1.j_2(0, "device_key", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("account_number", A1.j_2(0, "account_number", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("stream_id", A1.j_2(0, "stream_id", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("stream_type", A1.j_2(0, "stream_type", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("stream_title", A1.j_2(0, "stream_title", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("device_type", A1.j_2(0, "device_type", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("device_model", A1.j_2(0, "device_model", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("what_happened", A1.j_2(0, "what_happened", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("crash_type", A1.j_2(0, "crash_type", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("http_status", A1.j_2(0, "http_status", "INTEGER", null, true, 1))
        _columnsStreamErrorAck.put("success", A1.j_2(0, "success", "INTEGER", null, true, 1))
        _columnsStreamErrorAck.put("received", A1.j_2(0, "received", "INTEGER", null, false, 1))
        _columnsStreamErrorAck.put("stored", A1.j_2(0, "stored", "INTEGER", null, false, 1))
        _columnsStreamErrorAck.put("suppressed", A1.j_2(0, "suppressed", "INTEGER", null, false, 1))
        _columnsStreamErrorAck.put("message", A1.j_2(0, "message", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("suppress_seconds", A1.j_2(0, "suppress_seconds", "INTEGER", null, false, 1))
        _columnsStreamErrorAck.put("suppress_until", A1.j_2(0, "suppress_until", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("raw_response_json", A1.j_2(0, "raw_response_json", "TEXT", null, false, 1))
        _columnsStreamErrorAck.put("upload_error", A1.j_2(0, "upload_error", "TEXT", null, false, 1))
        val _indicesStreamErrorAck: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoStreamErrorAck: A1.m_2 = A1.m_2("stream_error_ack", _columnsStreamErrorAck, mutableSetOf(), _indicesStreamErrorAck)
        val _existingStreamErrorAck: A1.m_2 = H_2.Y(connection, "stream_error_ack")
        if (!_infoStreamErrorAck.equals(_existingStreamErrorAck)) {
            return K4.l_2(false, "stream_error_ack(com.drareza.data.local.room.StreamErrorAckEntity).\n" +
                    " Expected:\n" + _infoStreamErrorAck + "\n" +
                    " Found:\n" + _existingStreamErrorAck)
        }
        val _columnsStreamFaultSuppress: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsStreamFaultSuppress.put("stream_id", A1.j_2(1, "stream_id", "TEXT", null, true, 1))
        _columnsStreamFaultSuppress.put("suppress_until_ms", A1.j_2(0, "suppress_until_ms", "INTEGER", null, true, 1))
        _columnsStreamFaultSuppress.put("stream_title", A1.j_2(0, "stream_title", "TEXT", null, false, 1))
        _columnsStreamFaultSuppress.put("stream_type", A1.j_2(0, "stream_type", "TEXT", null, false, 1))
        _columnsStreamFaultSuppress.put("marked_at_ms", A1.j_2(0, "marked_at_ms", "INTEGER", null, true, 1))
        val _indicesStreamFaultSuppress: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoStreamFaultSuppress: A1.m_2 = A1.m_2("stream_fault_suppress", _columnsStreamFaultSuppress, mutableSetOf(), _indicesStreamFaultSuppress)
        val _existingStreamFaultSuppress: A1.m_2 = H_2.Y(connection, "stream_fault_suppress")
        if (!_infoStreamFaultSuppress.equals(_existingStreamFaultSuppress)) {
            return K4.l_2(false, "stream_fault_suppress(com.drareza.data.local.room.StreamFaultSuppressEntity).\n" +
                    " Expected:\n" + _infoStreamFaultSuppress + "\n" +
                    " Found:\n" + _existingStreamFaultSuppress)
        }
        val _columnsAdultContinue: MutableMap<String, A1.j_2> = mutableMapOf<String, A1.j_2>()
        _columnsAdultContinue.put("id", A1.j_2(1, "id", "TEXT", null, true, 1))
        _columnsAdultContinue.put("name", A1.j_2(0, "name", "TEXT", null, true, 1))
        _columnsAdultContinue.put("imageUrl", A1.j_2(0, "imageUrl", "TEXT", null, false, 1))
        _columnsAdultContinue.put("positionMs", A1.j_2(0, "positionMs", "INTEGER", null, true, 1))
        _columnsAdultContinue.put("durationMs", A1.j_2(0, "durationMs", "INTEGER", null, true, 1))
        _columnsAdultContinue.put("updatedAtMs", A1.j_2(0, "updatedAtMs", "INTEGER", null, true, 1))
        val _indicesAdultContinue: MutableSet<A1.l_2> = mutableSetOf<A1.l_2>()
        val _infoAdultContinue: A1.m_2 = A1.m_2("adult_continue", _columnsAdultContinue, mutableSetOf(), _indicesAdultContinue)
        val _existingAdultContinue: A1.m_2 = H_2.Y(connection, "adult_continue")
        if (!_infoAdultContinue.equals(_existingAdultContinue)) {
            return K4.l_2(false, "adult_continue(com.drareza.data.local.room.AdultContinueEntity).\n" +
                    " Expected:\n" + _infoAdultContinue + "\n" +
                    " Found:\n" + _existingAdultContinue)
        }
        // Reached only when all ten tables matched.
        return K4.l_2(true, null)
    }
}
