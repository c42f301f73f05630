/*
 * Removes one favourite of a profile, choosing the favourites table from the content type's
 * ordinal: 0 is the movies table keyed by a numeric tmdb_id, 1 the series table keyed by
 * series_id, and 3 to 6 the live_fast table keyed by the type's value and the content id. It
 * mirrors DeleteWatchedItem, except that the series branch sits on ordinal 1 here. The coroutine
 * resolves to Unit.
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

public final class RemoveFavourite extends SuspendLambda implements Function2 {
    public final ContentType contentType;
    public final LocalStore store;
    public final String profileId;
    public final String contentId;

    /**
     * Takes the content type first; create passes the profile id before the content id to match.
     */
    public RemoveFavourite(ContentType contentType, LocalStore localStore, String str, String str2, Continuation continuation) {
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
        return new RemoveFavourite(contentType, localStore, str2, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((RemoveFavourite) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        ContentType contentType = this.contentType;
        String str = this.profileId;
        String str2 = this.contentId;
        // Dispatch by ordinal couples this switch to the declaration order of ContentType.
        switch (contentType.ordinal()) {
            case 0:
                // A non-numeric id makes toLongOrNull return null, so nothing is deleted and no
                // error is raised; "007" is bound as "7".
                Long longOrNull = StringsKt.toLongOrNull(str2);
                if (longOrNull != null) {
                    writableDatabase.delete("favourites_movies", "profile_id = ? AND tmdb_id = ?", new String[]{str, String.valueOf(longOrNull.longValue())});
                }
                break;
            case 1:
                // series_id is matched as the raw string, with no numeric parsing.
                writableDatabase.delete("favourites_series", "profile_id = ? AND series_id = ?", new String[]{str, str2});
                break;
            case 2:
                // Nothing is deleted for ordinal 2.
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // The live_fast table mixes content types, so the type's value string is part of
                // the match along with the profile and the content id.
                writableDatabase.delete("favourites_live_fast", "profile_id = ? AND content_type = ? AND content_id = ?", new String[]{str, contentType.value, str2});
                break;
            default:
                // Ordinals outside 0 to 6 throw UnmatchedCaseException.
                throw new UnmatchedCaseException(0);
        }
        return Unit.INSTANCE;
    }
}
