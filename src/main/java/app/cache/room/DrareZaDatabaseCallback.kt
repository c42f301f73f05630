/*
 * Defines the version-6 schema Room uses for this database. createAllTables issues the CREATE
 * statements for ten tables plus the room_master_table identity row, and dropAllTables removes
 * those ten tables. onValidateSchema rebuilds each expected table description and compares it with
 * what the open file actually holds. Room's open logic calls these hooks: creation on a fresh
 * file, pre-migration before upgrade steps, validation of the result, and onOpen once the
 * connection is ready. The DDL strings, the column and index descriptions in onValidateSchema, and
 * the identity hash must change together, because any difference in column, type, nullability, key
 * position or index fails validation.
 */
package app.cache.room

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.drareza.data.local.room.DrareZaRoomDatabase_Impl

/**
 * The superclass gets schema version 6, the identity hash for this schema (the same string
 * createAllTables stores in room_master_table), and a second hash Room accepts as a legacy
 * identity; the database reference is used only in onOpen.
 */
internal class DrareZaDatabaseCallback(
    private val database: DrareZaRoomDatabase_Impl,
) : RoomOpenDelegate(6, "744392a4dbaf020fc5dca08a5b819da0", "476f9d68384761626a85d89def8a1970") {
    /**
     * Runs when Room builds the schema from scratch, for a new file or after dropAllTables in a
     * destructive reset; statements run in order, so each index follows its table's CREATE.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS leaves an existing table untouched, old columns included, so a stale
        // json_cache passes through here and is caught only by onValidateSchema; url is the sole
        // key, so each url has at most one row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `json_cache` (`url` TEXT NOT NULL, `body` TEXT NOT NULL, `namespace` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, `expires_at` INTEGER, `last_accessed_at` INTEGER NOT NULL, `size_bytes` INTEGER NOT NULL, PRIMARY KEY(`url`))")
        // onValidateSchema expects exactly these three index names, all non-unique and ascending,
        // so renaming one here without changing it there fails validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_json_cache_last_accessed_at` ON `json_cache` (`last_accessed_at`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_json_cache_namespace` ON `json_cache` (`namespace`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_json_cache_expires_at` ON `json_cache` (`expires_at`)")
        // metadata_json_cache and remote_config_json each key on a single text column, so one key
        // holds one body with its timestamp.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `metadata_json_cache` (`cache_key` TEXT NOT NULL, `body` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `remote_config_json` (`config_key` TEXT NOT NULL, `body` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`config_key`))")
        // Columns line up with DnsBootstrapJsonEntity's cacheKey, body, fetchedAt and ttlSeconds,
        // and all four are NOT NULL, matching its non-null Kotlin types.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dns_bootstrap_json` (`cache_key` TEXT NOT NULL, `body` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, `ttl_seconds` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        // Composite key in the order profile_id then short_id, so the same short_id may appear
        // once per profile_id; the validator's key positions 1 and 2 must follow this order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `live_channel_names` (`profile_id` TEXT NOT NULL, `short_id` TEXT NOT NULL, `display_name` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`profile_id`, `short_id`))")
        // Both off-air tables key on play_url alone, so each URL has one row with a required
        // expires_at_ms; off_air_signal_dedupe also stores the channel_number for that URL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `off_air_audio_seen` (`play_url` TEXT NOT NULL, `expires_at_ms` INTEGER NOT NULL, PRIMARY KEY(`play_url`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `off_air_signal_dedupe` (`play_url` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `expires_at_ms` INTEGER NOT NULL, PRIMARY KEY(`play_url`))")
        // AUTOINCREMENT makes SQLite assign ids that are not reused after deletion and keep a
        // sqlite_sequence table for it; besides id and reported_at_ms, only http_status and
        // success are NOT NULL, and every other report field may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stream_error_ack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reported_at_ms` INTEGER NOT NULL, `device_key` TEXT, `account_number` TEXT, `stream_id` TEXT, `stream_type` TEXT, `stream_title` TEXT, `device_type` TEXT, `device_model` TEXT, `what_happened` TEXT, `crash_type` TEXT, `http_status` INTEGER NOT NULL, `success` INTEGER NOT NULL, `received` INTEGER, `stored` INTEGER, `suppressed` INTEGER, `message` TEXT, `suppress_seconds` INTEGER, `suppress_until` TEXT, `raw_response_json` TEXT, `upload_error` TEXT)")
        // One suppression row per stream_id; suppress_until_ms and marked_at_ms are required,
        // while title and type are optional.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stream_fault_suppress` (`stream_id` TEXT NOT NULL, `suppress_until_ms` INTEGER NOT NULL, `stream_title` TEXT, `stream_type` TEXT, `marked_at_ms` INTEGER NOT NULL, PRIMARY KEY(`stream_id`))")
        // These column names are camelCase, unlike the other tables, and onValidateSchema uses the
        // same spelling because TableInfo compares names as strings.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `adult_continue` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `imageUrl` TEXT, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table records which schema the file holds; INSERT OR REPLACE on the fixed id
        // keeps it to one row, and Room compares the stored hash on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '744392a4dbaf020fc5dca08a5b819da0')")
    }

    /**
     * Drops the ten app tables, and each table's indexes go with it, but leaves room_master_table
     * in place; createAllTables afterwards overwrites its hash row.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `json_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `metadata_json_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `remote_config_json`")
        connection.execSQL("DROP TABLE IF EXISTS `dns_bootstrap_json`")
        connection.execSQL("DROP TABLE IF EXISTS `live_channel_names`")
        connection.execSQL("DROP TABLE IF EXISTS `off_air_audio_seen`")
        connection.execSQL("DROP TABLE IF EXISTS `off_air_signal_dedupe`")
        connection.execSQL("DROP TABLE IF EXISTS `stream_error_ack`")
        connection.execSQL("DROP TABLE IF EXISTS `stream_fault_suppress`")
        connection.execSQL("DROP TABLE IF EXISTS `adult_continue`")
    }

    /**
     * Nothing extra is needed after creation, since createAllTables already wrote the identity
     * row.
     */
    override fun onCreate(connection: SQLiteConnection) = Unit

    override fun onOpen(connection: SQLiteConnection) {
        // The invalidation tracker (modification log table, temp_store/recursive_triggers pragmas,
        // multi-instance observer) is set up by Room's own code for this connection.
        database.initInvalidationTracker(connection)
    }

    /**
     * No work after migration; triggers dropped in onPreMigrate are not recreated here.
     */
    override fun onPostMigrate(connection: SQLiteConnection) = Unit

    /**
     * Runs before migration steps. It collects every trigger name from sqlite_master, then drops
     * those with the room_fts_content_sync_ prefix. No table created above defines a trigger, so
     * for this schema the match list normally ends empty.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {
        val triggerSql = mutableListOf<String>()
        // use closes the statement even if a step throws; names are gathered first and dropped
        // afterwards, so no DROP runs while this query is still being stepped.
        connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { statement ->
            while (statement.step()) {
                // Column 0 is the trigger name, so the list holds names despite being called
                // triggerSql.
                triggerSql.add(statement.getText(0))
            }
        }
        // Only prefixed names are dropped, e.g. room_fts_content_sync_x_BEFORE_UPDATE would go
        // while audit_x would stay; IF EXISTS avoids an error if a trigger is already gone.
        triggerSql
            .filter { it.startsWith("room_fts_content_sync_") }
            .forEach { triggerName ->
                connection.execSQL("DROP TRIGGER IF EXISTS $triggerName")
            }
    }

    /**
     * Checks tables in the order createAllTables makes them and returns at the first mismatch, so
     * a failure names one table even if several differ. For each table it builds the expected
     * TableInfo from hard-coded columns and indices with an empty foreign-key set, reads the live
     * description from the connection, and compares the two with equals.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are name, SQL type, NOT NULL flag, position in the primary key (0 when
        // not part of it), default value and origin; url's 1 marks it as the whole key.
        val _columnsJsonCache: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsJsonCache.put("url", TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJsonCache.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJsonCache.put("namespace", TableInfo.Column("namespace", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJsonCache.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // expires_at is the only json_cache column whose NOT NULL flag is false, matching its
        // nullable DDL; flipping either side alone makes validation fail.
        _columnsJsonCache.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJsonCache.put("last_accessed_at", TableInfo.Column("last_accessed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJsonCache.put("size_bytes", TableInfo.Column("size_bytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Index arguments are name, unique flag, columns and sort orders, and all three indexes
        // here are non-unique, ascending and single-column.
        val _indicesJsonCache: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        _indicesJsonCache.add(TableInfo.Index("index_json_cache_last_accessed_at", false, listOf("last_accessed_at"), listOf("ASC")))
        _indicesJsonCache.add(TableInfo.Index("index_json_cache_namespace", false, listOf("namespace"), listOf("ASC")))
        _indicesJsonCache.add(TableInfo.Index("index_json_cache_expires_at", false, listOf("expires_at"), listOf("ASC")))
        // The third argument is the foreign-key set, empty because no table declares one.
        val _infoJsonCache: TableInfo = TableInfo("json_cache", _columnsJsonCache, mutableSetOf(), _indicesJsonCache)
        // Reads the columns, foreign keys and indices actually present in the file under this
        // table name.
        val _existingJsonCache: TableInfo = TableInfo.read(connection, "json_cache")
        // On mismatch the message gives the table, the entity class, then the expected and found
        // descriptions, so the differing column can be read off directly.
        if (!_infoJsonCache.equals(_existingJsonCache)) {
            return RoomOpenDelegate.ValidationResult(false, "json_cache(com.drareza.data.local.room.JsonCacheEntity).\n" +
                    " Expected:\n" + _infoJsonCache + "\n" +
                    " Found:\n" + _existingJsonCache)
        }
        val _columnsMetadataJsonCache: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsMetadataJsonCache.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMetadataJsonCache.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMetadataJsonCache.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Like every table after json_cache, metadata_json_cache declares no index, so its
        // expected index set stays empty.
        val _indicesMetadataJsonCache: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoMetadataJsonCache: TableInfo = TableInfo("metadata_json_cache", _columnsMetadataJsonCache, mutableSetOf(), _indicesMetadataJsonCache)
        val _existingMetadataJsonCache: TableInfo = TableInfo.read(connection, "metadata_json_cache")
        if (!_infoMetadataJsonCache.equals(_existingMetadataJsonCache)) {
            return RoomOpenDelegate.ValidationResult(false, "metadata_json_cache(com.drareza.data.local.room.MetadataJsonCacheEntity).\n" +
                    " Expected:\n" + _infoMetadataJsonCache + "\n" +
                    " Found:\n" + _existingMetadataJsonCache)
        }
        val _columnsRemoteConfigJson: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsRemoteConfigJson.put("config_key", TableInfo.Column("config_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteConfigJson.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRemoteConfigJson.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesRemoteConfigJson: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoRemoteConfigJson: TableInfo = TableInfo("remote_config_json", _columnsRemoteConfigJson, mutableSetOf(), _indicesRemoteConfigJson)
        val _existingRemoteConfigJson: TableInfo = TableInfo.read(connection, "remote_config_json")
        if (!_infoRemoteConfigJson.equals(_existingRemoteConfigJson)) {
            return RoomOpenDelegate.ValidationResult(false, "remote_config_json(com.drareza.data.local.room.RemoteConfigJsonEntity).\n" +
                    " Expected:\n" + _infoRemoteConfigJson + "\n" +
                    " Found:\n" + _existingRemoteConfigJson)
        }
        // Expected shape of dns_bootstrap_json: four required columns, with cache_key as the whole
        // key.
        val _columnsDnsBootstrapJson: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsDnsBootstrapJson.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDnsBootstrapJson.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDnsBootstrapJson.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDnsBootstrapJson.put("ttl_seconds", TableInfo.Column("ttl_seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesDnsBootstrapJson: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoDnsBootstrapJson: TableInfo = TableInfo("dns_bootstrap_json", _columnsDnsBootstrapJson, mutableSetOf(), _indicesDnsBootstrapJson)
        val _existingDnsBootstrapJson: TableInfo = TableInfo.read(connection, "dns_bootstrap_json")
        if (!_infoDnsBootstrapJson.equals(_existingDnsBootstrapJson)) {
            return RoomOpenDelegate.ValidationResult(false, "dns_bootstrap_json(com.drareza.data.local.room.DnsBootstrapJsonEntity).\n" +
                    " Expected:\n" + _infoDnsBootstrapJson + "\n" +
                    " Found:\n" + _existingDnsBootstrapJson)
        }
        val _columnsLiveChannelNames: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // Key positions 1 and 2 follow PRIMARY KEY(profile_id, short_id), and swapping them here
        // or in the DDL breaks the match.
        _columnsLiveChannelNames.put("profile_id", TableInfo.Column("profile_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLiveChannelNames.put("short_id", TableInfo.Column("short_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLiveChannelNames.put("display_name", TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLiveChannelNames.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesLiveChannelNames: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoLiveChannelNames: TableInfo = TableInfo("live_channel_names", _columnsLiveChannelNames, mutableSetOf(), _indicesLiveChannelNames)
        val _existingLiveChannelNames: TableInfo = TableInfo.read(connection, "live_channel_names")
        if (!_infoLiveChannelNames.equals(_existingLiveChannelNames)) {
            return RoomOpenDelegate.ValidationResult(false, "live_channel_names(com.drareza.data.local.room.LiveChannelNameEntity).\n" +
                    " Expected:\n" + _infoLiveChannelNames + "\n" +
                    " Found:\n" + _existingLiveChannelNames)
        }
        // off_air_audio_seen has play_url as key plus a required expiry, and the next table adds
        // channel_number to the same shape.
        val _columnsOffAirAudioSeen: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsOffAirAudioSeen.put("play_url", TableInfo.Column("play_url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOffAirAudioSeen.put("expires_at_ms", TableInfo.Column("expires_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesOffAirAudioSeen: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoOffAirAudioSeen: TableInfo = TableInfo("off_air_audio_seen", _columnsOffAirAudioSeen, mutableSetOf(), _indicesOffAirAudioSeen)
        val _existingOffAirAudioSeen: TableInfo = TableInfo.read(connection, "off_air_audio_seen")
        if (!_infoOffAirAudioSeen.equals(_existingOffAirAudioSeen)) {
            return RoomOpenDelegate.ValidationResult(false, "off_air_audio_seen(com.drareza.data.local.room.OffAirAudioSeenEntity).\n" +
                    " Expected:\n" + _infoOffAirAudioSeen + "\n" +
                    " Found:\n" + _existingOffAirAudioSeen)
        }
        val _columnsOffAirSignalDedupe: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsOffAirSignalDedupe.put("play_url", TableInfo.Column("play_url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOffAirSignalDedupe.put("channel_number", TableInfo.Column("channel_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOffAirSignalDedupe.put("expires_at_ms", TableInfo.Column("expires_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesOffAirSignalDedupe: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoOffAirSignalDedupe: TableInfo = TableInfo("off_air_signal_dedupe", _columnsOffAirSignalDedupe, mutableSetOf(), _indicesOffAirSignalDedupe)
        val _existingOffAirSignalDedupe: TableInfo = TableInfo.read(connection, "off_air_signal_dedupe")
        if (!_infoOffAirSignalDedupe.equals(_existingOffAirSignalDedupe)) {
            return RoomOpenDelegate.ValidationResult(false, "off_air_signal_dedupe(com.drareza.data.local.room.OffAirSignalDedupeEntity).\n" +
                    " Expected:\n" + _infoOffAirSignalDedupe + "\n" +
                    " Found:\n" + _existingOffAirSignalDedupe)
        }
        val _columnsStreamErrorAck: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        // id is INTEGER, NOT NULL and key position 1, matching the AUTOINCREMENT column;
        // AUTOINCREMENT itself is not part of this description.
        _columnsStreamErrorAck.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("reported_at_ms", TableInfo.Column("reported_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("device_key", TableInfo.Column("device_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("account_number", TableInfo.Column("account_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("stream_id", TableInfo.Column("stream_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("stream_type", TableInfo.Column("stream_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("stream_title", TableInfo.Column("stream_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("device_type", TableInfo.Column("device_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("device_model", TableInfo.Column("device_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("what_happened", TableInfo.Column("what_happened", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("crash_type", TableInfo.Column("crash_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // http_status and success are NOT NULL while received, stored and suppressed are not, so
        // each flag here must track its column's nullability.
        _columnsStreamErrorAck.put("http_status", TableInfo.Column("http_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("success", TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("received", TableInfo.Column("received", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("stored", TableInfo.Column("stored", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("suppressed", TableInfo.Column("suppressed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("message", TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("suppress_seconds", TableInfo.Column("suppress_seconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("suppress_until", TableInfo.Column("suppress_until", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("raw_response_json", TableInfo.Column("raw_response_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamErrorAck.put("upload_error", TableInfo.Column("upload_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesStreamErrorAck: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoStreamErrorAck: TableInfo = TableInfo("stream_error_ack", _columnsStreamErrorAck, mutableSetOf(), _indicesStreamErrorAck)
        val _existingStreamErrorAck: TableInfo = TableInfo.read(connection, "stream_error_ack")
        if (!_infoStreamErrorAck.equals(_existingStreamErrorAck)) {
            return RoomOpenDelegate.ValidationResult(false, "stream_error_ack(com.drareza.data.local.room.StreamErrorAckEntity).\n" +
                    " Expected:\n" + _infoStreamErrorAck + "\n" +
                    " Found:\n" + _existingStreamErrorAck)
        }
        // Five columns, of which stream_title and stream_type are the only optional ones.
        val _columnsStreamFaultSuppress: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsStreamFaultSuppress.put("stream_id", TableInfo.Column("stream_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamFaultSuppress.put("suppress_until_ms", TableInfo.Column("suppress_until_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamFaultSuppress.put("stream_title", TableInfo.Column("stream_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamFaultSuppress.put("stream_type", TableInfo.Column("stream_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStreamFaultSuppress.put("marked_at_ms", TableInfo.Column("marked_at_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesStreamFaultSuppress: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoStreamFaultSuppress: TableInfo = TableInfo("stream_fault_suppress", _columnsStreamFaultSuppress, mutableSetOf(), _indicesStreamFaultSuppress)
        val _existingStreamFaultSuppress: TableInfo = TableInfo.read(connection, "stream_fault_suppress")
        if (!_infoStreamFaultSuppress.equals(_existingStreamFaultSuppress)) {
            return RoomOpenDelegate.ValidationResult(false, "stream_fault_suppress(com.drareza.data.local.room.StreamFaultSuppressEntity).\n" +
                    " Expected:\n" + _infoStreamFaultSuppress + "\n" +
                    " Found:\n" + _existingStreamFaultSuppress)
        }
        // Names are compared exactly, so these camelCase spellings must match the DDL.
        val _columnsAdultContinue: MutableMap<String, TableInfo.Column> = mutableMapOf<String, TableInfo.Column>()
        _columnsAdultContinue.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdultContinue.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // imageUrl is the only nullable adult_continue column.
        _columnsAdultContinue.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdultContinue.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdultContinue.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdultContinue.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _indicesAdultContinue: MutableSet<TableInfo.Index> = mutableSetOf<TableInfo.Index>()
        val _infoAdultContinue: TableInfo = TableInfo("adult_continue", _columnsAdultContinue, mutableSetOf(), _indicesAdultContinue)
        val _existingAdultContinue: TableInfo = TableInfo.read(connection, "adult_continue")
        if (!_infoAdultContinue.equals(_existingAdultContinue)) {
            return RoomOpenDelegate.ValidationResult(false, "adult_continue(com.drareza.data.local.room.AdultContinueEntity).\n" +
                    " Expected:\n" + _infoAdultContinue + "\n" +
                    " Found:\n" + _existingAdultContinue)
        }
        // Reached only when all ten tables matched, so no message is given.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
