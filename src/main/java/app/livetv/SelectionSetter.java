/*
 * Callback that, each time d() runs, writes the value of b_2.z(items) into a shared MutableState
 * and returns Unit.
 */
package app.livetv;

import H3.a_2;

import K.MutableState;

import i1.b_2;

import s3.Unit;

import java.util.List;

public final class SelectionSetter implements a_2 {
    public final int mode;
    public final List items;
    public final MutableState state;

    public SelectionSetter(List items, MutableState state, int mode) {
        this.mode = mode;
        this.items = items;
        this.state = state;
    }

    @Override
    public Object d() {
        Unit unit = Unit.INSTANCE;
        // Evaluated when d() runs, not at construction, and stored exactly as returned.
        Integer nextInt = b_2.z(this.items);
        int noneIndex = LiveTvScreens.NoneIndex;
        this.state.setValue(nextInt);
        return unit;
    }
}
