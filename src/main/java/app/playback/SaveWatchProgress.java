/*
 * Records playback progress for one item by passing every captured value to
 * LocalStore.upsertProgress on the writable database, then logging the update at debug level. The
 * coroutine resolves to the Integer returned by Log.d rather than Unit.
 */
package app.playback;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveWatchProgress extends SuspendLambda implements Function2 {
    public final String title;
    public final boolean watched;
    public final long lastAt;
    public final ContentType contentType;
    public final LocalStore store;
    public final String profileId;
    public final String contentId;
    /**
     * Boxed so that callers can pass null; ReplaceWatchedLiveFast and SetWatchedFlag pass null
     * here themselves.
     */
    public final Long positionMs;
    public final Long durationMs;

    /**
     * Parameter order is store, profile, type, id, position, duration, watched, lastAt, title;
     * create rebuilds the instance in exactly this order.
     */
    public SaveWatchProgress(LocalStore localStore, String str, ContentType contentType, String str2, Long l, Long l2, boolean z, long j, String str3, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
        this.contentType = contentType;
        this.contentId = str2;
        this.positionMs = l;
        this.durationMs = l2;
        this.watched = z;
        this.lastAt = j;
        this.title = str3;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.profileId;
        long j = this.lastAt;
        String str2 = this.title;
        Long l = this.positionMs;
        Long l2 = this.durationMs;
        boolean z = this.watched;
        LocalStore localStore = this.store;
        ContentType contentType = this.contentType;
        String str3 = this.contentId;
        return new SaveWatchProgress(localStore, str, contentType, str3, l, l2, z, j, str2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveWatchProgress) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        Long l = this.positionMs;
        Long l2 = this.durationMs;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        // All row selection and write logic lives in upsertProgress; this body only supplies the
        // handle and the values.
        LocalStore.upsertProgress(localStore, writableDatabase, this.profileId, this.contentType, this.contentId, l, l2, this.watched, this.lastAt, this.title);
        // Log.d returns the number of bytes written, and that count becomes the result. With a
        // null position the message ends in "pos=null", and the title is not logged.
        return new Integer(Log.d("LocalDataStore", "upsert progress " + this.contentType.value + "/" + this.contentId + " watched=" + this.watched + " pos=" + this.positionMs));
    }
}
