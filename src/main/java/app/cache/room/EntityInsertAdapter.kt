/*
 * Writes one entity into the table selected by kind. insert picks the INSERT text for that table,
 * then bind fills its placeholders in the same column order from an object of the matching entity
 * class, so kind and object type must agree or the cast in bind throws. Kinds 0 to 7 cover
 * adult_continue through stream_error_ack, and any other kind targets stream_fault_suppress.
 * Nullable fields are written as SQL NULL. The companion holds a Room builder for the database
 * file and a helper that runs one statement on a pooled connection.
 */
package app.cache.room

import android.content.Context
import androidx.room.PooledConnection
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.drareza.data.local.room.DrareZaRoomDatabase

/** Binds and inserts the entity of the table selected by [kind]. */
class EntityInsertAdapter(val kind: Int) {
    /**
     * Companion members need no adapter instance or kind.
     */
    companion object {
        /**
         * Returns only the builder; the caller adds options and calls build, and the name refers
         * to a file in the app's database directory.
         */
        fun createDatabase(context: Context): RoomDatabase.Builder<DrareZaRoomDatabase> {
            if ("drareza_room.db".isBlank()) {
                throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
            }
            return Room.databaseBuilder(context, DrareZaRoomDatabase::class.java, "drareza_room.db")
        }

        /** Prepares [s] on [source] and steps it once. */
        suspend fun withTransaction(source: PooledConnection, s: String) {
            // usePrepared closes the statement when the block ends; the step result is discarded,
            // so a query would hand nothing back to the caller.
            source.usePrepared(s) { it.step() }
        }
    }

    /**
     * Parameter indexes start at 1 and must match the column list of the INSERT text that insert
     * chooses for the same kind.
     */
    fun bind(statement: SQLiteStatement, o: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 binds adult_continue in the order id, name, imageUrl, positionMs,
                // durationMs, updatedAtMs.
                val entity = o as AdultContinueEntity
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.name)
                val imageUrl = entity.imageUrl
                // A null imageUrl is bound as NULL; the other adult_continue fields are non-null.
                if (imageUrl == null) statement.bindNull(3) else statement.bindText(3, imageUrl)
                statement.bindLong(4, entity.positionMs)
                statement.bindLong(5, entity.durationMs)
                statement.bindLong(6, entity.updatedAtMs)
            }

            1 -> {
                val entity = o as DnsBootstrapJsonEntity
                // Four values in the order cache_key, body, fetched_at, ttl_seconds.
                statement.bindText(1, entity.cacheKey)
                statement.bindText(2, entity.body)
                statement.bindLong(3, entity.fetchedAt)
                statement.bindLong(4, entity.ttlSeconds)
            }

            2 -> {
                // Seven values in json_cache column order, with url first.
                val entity = o as JsonCacheEntity
                statement.bindText(1, entity.url)
                statement.bindText(2, entity.body)
                statement.bindText(3, entity.namespace)
                statement.bindLong(4, entity.fetchedAt)
                val expiresAt = entity.expiresAt
                // A null expiresAt is stored as NULL, which the kind 2 lookup in CacheStatement
                // reads back as null.
                if (expiresAt == null) statement.bindNull(5) else statement.bindLong(5, expiresAt)
                statement.bindLong(6, entity.lastAccessedAt)
                statement.bindLong(7, entity.sizeBytes)
            }

            3 -> {
                val entity = o as LiveChannelNameEntity
                statement.bindText(1, entity.profileId)
                statement.bindText(2, entity.shortId)
                statement.bindText(3, entity.displayName)
                statement.bindLong(4, entity.updatedAt)
            }

            4 -> {
                // Three values: cache_key, body, updated_at.
                val entity = o as MetadataJsonCacheEntity
                statement.bindText(1, entity.cacheKey)
                statement.bindText(2, entity.body)
                statement.bindLong(3, entity.updatedAt)
            }

            5 -> {
                val entity = o as OffAirAudioSeenEntity
                statement.bindText(1, entity.playUrl)
                statement.bindLong(2, entity.expiresAtMs)
            }

            6 -> {
                val entity = o as RemoteConfigJsonEntity
                statement.bindText(1, entity.configKey)
                statement.bindText(2, entity.body)
                statement.bindLong(3, entity.fetchedAt)
            }

            7 -> {
                val record = o as StreamErrorRecord
                // The INSERT wraps this slot in nullif(?, 0), so an id of 0 is stored as NULL
                // instead of 0.
                statement.bindLong(1, record.id)
                statement.bindLong(2, record.reportedAtMs)
                // Each nullable text field from here through column 11 is bound as NULL when
                // absent, and as text otherwise.
                val deviceKey = record.deviceKey
                if (deviceKey == null) statement.bindNull(3) else statement.bindText(3, deviceKey)
                val accountNumber = record.accountNumber
                if (accountNumber == null) statement.bindNull(4) else statement.bindText(
                    4,
                    accountNumber
                )
                val streamId = record.streamId
                if (streamId == null) statement.bindNull(5) else statement.bindText(5, streamId)
                val streamType = record.streamType
                if (streamType == null) statement.bindNull(6) else statement.bindText(6, streamType)
                val streamTitle = record.streamTitle
                if (streamTitle == null) statement.bindNull(7) else statement.bindText(
                    7,
                    streamTitle
                )
                val deviceType = record.deviceType
                if (deviceType == null) statement.bindNull(8) else statement.bindText(8, deviceType)
                val deviceModel = record.deviceModel
                if (deviceModel == null) statement.bindNull(9) else statement.bindText(
                    9,
                    deviceModel
                )
                val whatHappened = record.whatHappened
                if (whatHappened == null) statement.bindNull(10) else statement.bindText(
                    10,
                    whatHappened
                )
                val crashType = record.crashType
                if (crashType == null) statement.bindNull(11) else statement.bindText(
                    11,
                    crashType
                )
                // httpStatus is widened to long, and success is stored as 1 or 0.
                statement.bindLong(12, record.httpStatus.toLong())
                statement.bindLong(13, if (record.success) 1L else 0L)
                // received and stored are nullable numbers, bound as NULL or widened to long.
                val received = record.received
                if (received == null) statement.bindNull(14) else statement.bindLong(
                    14,
                    received.toLong()
                )
                val stored = record.stored
                if (stored == null) statement.bindNull(15) else statement.bindLong(
                    15,
                    stored.toLong()
                )
                val suppressed = record.suppressed
                // The nullable Boolean becomes 1, 0 or NULL: true gives 1, false gives 0, and null
                // stays NULL.
                val intOrNull = if (suppressed != null) (if (suppressed) 1 else 0) else null
                if (intOrNull == null) statement.bindNull(16) else statement.bindLong(
                    16,
                    intOrNull.toLong()
                )
                val message = record.message
                if (message == null) statement.bindNull(17) else statement.bindText(17, message)
                val suppressSeconds = record.suppressSeconds
                if (suppressSeconds == null) statement.bindNull(18) else statement.bindLong(
                    18,
                    suppressSeconds.toLong()
                )
                val suppressUntil = record.suppressUntil
                if (suppressUntil == null) statement.bindNull(19) else statement.bindText(
                    19,
                    suppressUntil
                )
                val rawResponseJson = record.rawResponseJson
                if (rawResponseJson == null) statement.bindNull(20) else statement.bindText(
                    20,
                    rawResponseJson
                )
                // Column 21 is the last of the 21 placeholders in the stream_error_ack INSERT.
                val uploadError = record.uploadError
                if (uploadError == null) statement.bindNull(21) else statement.bindText(21, uploadError)
            }

            else -> {
                // A null streamTitle or streamType is stored as SQL NULL.
                val entity = o as StreamFaultSuppressEntity
                // Five values in column order: stream_id, suppress_until_ms, stream_title,
                // stream_type, marked_at_ms.
                statement.bindText(1, entity.streamId)
                statement.bindLong(2, entity.suppressUntilMs)
                val streamTitle = entity.streamTitle
                if (streamTitle == null) statement.bindNull(3) else statement.bindText(3, streamTitle)
                val streamType = entity.streamType
                if (streamType == null) statement.bindNull(4) else statement.bindText(4, streamType)
                statement.bindLong(5, entity.markedAtMs)
            }
        }
    }

    fun insert(connection: SQLiteConnection, o: Any?) {
        // A null entity returns before any statement is prepared, so nothing is written.
        if (o == null) return
        connection.prepare(
            sql = when (kind) {
                // INSERT OR REPLACE deletes any existing row with a conflicting key before
                // inserting, so writing the same id again overwrites the earlier resume position.
                0 -> "INSERT OR REPLACE INTO `adult_continue` (`id`,`name`,`imageUrl`,`positionMs`,`durationMs`,`updatedAtMs`) VALUES (?,?,?,?,?,?)"
                1 -> "INSERT OR REPLACE INTO `dns_bootstrap_json` (`cache_key`,`body`,`fetched_at`,`ttl_seconds`) VALUES (?,?,?,?)"
                2 -> "INSERT OR REPLACE INTO `json_cache` (`url`,`body`,`namespace`,`fetched_at`,`expires_at`,`last_accessed_at`,`size_bytes`) VALUES (?,?,?,?,?,?,?)"
                3 -> "INSERT OR REPLACE INTO `live_channel_names` (`profile_id`,`short_id`,`display_name`,`updated_at`) VALUES (?,?,?,?)"
                4 -> "INSERT OR REPLACE INTO `metadata_json_cache` (`cache_key`,`body`,`updated_at`) VALUES (?,?,?)"
                5 -> "INSERT OR REPLACE INTO `off_air_audio_seen` (`play_url`,`expires_at_ms`) VALUES (?,?)"
                6 -> "INSERT OR REPLACE INTO `remote_config_json` (`config_key`,`body`,`fetched_at`) VALUES (?,?,?)"
                // Unlike the other kinds, this one uses OR ABORT, so a conflicting key fails the
                // insert with an error instead of replacing the row.
                7 -> "INSERT OR ABORT INTO `stream_error_ack` (`id`,`reported_at_ms`,`device_key`,`account_number`,`stream_id`,`stream_type`,`stream_title`,`device_type`,`device_model`,`what_happened`,`crash_type`,`http_status`,`success`,`received`,`stored`,`suppressed`,`message`,`suppress_seconds`,`suppress_until`,`raw_response_json`,`upload_error`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                else -> "INSERT OR REPLACE INTO `stream_fault_suppress` (`stream_id`,`suppress_until_ms`,`stream_title`,`stream_type`,`marked_at_ms`) VALUES (?,?,?,?,?)"
            }
        ).use { stmt ->
            bind(stmt, o)
            // use closes the statement after the single step, even if bind or step throws.
            stmt.step()
        }
    }
}
