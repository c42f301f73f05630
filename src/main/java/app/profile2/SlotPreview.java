/*
 * Composable lambda that draws the text "Slot " plus the stored number through a1_2.b, for example
 * "Slot 3". When the changed argument's low two bits equal 2 and C() on the q composer is true, it
 * calls P() and returns without drawing.
 */
package app.profile2;

import H.a1_2;

import K.m_2;
import K.q;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SlotPreview implements Function2 {
    public final int $slot;

    public SlotPreview(int i) {
        this.$slot = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        m_2 composer = (m_2) obj;
        int changed = ((Number) obj2).intValue();
        if ((changed & 3) == 2) {
            q composerImpl = (q) composer;
            if (composerImpl.C()) {
                composerImpl.P();
                return Unit.INSTANCE;
            }
        }
        a1_2.b("Slot " + this.$slot, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        return Unit.INSTANCE;
    }
}
