/*
 * Adapts one of two CardItem content calls to a two-argument function. invoke casts its first
 * argument to m_2 and passes the stored type, label, enabled flag and action to
 * CardItem.avatarContent when kind is 0, or to CardItem.accountContent for any other kind. The
 * second argument is only cast to Integer; its value is not used.
 */
package app.profile2;

import K.d_2;
import K.m_2;

import com.drareza.data.profile.AccountType;
import com.drareza.data.profile.AvatarType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AvatarOrAccountLambda implements Function2 {
    /**
     * 0 selects the avatar call and every other value the account call, so type must be an
     * AvatarType or an AccountType to match, or the cast in invoke fails.
     */
    public final int kind;
    public final Enum type;
    public final String label;
    public final boolean enabled;
    public final Function0 action;
    public final int changedBits;

    public AvatarOrAccountLambda(Enum enumR, String str, boolean z, Function0 actionCallback, int i, int i2) {
        this.kind = i2;
        this.type = enumR;
        this.label = str;
        this.enabled = z;
        this.action = actionCallback;
        this.changedBits = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                m_2 composer = (m_2) obj;
                ((Integer) obj2).getClass();
                CardItem.avatarContent((AvatarType) type, label, enabled, action, composer, d_2.c0(changedBits | 1));
                return Unit.INSTANCE;
            default:
                m_2 composer2 = (m_2) obj;
                ((Integer) obj2).getClass();
                int cf = d_2.c0(changedBits | 1);
                String str = label;
                CardItem.accountContent((AccountType) type, str, enabled, action, composer2, cf);
                return Unit.INSTANCE;
        }
    }
}
