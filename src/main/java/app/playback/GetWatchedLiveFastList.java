/*
 * Reads one profile's live_fast watched rows, newest first, and maps each into the same row type
 * that the continue-watching queries produce. The cursor is built with SQLiteDatabase.query and
 * closed on both the success and the failure path.
 */
package app.playback;

import android.database.Cursor;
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

public final class GetWatchedLiveFastList extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final String profileId;

    public GetWatchedLiveFastList(LocalStore localStore, String str, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new GetWatchedLiveFastList(localStore, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((GetWatchedLiveFastList) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        // The columns are padded to the seven-column shape that mapWatchedRow expects: NULL pos_ms
        // and dur_ms and a constant 1 for watched. "last_at DESC" is the orderBy argument; groupBy
        // and having are null and no limit is set.
        Cursor query = localStore.getLocalDb().getReadableDatabase().query("watched_live_fast", new String[]{"content_type", "content_id", "display_name AS content_name", "NULL AS pos_ms", "NULL AS dur_ms", "1 AS watched", "last_at"}, "profile_id = ?", new String[]{str}, null, null, "last_at DESC");
        List build;
        try {
            // Collects mapped rows into a builder that build freezes into a read-only list.
            List listBuilder = CollectionsKt.createListBuilder();
            // Visits each row once; an empty result ends the loop at once and returns an empty
            // list.
            while (query.moveToNext()) {
                listBuilder.add(localStore.mapWatchedRow(query));
            }
            build = CollectionsKt.build(listBuilder);
        } catch (Throwable th) {
            // Close the cursor and rethrow the original failure.
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(query, th);
                throw th2;
            }
        }
        // Success path: closes the cursor with no pending exception.
        CloseableKt.closeFinally(query, null);
        return build;
    }
}
