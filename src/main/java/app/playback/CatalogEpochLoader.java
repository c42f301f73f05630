/*
 * Loads every row of catalog_barcode_epoch into a map from barcode to epoch, with each epoch
 * stored as a Long. invoke makes a new instance through create and runs the body synchronously
 * with Unit as its input.
 */
package app.playback;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

import app.coroutines.ArityLambda;
import app.input.CloseUtil;
import continuations.Continuation;
import s3.Unit;
import coroutines.CoroutineScope;
import functions.Function2;
import results.ResultKt;

public final class CatalogEpochLoader extends ArityLambda implements Function2 {
    public final JsonCacheStore dao;

    public CatalogEpochLoader(final JsonCacheStore dao, final Continuation continuation) {
        super(2, continuation);
        this.dao = dao;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        final Map map = new LinkedHashMap();
        // Ordering by barcode and filling a LinkedHashMap lets callers iterate barcodes in
        // ascending order.
        final Cursor cursor = dao.db.readableDatabase().query("catalog_barcode_epoch", new String[]{ "barcode", "epoch" }, null, null, null, null, "barcode ASC");
        try {
            while (cursor.moveToNext()) {
                final String barcode = cursor.getString(0);
                final long epoch = cursor.getLong(1);
                // Each epoch is boxed as a Long, and CatalogEpochSaver reads values of this kind
                // back through Number.longValue.
                map.put(barcode, Long.valueOf(epoch));
            }
        } catch (final Throwable t) {
            // Rethrowing inside try-finally closes the cursor with the failure attached before the
            // error leaves the method.
            try {
                throw t;
            } finally {
                CloseUtil.closeFinally(cursor, t);
            }
        }
        // On the normal path the cursor is closed exactly once, after the loop finishes.
        CloseUtil.closeFinally(cursor, null);
        return map;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        return new CatalogEpochLoader(dao, continuation);
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        return ((CatalogEpochLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
