/*
 * Runs one single-argument action chosen by kind on the object passed to invoke. Kinds 0 to 4
 * treat that object as a SQLiteConnection and delete or look up rows with argument bound as the
 * only parameter. Kind 5 treats it as a String, and every other kind treats it as a
 * NavOptionsBuilder. The result is Unit, an entity or null, a row count or a String, depending on
 * kind.
 */
package app.cache.room

import androidx.navigation.NavOptionsBuilder
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

/** Statement or navigation action bound to one string [argument]; [kind] selects which one runs. */
class CacheStatement(val argument: String, val kind: Int) : Function1<Any?, Any?> {

    /**
     * A p1 of the wrong type for the chosen kind fails with ClassCastException at the cast.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val connection = p1 as SQLiteConnection
                // Removes the row whose id equals argument; when no row matches, nothing is
                // deleted.
                val statement = connection.prepare("DELETE FROM adult_continue WHERE id = ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }

            1 -> {
                val connection = p1 as SQLiteConnection
                // Matches url exactly, unlike kind 3, which treats argument as a LIKE pattern.
                val statement = connection.prepare("DELETE FROM json_cache WHERE url = ?")
                try {
                    statement.bindText(1, argument)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }

            2 -> {
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM json_cache WHERE url = ? LIMIT 1")
                var result: JsonCacheEntity? = null
                try {
                    statement.bindText(1, argument)
                    // Column positions are looked up by name before stepping, so a missing column
                    // throws instead of reading the wrong field.
                    val urlIndex = getColumnIndexOrThrow(statement, "url")
                    val bodyIndex = getColumnIndexOrThrow(statement, "body")
                    val namespaceIndex = getColumnIndexOrThrow(statement, "namespace")
                    val fetchedAtIndex = getColumnIndexOrThrow(statement, "fetched_at")
                    val expiresAtIndex = getColumnIndexOrThrow(statement, "expires_at")
                    val lastAccessedAtIndex = getColumnIndexOrThrow(statement, "last_accessed_at")
                    val sizeBytesIndex = getColumnIndexOrThrow(statement, "size_bytes")
                    // LIMIT 1 and a single step read at most one row; with no match, result stays
                    // null.
                    if (statement.step()) {
                        val url = statement.getText(urlIndex)
                        val body = statement.getText(bodyIndex)
                        val namespace = statement.getText(namespaceIndex)
                        val fetchedAt = statement.getLong(fetchedAtIndex)
                        // isNull is checked first because getLong on a NULL column yields 0, which
                        // could not be told apart from a real expiry time.
                        val expiresAt: Long? =
                            if (statement.isNull(expiresAtIndex)) null else statement.getLong(expiresAtIndex)
                        val lastAccessedAt = statement.getLong(lastAccessedAtIndex)
                        val sizeBytes = statement.getLong(sizeBytesIndex)
                        result = JsonCacheEntity(
                            url = url,
                            body = body,
                            namespace = namespace,
                            fetchedAt = fetchedAt,
                            expiresAt = expiresAt,
                            lastAccessedAt = lastAccessedAt,
                            sizeBytes = sizeBytes
                        )
                    }
                } finally {
                    statement.close()
                }
                return result
            }

            3 -> {
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE FROM json_cache WHERE url LIKE ?")
                val changedRows: Int
                try {
                    statement.bindText(1, argument)
                    statement.step()
                    // Read right after the step and before close, this is how many rows the delete
                    // removed, and it becomes the return value.
                    changedRows = getTotalChangedRows(connection)
                } finally {
                    statement.close()
                }
                return changedRows
            }

            4 -> {
                val connection = p1 as SQLiteConnection
                val statement =
                    connection.prepare("SELECT * FROM metadata_json_cache WHERE cache_key = ? LIMIT 1")
                var result: MetadataJsonCacheEntity? = null
                try {
                    statement.bindText(1, argument)
                    // Same single-row lookup as kind 2, keyed by cache_key.
                    val cacheKeyIndex = getColumnIndexOrThrow(statement, "cache_key")
                    val bodyIndex = getColumnIndexOrThrow(statement, "body")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updated_at")
                    if (statement.step()) {
                        val cacheKey = statement.getText(cacheKeyIndex)
                        val body = statement.getText(bodyIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        result = MetadataJsonCacheEntity(
                            cacheKey = cacheKey,
                            body = body,
                            updatedAt = updatedAt
                        )
                    }
                } finally {
                    statement.close()
                }
                return result
            }

            5 -> {
                var text = p1 as String
                // A blank text that is not shorter than argument is returned unchanged: for
                // example, three spaces against "ab" stay three spaces.
                if (text.isBlank()) {
                    // A blank value is replaced by the argument when shorter than it.
                    if (text.length < argument.length) {
                        text = argument
                    }
                } else {
                    // Non-blank text gets argument as a prefix: argument "ab" and text "cd" give
                    // "abcd".
                    text = argument + text
                }
                return text
            }

            else -> {
                // Any kind other than 0 to 5 lands here.
                val builder = p1 as NavOptionsBuilder
                // inclusive = true also pops the destination whose route equals argument, not just
                // the destinations above it.
                builder.popUpTo(argument) { inclusive = true }
                return Unit
            }
        }
    }
}
