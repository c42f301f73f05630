/*
 * Replaces the whole catalog_barcode_map table with the given barcode-to-URL map inside one write
 * transaction, and gives every row the same timestamp. invoke creates a copy bound to the scope,
 * runs it at once and returns Unit.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Set;

import app.coroutines.ArityLambda;
import continuations.Continuation;
import s3.Unit;
import coroutines.CoroutineScope;
import functions.Function2;
import results.ResultKt;

public final class CatalogBarcodeSaver extends ArityLambda implements Function2 {
    public final JsonCacheStore dao;
    public final Map barcodeUrls;

    public CatalogBarcodeSaver(final JsonCacheStore dao, final Map barcodeUrls, final Continuation continuation) {
        super(2, continuation);
        this.dao = dao;
        this.barcodeUrls = barcodeUrls;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        // Read once before the loop, so all rows from one save share an updated_at value.
        final long currentTimeMillis = System.currentTimeMillis();
        final SQLiteDatabase db = dao.db.writableDatabase();
        db.beginTransaction();
        try {
            // Clearing first removes barcodes that are absent from the new map. An empty map
            // leaves the table empty.
            db.delete("catalog_barcode_map", (String) null, (String[]) null);

            // Keys and values must be Strings. Any other type throws ClassCastException, which
            // aborts the transaction.
            for (final Map.Entry entry : (Set<Map.Entry>) this.barcodeUrls.entrySet()) {
                final String barcode = (String) entry.getKey();
                final String url = (String) entry.getValue();
                final ContentValues contentValues = new ContentValues();
                contentValues.put("barcode", barcode);
                contentValues.put("url", url);
                contentValues.put("updated_at", Long.valueOf(currentTimeMillis));
                // 5 = SQLiteDatabase.CONFLICT_REPLACE
                db.insertWithOnConflict("catalog_barcode_map", (String) null, contentValues, 5);
            }
            // Without this mark, endTransaction rolls back. An exception in any insert therefore
            // also undoes the delete, and the old rows survive.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        return new CatalogBarcodeSaver(dao, barcodeUrls, continuation);
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        final CatalogBarcodeSaver saver = (CatalogBarcodeSaver) create((CoroutineScope) scope, (Continuation) continuation);
        final Unit unit = Unit.INSTANCE;
        saver.invokeSuspend(unit);
        return unit;
    }
}
