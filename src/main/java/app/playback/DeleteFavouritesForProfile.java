/*
 * Clears every favourite of one profile from the local SQLite database as a coroutine body. Run
 * through invoke, it deletes the profile's rows from the movie, series and live_fast favourite
 * tables in that order, and resolves to the row count of the last delete only.
 */
package app.playback;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteFavouritesForProfile extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final String profileId;

    /**
     * Arity 2 tells the coroutine machinery that the lambda takes a scope and a continuation; the
     * store and profile id are captured for the body.
     */
    public DeleteFavouritesForProfile(LocalStore localStore, String str, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new DeleteFavouritesForProfile(localStore, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteFavouritesForProfile) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, so no delete runs after an
        // upstream error.
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        SQLiteDatabase writableDatabase = localStore.getLocalDb().getWritableDatabase();
        // Matches by profile_id only; a profile with no favourites simply removes zero rows.
        writableDatabase.delete("favourites_movies", "profile_id = ?", new String[]{str});
        writableDatabase.delete("favourites_series", "profile_id = ?", new String[]{str});
        // The Integer counts only favourites_live_fast rows and drops the counts of the two
        // earlier deletes, so a result of 0 does not mean nothing was removed.
        return new Integer(writableDatabase.delete("favourites_live_fast", "profile_id = ?", new String[]{str}));
    }
}
