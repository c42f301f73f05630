/*
 * Marks one item as watched for a profile through LocalStore.upsertProgress, with watched true,
 * the given timestamp as lastAt, and null position, duration and title. It is the smallest form of
 * the call that SaveWatchProgress makes with full values.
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

public final class SetWatchedFlag extends SuspendLambda implements Function2 {
    public final LocalStore store;
    public final String profileId;
    public final ContentType contentType;
    public final String contentId;
    public final long timestamp;

    /**
     * Captures the five values the body forwards; create copies them into a fresh instance per
     * run.
     */
    public SetWatchedFlag(LocalStore localStore, String str, ContentType contentType, String str2, long j, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
        this.contentType = contentType;
        this.contentId = str2;
        this.timestamp = j;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ContentType contentType = this.contentType;
        long j = this.timestamp;
        LocalStore localStore = this.store;
        String str = this.profileId;
        String str2 = this.contentId;
        return new SetWatchedFlag(localStore, str, contentType, str2, j, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SetWatchedFlag) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before writing.
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        ContentType contentType = this.contentType;
        String str2 = this.contentId;
        long j = this.timestamp;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        // Always true: this lambda can only set the flag, never clear it.
        boolean z = true;
        // Position, duration and title are passed as null explicitly, so what happens to values
        // already stored for the item depends on how upsertProgress treats null.
        LocalStore.upsertProgress(localStore, writableDatabase, str, contentType, str2, (Long) null, (Long) null, z, j, (String) null);
        return Unit.INSTANCE;
    }
}
