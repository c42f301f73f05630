/*
 * Wipes all watch progress of one profile across the movie, series and live_fast watched tables,
 * as a coroutine lambda. The three deletes run in sequence on one writable handle, and the result
 * is the count from the last table only.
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

public final class DeleteWatchedContinueWatchingForProfile extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final String profileId;

    /**
     * Captures the store and the profile whose rows every delete in the body filters on.
     */
    public DeleteWatchedContinueWatchingForProfile(LocalStore localStore, String str, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new DeleteWatchedContinueWatchingForProfile(localStore, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteWatchedContinueWatchingForProfile) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result, so the deletes run only on a successful resume.
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        SQLiteDatabase writableDatabase = localStore.getLocalDb().getWritableDatabase();
        // Each delete binds the same profile id; tables holding nothing for the profile are left
        // unchanged.
        writableDatabase.delete("watched_continue_watching_movies", "profile_id = ?", new String[]{str});
        writableDatabase.delete("watched_continue_watching_series", "profile_id = ?", new String[]{str});
        // Only the watched_live_fast count is returned; rows removed from the movie and series
        // tables are not reflected, so 0 can follow real deletions.
        return new Integer(writableDatabase.delete("watched_live_fast", "profile_id = ?", new String[]{str}));
    }
}
