/*
 * Deletes one watched or progress entry for a profile, picking the table and key columns from the
 * content type's enum ordinal. Ordinal 0 uses the movies table keyed by a numeric tmdb_id, ordinal
 * 2 the series table keyed by content_id, and ordinals 3 to 6 the live_fast table keyed by the
 * type's value string plus content_id. The coroutine resolves to Unit.
 */
package app.playback;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import app.cache.UnmatchedCaseException;

public final class DeleteWatchedItem extends SuspendLambda implements Function2 {
    public final ContentType contentType;
    public final LocalStore store;
    public final String profileId;
    public final String contentId;

    /**
     * The constructor takes the content type first, yet create passes the profile id before the
     * content id, which matches this parameter order.
     */
    public DeleteWatchedItem(ContentType contentType, LocalStore localStore, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
        this.contentType = contentType;
        this.contentId = str2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ContentType contentType = this.contentType;
        String str = this.contentId;
        LocalStore localStore = this.store;
        String str2 = this.profileId;
        return new DeleteWatchedItem(contentType, localStore, str2, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteWatchedItem) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        String str = this.profileId;
        ContentType contentType = this.contentType;
        String str2 = this.contentId;
        // Branching on ordinal ties this code to the declaration order of ContentType; reordering
        // its constants changes which table is touched.
        int ordinal = contentType.ordinal();
        if (ordinal == 0) {
            // The movie id must parse as a Long. A non-numeric id such as "abc" gives null and the
            // delete is skipped silently, while "0042" is bound as "42" through String.valueOf.
            Long longOrNull = StringsKt.toLongOrNull(str2);
            if (longOrNull != null) {
                writableDatabase.delete("watched_continue_watching_movies", "profile_id = ? AND tmdb_id = ?", new String[]{str, String.valueOf(longOrNull.longValue())});
            }
        } else {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    writableDatabase.delete("watched_continue_watching_series", "profile_id = ? AND content_id = ?", new String[]{str, str2});
                } else if (ordinal == 3 || ordinal == 4 || ordinal == 5 || ordinal == 6) {
                    // The live_fast table holds several content types, so content_type =
                    // contentType.value is part of the key; the same content_id under another type
                    // is left alone.
                    writableDatabase.delete("watched_live_fast", "profile_id = ? AND content_type = ? AND content_id = ?", new String[]{str, contentType.value, str2});
                } else {
                    // Any ordinal past 6 throws UnmatchedCaseException, so a new ContentType
                    // constant needs a branch here.
                    throw new UnmatchedCaseException(0);
                }
            } else {
                // Nothing is deleted for ordinal 1.
            }
        }
        return Unit.INSTANCE;
    }
}
