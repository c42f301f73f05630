package schema

import android.database.sqlite.SQLiteDatabase

/**
 * Creates the tables of drareza_local.db that LocalDatabaseHelper.createTables does not: the
 * catalog barcode map and its epochs (the tables upgrade step 11 adds). IF NOT EXISTS keeps
 * existing tables and rows.
 */
fun SQLiteDatabase.createAdditionalTables() {
    execSQL("""
        CREATE TABLE IF NOT EXISTS catalog_barcode_map (
            barcode    TEXT PRIMARY KEY,
            url        TEXT NOT NULL,
            updated_at INTEGER NOT NULL
        )
    """.trimIndent())
    execSQL("""
        CREATE TABLE IF NOT EXISTS catalog_barcode_epoch (
            barcode   TEXT PRIMARY KEY,
            epoch     INTEGER NOT NULL,
            synced_at INTEGER NOT NULL
        )
    """.trimIndent())
}
