/*
 * Callback that resets a shared selection state to -1 when the state holds this index, and in one
 * case also runs onClear.
 */
package app.livetv;

import H3.a_2;

import K.MutableState;

import s3.Unit;

public final class ClearSelection implements a_2 {
    public final int index;
    public final boolean clearOnZero;
    public final a_2 onClear;
    public final MutableState state;

    public ClearSelection(int index, a_2 onClear, MutableState state, boolean clearOnZero) {
        this.index = index;
        this.clearOnZero = clearOnZero;
        this.onClear = onClear;
        this.state = state;
    }

    @Override
    public Object d() {
        int noneIndex = LiveTvScreens.NoneIndex;
        // The state must hold a Number. For example, with index 3 and state 3 the state becomes
        // -1, while a state of 5 is left alone.
        if (((Number) this.state.getValue()).intValue() == this.index) {
            this.state.setValue(-1);
        }
        // Independent of the check above: when clearOnZero is set and index is 0, onClear runs
        // whatever value the state held.
        if (this.clearOnZero && this.index == 0) {
            this.onClear.d();
        }
        return Unit.INSTANCE;
    }
}
