/*
 * Removes every live event reminder of one profile from the local database inside a coroutine
 * lambda, and resolves to the number of rows deleted.
 */
package app.playback;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteLiveEventRemindersForProfile extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalStore store;
    public final String profileId;

    /**
     * Stores the store and profile id that create copies into each fresh instance.
     */
    public DeleteLiveEventRemindersForProfile(LocalStore localStore, String str, Continuation continuation) {
        super(2, continuation);
        this.store = localStore;
        this.profileId = str;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        LocalStore localStore = this.store;
        String str = this.profileId;
        return new DeleteLiveEventRemindersForProfile(localStore, str, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteLiveEventRemindersForProfile) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before any data is touched.
        ResultKt.throwOnFailure(obj);
        LocalStore localStore = this.store;
        String str = this.profileId;
        // A writable handle is needed because delete changes data. The profile id is bound through
        // the selection argument rather than spliced into the SQL, and an unknown profile yields
        // 0.
        return new Integer(localStore.getLocalDb().getWritableDatabase().delete("live_event_reminders", "profile_id = ?", new String[]{str}));
    }
}
