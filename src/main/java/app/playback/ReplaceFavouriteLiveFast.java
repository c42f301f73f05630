/*
 * Replaces a profile's live_fast favourites with a list of server rows. It first deletes every
 * favourites_live_fast row for the profile, then inserts each LiveFastServerRow through
 * LocalStore.insertFavourite on the same writable handle. The delete must come first, or rows
 * dropped on the server would linger beside the new ones.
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

import java.util.ArrayList;
import java.util.Iterator;

public final class ReplaceFavouriteLiveFast extends SuspendLambda implements Function2 {
    public final LocalStore store;
    public final String profileId;
    /**
     * A raw list whose elements are cast to LiveFastServerRow; any other element throws
     * ClassCastException partway through the loop, after the delete has already run.
     */
    public final ArrayList items;

    public ReplaceFavouriteLiveFast(LocalStore localStore, String str, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
        this.items = arrayList;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        ArrayList arrayList = this.items;
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new ReplaceFavouriteLiveFast(localStore, str, arrayList, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ReplaceFavouriteLiveFast) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        ArrayList arrayList = this.items;
        SQLiteDatabase writableDatabase = localStore.localDb.getWritableDatabase();
        // Clears only favourites_live_fast for this profile; movie and series favourites are kept.
        writableDatabase.delete("favourites_live_fast", "profile_id = ?", new String[]{str});
        // An empty list leaves the profile with no live_fast favourites at all.
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            LiveFastServerRow liveFastServerRow = (LiveFastServerRow) it.next();
            // Each row's addedAtMs becomes the timestamp and displayName the name, inserted in
            // list order.
            LocalStore.insertFavourite(localStore, writableDatabase, str, liveFastServerRow.contentType, liveFastServerRow.contentId, liveFastServerRow.addedAtMs, liveFastServerRow.displayName);
        }
        return Unit.INSTANCE;
    }
}
