/*
 * Zero-argument callback whose kind, fixed at construction, picks one action on a MutableState.
 * Kinds 0 and 1 set the avatar types INITIAL and CHARACTER. Kinds 2 and 3 set the account types
 * ADULT and CHILD. Kind 8 sets null. Kind 7 writes nothing and instead invokes the Function0 held
 * in the state. The other kinds set a Boolean: FALSE for 5, 6 and 12 through 19, and TRUE for 4,
 * 9, 10, 11 and every other value.
 */
package app.profile2;

import androidx.compose.runtime.MutableState;

import com.drareza.data.profile.AccountType;
import com.drareza.data.profile.AvatarType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProfileSetter implements Function0 {
    /**
     * target must hold the type its kind writes; for kind 7 it must hold a non-null Function0, or
     * the cast or call fails.
     */
    public final int kind;
    public final MutableState target;

    public ProfileSetter(int i, MutableState mutableState) {
        this.kind = i;
        this.target = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                target.setValue(AvatarType.INITIAL);
                return Unit.INSTANCE;
            case 1:
                target.setValue(AvatarType.CHARACTER);
                return Unit.INSTANCE;
            case 2:
                target.setValue(AccountType.ADULT);
                return Unit.INSTANCE;
            case 3:
                target.setValue(AccountType.CHILD);
                return Unit.INSTANCE;
            case 4:
                target.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 5:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 6:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 7:
                ((Function0) target.getValue()).invoke();
                return Unit.INSTANCE;
            case 8:
                target.setValue(null);
                return Unit.INSTANCE;
            case 9:
                target.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 10:
                target.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 11:
                target.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 12:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 13:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 14:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 15:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 16:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 17:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 18:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 19:
                target.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Catches every unlisted kind, such as 20 or -1, and sets TRUE.
            default:
                target.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
        }
    }
}
