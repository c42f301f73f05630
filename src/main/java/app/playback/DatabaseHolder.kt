/*
 * Opens the local SQLite database at schema version 12 through LocalDatabaseHelper with
 * write-ahead logging on, and exposes its readable and writable handles.
 */
package app.playback

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class DatabaseHolder(
    context: Context
) {
    val helper = LocalDatabaseHelper(
        context.applicationContext,
        "drareza_local.db",
        null,
        12
    ).also {
        it.setWriteAheadLoggingEnabled(true)
    }

    val readableDatabase: SQLiteDatabase get() = helper.readableDatabase

    val writableDatabase: SQLiteDatabase get() = helper.writableDatabase
}
