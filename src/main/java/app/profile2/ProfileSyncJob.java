/*
 * Suspend block that copies fields of the current UserProfile into separate editable states. It
 * reads profileState once. When that holds a profile, it writes the display name, avatar type
 * enum, avatar color, avatar character and account type enum into their five states, in that
 * order. A null profile leaves all five states unchanged. The run never suspends. create passes
 * the same six states to a fresh instance, and invoke runs it with Unit.
 */
package app.profile2;

import K.d0_2;

import com.drareza.data.profile.AccountType;
import com.drareza.data.profile.AvatarType;
import com.drareza.data.profile.UserProfile;

import h4.h_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProfileSyncJob extends SuspendLambda implements Function2 {
    /**
     * The source state; the block only reads it, while the other five states are only written.
     */
    public final d0_2 profileState;
    public final d0_2 nameState;
    public final d0_2 avatarTypeState;
    public final d0_2 avatarColorState;
    public final d0_2 avatarCharacterState;
    public final d0_2 accountTypeState;

    public ProfileSyncJob(d0_2 mutableState, d0_2 mutableState2, d0_2 mutableState3, d0_2 mutableState4, d0_2 mutableState5, d0_2 mutableState6, Continuation continuation) {
        super(2, continuation);
        this.profileState = mutableState;
        this.nameState = mutableState2;
        this.avatarTypeState = mutableState3;
        this.avatarColorState = mutableState4;
        this.avatarCharacterState = mutableState5;
        this.accountTypeState = mutableState6;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L(obj);
        // A single read means all five values come from the same profile object, even if
        // profileState is replaced during the writes.
        UserProfile profile = (UserProfile) this.profileState.getValue();
        if (profile != null) {
            String name = profile.getDisplayName();
            this.nameState.setValue(name);
            AvatarType avatarType = profile.getAvatarTypeEnum();
            this.avatarTypeState.setValue(avatarType);
            // Color and character are boxed Integers, so a null from the profile is written
            // through as null.
            Integer avatarColor = profile.getAvatarColor();
            this.avatarColorState.setValue(avatarColor);
            Integer avatarCharacter = profile.getAvatarCharacter();
            this.avatarCharacterState.setValue(avatarCharacter);
            AccountType accountType = profile.getAccountTypeEnum();
            this.accountTypeState.setValue(accountType);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance holding the same state references, so the writes reach the
        // states the caller holds.
        return new ProfileSyncJob(this.profileState, this.nameState, this.avatarTypeState, this.avatarColorState, this.avatarCharacterState, this.accountTypeState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProfileSyncJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
