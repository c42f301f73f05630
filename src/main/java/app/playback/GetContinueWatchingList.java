/*
 * Builds the continue-watching list for one profile by merging the movie, series and live_fast
 * progress tables in one UNION ALL query, newest first. Each row is mapped through
 * LocalStore.mapWatchedRow into a read-only list, and the cursor is closed whether mapping
 * succeeds or throws.
 */
package app.playback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import java.util.List;

public final class GetContinueWatchingList extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final String profileId;

    public GetContinueWatchingList(LocalStore localStore, String str, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new GetContinueWatchingList(localStore, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GetContinueWatchingList) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        SQLiteDatabase readableDatabase = localStore.getLocalDb().getReadableDatabase();
        // UNION ALL keeps duplicates and needs all three SELECTs to yield the same seven columns
        // in the same order. Live_fast rows get NULL position and duration and watched fixed at 1.
        // The trailing ORDER BY sorts the whole union, so items from all tables interleave by
        // last_at. The profile id is bound three times, once per placeholder.
        Cursor rawQuery = readableDatabase.rawQuery("SELECT 'vod_movie' AS content_type, CAST(tmdb_id AS TEXT) AS content_id,\n       title AS content_name, pos_ms, dur_ms, watched, last_at\nFROM watched_continue_watching_movies\nWHERE profile_id = ?\nUNION ALL\nSELECT 'vod_episode' AS content_type, content_id, title AS content_name,\n       pos_ms, dur_ms, watched, last_at\nFROM watched_continue_watching_series\nWHERE profile_id = ?\nUNION ALL\nSELECT content_type, content_id, display_name AS content_name,\n       NULL AS pos_ms, NULL AS dur_ms, 1 AS watched, last_at\nFROM watched_live_fast\nWHERE profile_id = ?\nORDER BY last_at DESC", new String[]{str, str, str});
        List build;
        try {
            // createListBuilder and build yield a read-only list; a profile with no rows gets an
            // empty list, never null.
            List listBuilder = CollectionsKt.createListBuilder();
            // moveToNext starts before the first row, so each row is mapped exactly once and an
            // empty cursor skips the loop.
            while (rawQuery.moveToNext()) {
                listBuilder.add(localStore.mapWatchedRow(rawQuery));
            }
            build = CollectionsKt.build(listBuilder);
        } catch (Throwable th) {
            // Close the cursor and rethrow the original failure.
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(rawQuery, th);
                throw th2;
            }
        }
        // Closes the cursor on the success path before the list is handed back.
        CloseableKt.closeFinally(rawQuery, null);
        return build;
    }
}
