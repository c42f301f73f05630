/*
 * Looks up the single progress row for one profile and item, returning a LocalProgressRow or null.
 * Ordinal 0 reads the movies table, ordinal 2 the series table, and every other ordinal returns
 * null without querying. Both queries alias their columns to the shared content_type, content_id,
 * content_name, pos_ms, dur_ms, watched, last_at shape, so LocalStore.mapWatchedRow can read
 * either cursor. Each cursor is closed on both success and failure.
 */
package app.playback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class GetContinueWatchingItem extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContentType contentType;
    public final LocalStore store;
    public final String profileId;
    public final String contentId;

    public GetContinueWatchingItem(ContentType contentType, LocalStore localStore, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.contentType = contentType;
        this.profileId = str;
        this.contentId = str2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.profileId;
        String str2 = this.contentId;
        LocalStore localStore = this.store;
        return new GetContinueWatchingItem(this.contentType, localStore, str, str2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GetContinueWatchingItem) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Cursor cursor;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        // Reading only needs the readable handle.
        SQLiteDatabase readableDatabase = localStore.getLocalDb().getReadableDatabase();
        int ordinal = this.contentType.ordinal();
        String str = this.contentId;
        String str2 = this.profileId;
        // Stays null for unhandled ordinals, for a null cursor and when no row matches.
        LocalProgressRow localProgressRow = null;
        if (ordinal != 0) {
            // The series table has no content_type column, so the literal 'vod_episode' is
            // selected in its place. The limit "1" caps the result at one row even if duplicates
            // exist.
            if (ordinal == 2 && (cursor = readableDatabase.query("watched_continue_watching_series", new String[]{"'vod_episode' AS content_type", "content_id", "title AS content_name", "pos_ms", "dur_ms", "watched", "last_at"}, "profile_id = ? AND content_id = ?", new String[]{str2, str}, null, null, null, "1")) != null) {
                try {
                    // moveToFirst is false on an empty cursor, which yields null instead of
                    // calling mapWatchedRow.
                    localProgressRow = cursor.moveToFirst() ? localStore.mapWatchedRow(cursor) : null;
                } catch (Throwable th) {
                    // Close the cursor and rethrow the original failure.
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(cursor, th);
                        throw th2;
                    }
                }
                // Normal path: closes the cursor with no pending exception.
                CloseableKt.closeFinally(cursor, null);
            }
        } else if ((cursor = readableDatabase.query("watched_continue_watching_movies", new String[]{"'vod_movie' AS content_type", "CAST(tmdb_id AS TEXT) AS content_id", "title AS content_name", "pos_ms", "dur_ms", "watched", "last_at"}, "profile_id = ? AND CAST(tmdb_id AS TEXT) = ?", new String[]{str2, str}, null, null, null, "1")) != null) {
            try {
                localProgressRow = cursor.moveToFirst() ? localStore.mapWatchedRow(cursor) : null;
            } catch (Throwable th3) {
                // Close the cursor and rethrow the original failure.
                try {
                    throw th3;
                } catch (Throwable th4) {
                    CloseableKt.closeFinally(cursor, th3);
                    throw th4;
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
        // Null means "no progress stored", which callers cannot tell apart from an unsupported
        // content type.
        return localProgressRow;
    }
}
