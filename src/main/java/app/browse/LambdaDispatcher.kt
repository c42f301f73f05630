package app.browse

import C0.i_2
import C0.s_2
import androidx.compose.ui.focus.FocusProperties
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.cache.room.AdultContinueEntity
import app.cache.room.DnsBootstrapJsonEntity
import app.cache.room.JsonCacheLruRow
import app.cache.room.RemoteConfigJsonEntity
import app.cache.room.StreamErrorRecord
import app.catalog.StartupTracer
import app.player.ui.NavigationBarKt
import com.drareza.crash.CrashReportManager
import u.b_2
import u.u_2
import java.util.Locale

/** Shared single-argument lambdas; [kind] selects which one runs. */
class LambdaDispatcher(@JvmField val kind: Int) : Function1<Any?, Any?> {
    /**
     * kind is fixed at construction, so each instance always runs the same branch. Each branch
     * casts p1 to the type it expects, so pairing a kind with the wrong argument type throws
     * ClassCastException. The result is typed Any? and the caller must cast it back.
     */
    override fun invoke(p1: Any?): Any? = when (this.kind) {
        // Prefixing the id with "rail:" keeps rail keys apart from bare card ids, such as those
        // from kind 2, when both share one keyed list.
        0 -> "rail:${(p1 as BrowseRail).id}"
        1 -> {
            val maxLineSpan = u_2.b
            // A span of zero or less makes require throw IllegalArgumentException with this
            // message, so b_2 is never reached.
            require(maxLineSpan > 0) { "The span value should be higher than 0" }
            b_2(maxLineSpan)
        }
        2 -> (p1 as BrowseCard).id
        // The key covers the rail's id, title and total plus every card's kind:id, so it changes
        // when any card is added, removed or reordered. For example, rail "r1", title "Movies",
        // total 2, with cards (movie, 7) and (show, 9), gives "r1:Movies:2:movie:7,show:9".
        3 -> "${(p1 as BrowseRail).id}:${p1.title}:${p1.total}:${p1.cards.joinToString(",") { "${it.kind}:${it.id}" }}"
        // Putting kind before id keeps two cards that share an id but differ in kind from
        // colliding.
        4 -> "${(p1 as BrowseCard).kind}:${p1.id}"
        // Only the first character is title-cased: "hello" becomes "Hello", and an empty string
        // stays empty. Locale.ROOT keeps the result the same whatever the device locale is.
        5 -> (p1 as String).replaceFirstChar { it.titlecase(Locale.ROOT) }
        // This renders a byte as two lowercase hex digits. Negative bytes are formatted as
        // unsigned, so 10 gives "0a" and -1 gives "ff".
        6 -> "%02x".format(p1 as Byte)
        7 -> {
            // The argument is ignored. The call always sends the same two fixed labels.
            StartupTracer.logStatus("first_frame_ready", "incompatible_device")
            Unit
        }
        8 -> {
            // Rows come newest first, so LIMIT keeps only the most recently updated entries.
            val statement = (p1 as SQLiteConnection).prepare("SELECT * FROM adult_continue ORDER BY updatedAtMs DESC LIMIT ?")
            try {
                // The bound limit caps the list at 150 rows.
                statement.bindLong(1, 150L)
                // Column indexes are looked up by name because SELECT * fixes no column order. A
                // missing column throws here, before any row is read.
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val nameIndex = getColumnIndexOrThrow(statement, "name")
                val imageUrlIndex = getColumnIndexOrThrow(statement, "imageUrl")
                val positionMsIndex = getColumnIndexOrThrow(statement, "positionMs")
                val durationMsIndex = getColumnIndexOrThrow(statement, "durationMs")
                val updatedAtMsIndex = getColumnIndexOrThrow(statement, "updatedAtMs")
                val rows = ArrayList<AdultContinueEntity>()
                while (statement.step()) {
                    rows.add(
                        AdultContinueEntity(
                            statement.getText(idIndex),
                            statement.getText(nameIndex),
                            if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex),
                            statement.getLong(positionMsIndex),
                            statement.getLong(durationMsIndex),
                            statement.getLong(updatedAtMsIndex),
                        ),
                    )
                }
                rows
            } finally {
                // Closing in finally releases the prepared statement even if reading a column
                // throws partway through the loop.
                statement.close()
            }
        }
        9 -> {
            val statement = (p1 as SQLiteConnection).prepare("SELECT COUNT(*) FROM adult_continue")
            try {
                // COUNT(*) always yields one row. The 0 fallback only covers a step that yields
                // nothing, and the Long is narrowed to Int.
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }
        10 -> {
            val statement = (p1 as SQLiteConnection).prepare("SELECT * FROM dns_bootstrap_json WHERE cache_key = ? LIMIT 1")
            try {
                // The lookup is keyed on one fixed cache key, so at most one row is expected.
                // LIMIT 1 stops after the first match.
                statement.bindText(1, "lldns_map")
                val cacheKeyIndex = getColumnIndexOrThrow(statement, "cache_key")
                val bodyIndex = getColumnIndexOrThrow(statement, "body")
                val fetchedAtIndex = getColumnIndexOrThrow(statement, "fetched_at")
                val ttlSecondsIndex = getColumnIndexOrThrow(statement, "ttl_seconds")
                if (statement.step()) {
                    DnsBootstrapJsonEntity(
                        statement.getText(cacheKeyIndex),
                        statement.getText(bodyIndex),
                        statement.getLong(fetchedAtIndex),
                        statement.getLong(ttlSecondsIndex),
                    )
                } else {
                    // null means no row is cached under that key, and callers must handle that
                    // case.
                    null
                }
            } finally {
                statement.close()
            }
        }
        11 -> {
            val statement = (p1 as SQLiteConnection).prepare("DELETE FROM json_cache")
            try {
                // A single step runs the DELETE. It returns no rows, so the branch yields Unit.
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        12 -> {
            // SUM over an empty table is NULL in SQL. COALESCE turns that into 0, so this always
            // reads a number of bytes.
            val statement = (p1 as SQLiteConnection).prepare("SELECT COALESCE(SUM(size_bytes), 0) FROM json_cache")
            try {
                if (statement.step()) statement.getLong(0) else 0L
            } finally {
                statement.close()
            }
        }
        13 -> {
            // Rows are ordered least recently accessed first, so a caller trimming by total size
            // can evict from the front of the list. Columns are read by position, 0 for url and 1
            // for size_bytes, matching this SELECT.
            val statement = (p1 as SQLiteConnection).prepare("SELECT url, size_bytes FROM json_cache ORDER BY last_accessed_at ASC")
            try {
                val rows = ArrayList<JsonCacheLruRow>()
                while (statement.step()) {
                    rows.add(JsonCacheLruRow(statement.getText(0), statement.getLong(1)))
                }
                rows
            } finally {
                statement.close()
            }
        }
        14 -> {
            val connection = p1 as SQLiteConnection
            val statement = connection.prepare("DELETE FROM json_cache WHERE namespace = ?")
            try {
                // Only rows in the "epg" namespace are removed. Rows in other namespaces stay.
                statement.bindText(1, "epg")
                statement.step()
                // This is read after step and before close, so the count reflects this DELETE. It
                // reports how many rows were removed.
                getTotalChangedRows(connection)
            } finally {
                statement.close()
            }
        }
        15 -> {
            // This clears the whole metadata cache table, with no filter, and yields Unit.
            val statement = (p1 as SQLiteConnection).prepare("DELETE FROM metadata_json_cache")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        16 -> {
            val statement = (p1 as SQLiteConnection).prepare("SELECT * FROM remote_config_json WHERE config_key = ? LIMIT 1")
            try {
                statement.bindText(1, "remote_config")
                val configKeyIndex = getColumnIndexOrThrow(statement, "config_key")
                val bodyIndex = getColumnIndexOrThrow(statement, "body")
                val fetchedAtIndex = getColumnIndexOrThrow(statement, "fetched_at")
                if (statement.step()) {
                    // The values go into named locals first because the constructor takes
                    // fetchedAt first, which differs from the column order.
                    val configKey = statement.getText(configKeyIndex)
                    val body = statement.getText(bodyIndex)
                    val fetchedAt = statement.getLong(fetchedAtIndex)
                    RemoteConfigJsonEntity(fetchedAt, configKey, body)
                } else {
                    // null means no remote config row is stored under the fixed key.
                    null
                }
            } finally {
                statement.close()
            }
        }
        17 -> {
            val statement = (p1 as SQLiteConnection).prepare("SELECT * FROM stream_error_ack ORDER BY reported_at_ms DESC LIMIT ?")
            try {
                // Only the five most recent reports, by reported_at_ms, are returned.
                statement.bindLong(1, 5L)
                val idIndex = getColumnIndexOrThrow(statement, "id")
                val reportedAtMsIndex = getColumnIndexOrThrow(statement, "reported_at_ms")
                val deviceKeyIndex = getColumnIndexOrThrow(statement, "device_key")
                val accountNumberIndex = getColumnIndexOrThrow(statement, "account_number")
                val streamIdIndex = getColumnIndexOrThrow(statement, "stream_id")
                val streamTypeIndex = getColumnIndexOrThrow(statement, "stream_type")
                val streamTitleIndex = getColumnIndexOrThrow(statement, "stream_title")
                val deviceTypeIndex = getColumnIndexOrThrow(statement, "device_type")
                val deviceModelIndex = getColumnIndexOrThrow(statement, "device_model")
                val whatHappenedIndex = getColumnIndexOrThrow(statement, "what_happened")
                val crashTypeIndex = getColumnIndexOrThrow(statement, "crash_type")
                val httpStatusIndex = getColumnIndexOrThrow(statement, "http_status")
                val successIndex = getColumnIndexOrThrow(statement, "success")
                val receivedIndex = getColumnIndexOrThrow(statement, "received")
                val storedIndex = getColumnIndexOrThrow(statement, "stored")
                val suppressedIndex = getColumnIndexOrThrow(statement, "suppressed")
                val messageIndex = getColumnIndexOrThrow(statement, "message")
                val suppressSecondsIndex = getColumnIndexOrThrow(statement, "suppress_seconds")
                val suppressUntilIndex = getColumnIndexOrThrow(statement, "suppress_until")
                val rawResponseJsonIndex = getColumnIndexOrThrow(statement, "raw_response_json")
                val uploadErrorIndex = getColumnIndexOrThrow(statement, "upload_error")
                val rows = ArrayList<StreamErrorRecord>()
                while (statement.step()) {
                    val id = statement.getLong(idIndex)
                    val reportedAtMs = statement.getLong(reportedAtMsIndex)
                    val deviceKey = if (statement.isNull(deviceKeyIndex)) null else statement.getText(deviceKeyIndex)
                    val accountNumber = if (statement.isNull(accountNumberIndex)) null else statement.getText(accountNumberIndex)
                    val streamId = if (statement.isNull(streamIdIndex)) null else statement.getText(streamIdIndex)
                    val streamType = if (statement.isNull(streamTypeIndex)) null else statement.getText(streamTypeIndex)
                    val streamTitle = if (statement.isNull(streamTitleIndex)) null else statement.getText(streamTitleIndex)
                    val deviceType = if (statement.isNull(deviceTypeIndex)) null else statement.getText(deviceTypeIndex)
                    val deviceModel = if (statement.isNull(deviceModelIndex)) null else statement.getText(deviceModelIndex)
                    val whatHappened = if (statement.isNull(whatHappenedIndex)) null else statement.getText(whatHappenedIndex)
                    val crashType = if (statement.isNull(crashTypeIndex)) null else statement.getText(crashTypeIndex)
                    // httpStatus and success are read without a null check, unlike most of the
                    // other columns.
                    val httpStatus = statement.getLong(httpStatusIndex).toInt()
                    // The boolean is stored as an integer: any nonzero value reads as true.
                    val success = statement.getLong(successIndex).toInt() != 0
                    val received = if (statement.isNull(receivedIndex)) null else statement.getLong(receivedIndex).toInt()
                    val stored = if (statement.isNull(storedIndex)) null else statement.getLong(storedIndex).toInt()
                    val suppressedValue = if (statement.isNull(suppressedIndex)) null else statement.getLong(suppressedIndex).toInt()
                    // This keeps three states: NULL stays null, 0 becomes false, and any other
                    // value becomes true.
                    val suppressed = if (suppressedValue != null) suppressedValue != 0 else null
                    val message = if (statement.isNull(messageIndex)) null else statement.getText(messageIndex)
                    val suppressSeconds = if (statement.isNull(suppressSecondsIndex)) null else statement.getLong(suppressSecondsIndex).toInt()
                    val suppressUntil = if (statement.isNull(suppressUntilIndex)) null else statement.getText(suppressUntilIndex)
                    val rawResponseJson = if (statement.isNull(rawResponseJsonIndex)) null else statement.getText(rawResponseJsonIndex)
                    val uploadError = if (statement.isNull(uploadErrorIndex)) null else statement.getText(uploadErrorIndex)
                    rows.add(
                        StreamErrorRecord(
                            id,
                            reportedAtMs,
                            deviceKey,
                            accountNumber,
                            streamId,
                            streamType,
                            streamTitle,
                            deviceType,
                            deviceModel,
                            whatHappened,
                            crashType,
                            httpStatus,
                            success,
                            received,
                            stored,
                            suppressed,
                            message,
                            suppressSeconds,
                            suppressUntil,
                            rawResponseJson,
                            uploadError,
                        ),
                    )
                }
                rows
            } finally {
                // The statement is closed in finally so that an exception while mapping any of the
                // 21 columns still releases it.
                statement.close()
            }
        }
        18 -> {
            // This clears every row of stream_fault_suppress, with no filter.
            val statement = (p1 as SQLiteConnection).prepare("DELETE FROM stream_fault_suppress")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        // This uses the same two-digit hex formatting as kind 6, so (byte) 15 gives "0f".
        19 -> "%02x".format(p1 as Byte)
        20 -> "%02x".format(p1 as Byte)
        // The returned iterator is taken from the sequence. For a sequence that can only be
        // iterated once, this consumes it.
        21 -> (p1 as Sequence<*>).iterator()
        // This is the identity: it returns the argument unchanged, including null.
        22 -> p1
        // This is a predicate that is true only for a null argument.
        23 -> p1 == null
        24 -> "%02x".format(p1 as Byte)
        25 -> {
            (p1 as FocusProperties).canFocus = false
            Unit
        }
        26 -> {
            NavigationBarKt.navigationFocusIndex
            Unit
        }
        27 -> {
            val scope = p1 as i_2
            // Both calls act on the same scope cast from p1. The second one passes the fixed label
            // "Voice search".
            s_2.e(scope, 0)
            s_2.d(scope, "Voice search")
            Unit
        }
        // The else branch, which formats a soft-freeze frame, handles every kind not listed above,
        // including 29 and up and any negative value. Both frame branches pass a single
        // StackTraceElement to CrashReportManager.
        28 -> CrashReportManager.formatAnrFrame(p1 as StackTraceElement)
        else -> CrashReportManager.softFreezeFrameText(p1 as StackTraceElement)
    }
}
