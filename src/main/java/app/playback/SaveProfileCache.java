/*
 * Writes one profile's cache summary row into profile_cache, replacing any row it conflicts with.
 * Each numeric field of LocalProfileCacheRow is stored under a column named after the matching
 * data table, plus updated_epoch. The coroutine resolves to the row id returned by
 * insertWithOnConflict.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveProfileCache extends SuspendLambda implements Function2 {
    public final LocalProfileCacheRow cache;
    public final LocalStore store;

    /**
     * Captures the store and the row to persist; create reuses the same row object for each fresh
     * instance.
     */
    public SaveProfileCache(LocalStore localStore, LocalProfileCacheRow localProfileCacheRow, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.cache = localProfileCacheRow;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        return new SaveProfileCache(localStore, this.cache, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveProfileCache) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        LocalProfileCacheRow localProfileCacheRow = this.cache;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        // The keys must match the profile_cache column names; every value except profile_id is a
        // boxed long.
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("profile_id", localProfileCacheRow.profileId);
        // updatedAt is stored under updated_epoch, so the column name and the field name differ.
        contentValues2.put("updated_epoch", new Long(localProfileCacheRow.updatedAt));
        contentValues2.put("watched_continue_watching_movies", new Long(localProfileCacheRow.watchedContinueWatchingMovies));
        contentValues2.put("watched_continue_watching_series", new Long(localProfileCacheRow.watchedContinueWatchingSeries));
        contentValues2.put("watched_live_fast", new Long(localProfileCacheRow.watchedLiveFast));
        contentValues2.put("favourites_movies", new Long(localProfileCacheRow.favouritesMovies));
        contentValues2.put("favourites_series", new Long(localProfileCacheRow.favouritesSeries));
        contentValues2.put("favourites_live_fast", new Long(localProfileCacheRow.favouritesLiveFast));
        contentValues2.put("live_event_reminders", new Long(localProfileCacheRow.liveEventReminders));
        // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that breaks a unique or
        // primary key constraint is deleted and the new row inserted, so repeated saves keep one
        // row per key. The result is the new row id.
        return new Long(writableDatabase.insertWithOnConflict("profile_cache", null, contentValues2, 5));
    }
}
