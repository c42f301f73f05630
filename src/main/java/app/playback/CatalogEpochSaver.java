/*
 * Upserts each barcode-to-epoch pair into catalog_barcode_epoch in one write transaction, with a
 * shared synced_at time. Unlike CatalogBarcodeSaver, it deletes nothing first, so barcodes missing
 * from the map keep their stored rows.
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

public final class CatalogEpochSaver extends ArityLambda implements Function2 {
    public final JsonCacheStore dao;
    public final Map epochs;

    public CatalogEpochSaver(final JsonCacheStore dao, final Map epochs, final Continuation continuation) {
        super(2, continuation);
        this.dao = dao;
        this.epochs = epochs;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        // Taken once, so every row written by this call records the same synced_at.
        final long currentTimeMillis = System.currentTimeMillis();
        final SQLiteDatabase db = dao.db.writableDatabase();
        db.beginTransaction();
        try {
            for (final Map.Entry entry : (Set<Map.Entry>) this.epochs.entrySet()) {
                final String key = (String) entry.getKey();
                // A value may be any Number; for example, an Integer 42 is stored as epoch 42L. A
                // null value throws NullPointerException and rolls back the whole batch.
                final long longValue = ((Number) entry.getValue()).longValue();
                final ContentValues values = new ContentValues();
                values.put("barcode", key);
                values.put("epoch", Long.valueOf(longValue));
                values.put("synced_at", Long.valueOf(currentTimeMillis));
                // 5 = SQLiteDatabase.CONFLICT_REPLACE
                db.insertWithOnConflict("catalog_barcode_epoch", (String) null, values, 5);
            }
            // Commits all upserts together. If any insert throws, endTransaction rolls back and
            // none of them are kept.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        return new CatalogEpochSaver(dao, epochs, continuation);
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        final CatalogEpochSaver saver = (CatalogEpochSaver) create((CoroutineScope) scope, (Continuation) continuation);
        final Unit unit = Unit.INSTANCE;
        // The body's own return value is dropped, so callers always get Unit.
        saver.invokeSuspend(unit);
        return unit;
    }
}
