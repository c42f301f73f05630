/*
 * Zero-argument callback that writes the stored int into state. Mode 0 passes it directly and any
 * other mode boxes it as an Integer first; both branches store the same number.
 */
package app.profile2;

import K.d0_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class IntSetter implements Function0 {
    public final int mode;
    public final int value;
    public final d0_2 state;

    public IntSetter(int i, d0_2 mutableState, int i2) {
        this.mode = i2;
        this.value = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                state.setValue(value);
                return Unit.INSTANCE;
            default:
                Integer nullableValue = this.value;
                state.setValue(nullableValue);
                return Unit.INSTANCE;
        }
    }
}
