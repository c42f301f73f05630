/*
 * Sets last_accessed_at on the row with a given url by running one UPDATE, binding the time first
 * and the url second; finally closes the statement even if step throws.
 */
package app.cache.room

import androidx.sqlite.SQLiteConnection

public class JsonCacheTouch(
    public val lastAccessedAt: Long,
    public val url: String,
) : (SQLiteConnection) -> Unit {
    override fun invoke(_connection: SQLiteConnection) {
        val _stmt = _connection.prepare("UPDATE json_cache SET last_accessed_at = ? WHERE url = ?")
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, lastAccessedAt)
            _argIndex = 2
            _stmt.bindText(_argIndex, url)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }
}
