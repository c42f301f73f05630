/*
 * Two-argument function that calls CardItem.content with slotId, the changed bits with their low
 * bit set and passed through d_2.c0, onChange, the m_2 composer and enabled; the Integer second
 * argument is read but unused.
 */
package app.profile2;

import K.d_2;
import K.m_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final int slotId;
    public final boolean enabled;
    public final Function0 onChange;
    public final int changedBits;

    /**
     * Arguments arrive in slot, bits, callback, flag order, which differs from the field order.
     */
    public ContentLambda(int i, int i3, Function0 actionCallback, boolean z) {
        this.slotId = i;
        this.enabled = z;
        this.onChange = actionCallback;
        this.changedBits = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        m_2 composer = (m_2) obj;
        ((Integer) obj2).intValue();
        CardItem.content(this.slotId, d_2.c0(this.changedBits | 1), this.onChange, composer, this.enabled);
        return Unit.INSTANCE;
    }
}
