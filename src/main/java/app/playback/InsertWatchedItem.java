/*
 * Adds one favourite entry for a profile as a coroutine lambda. It opens the writable database and
 * passes the profile, content type, content id, timestamp and name to LocalStore.insertFavourite,
 * the same helper that ReplaceFavouriteLiveFast calls for each server row, then resolves to Unit.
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

public final class InsertWatchedItem extends SuspendLambda implements Function2 {
    public final ContentType contentType;
    public final LocalStore store;
    public final String profileId;
    public final String contentId;
    public final String name;
    public final long timestamp;

    /**
     * The parameter order differs from the field order: the timestamp comes before the name, and
     * create passes them in this same order.
     */
    public InsertWatchedItem(LocalStore localStore, String str, ContentType contentType, String str2, long j, String str3, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
        this.contentType = contentType;
        this.contentId = str2;
        this.timestamp = j;
        this.name = str3;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        long j = this.timestamp;
        String str = this.name;
        ContentType contentType = this.contentType;
        String str2 = this.contentId;
        LocalStore localStore = this.store;
        String str3 = this.profileId;
        return new InsertWatchedItem(localStore, str3, contentType, str2, j, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((InsertWatchedItem) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result so nothing is inserted after an upstream error.
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        // The writable handle is opened here and passed in, so insertFavourite writes through this
        // connection; every rule about which table gets the row lives in that helper.
        LocalStore.insertFavourite(localStore, writableDatabase, this.profileId, this.contentType, this.contentId, this.timestamp, this.name);
        return Unit.INSTANCE;
    }
}
