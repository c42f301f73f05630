/*
 * Holds a database reference and exposes one InsertAdapter built at construction.
 */
package app.cache.room

import app.ipc.B_2

internal class DatabaseHolder(
    private val database: B_2,
) {
    val helper: InsertAdapter = InsertAdapter(1)
}
