/*
 * Callback whose d() writes the boxed Integer 0 into a shared MutableState and returns Unit,
 * whatever value the state held before.
 */
package app.livetv;

import H3.a_2;

import K.MutableState;

import s3.Unit;

public final class IndexResetter implements a_2 {
    public final int mode;
    public final MutableState state;

    public IndexResetter(int mode, MutableState state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public Object d() {
        Unit unit = Unit.INSTANCE;
        Integer value = 0;
        int noneIndex = LiveTvScreens.NoneIndex;
        this.state.setValue(value);
        return unit;
    }
}
