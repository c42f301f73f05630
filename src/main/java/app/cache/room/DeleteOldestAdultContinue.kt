/*
 * Trims adult_continue by deleting the rows with the smallest updatedAtMs, chosen by a subquery,
 * so the most recently updated resume entries are kept.
 */
package app.cache.room

import androidx.sqlite.SQLiteConnection

/** Deletes the [limit] least recently updated rows of adult_continue. */
class DeleteOldestAdultContinue(val limit: Int) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        val connection = p1 as SQLiteConnection
        val stmt = connection.prepare(
            sql = """
        DELETE FROM adult_continue WHERE id IN (
            SELECT id FROM adult_continue
            ORDER BY updatedAtMs ASC
            LIMIT ?
        )
        """
        )
        try {
            // SQLite treats a negative LIMIT as no limit, so -1 would delete every row; 0 deletes
            // none.
            stmt.bindLong(1, limit.toLong())
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
