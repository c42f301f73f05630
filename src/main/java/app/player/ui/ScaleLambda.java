/*
 * Replays SettingsComposablesKt.showPaddedBox with two stored floats and an S.a_2 content value
 * when invoked with an m_2, returning r_2.a. changedFlags gets bit 0 set and passes through d_2.c0
 * before the call.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import S.a_2;
import s3.r_2;

public final class ScaleLambda implements n_2 {
    public final float value;
    public final float in;
    public final a_2 out;
    public final int changedFlags;

    public ScaleLambda(float stableProgress, float stableSet, a_2 content, int i) {
        this.value = stableProgress;
        this.in = stableSet;
        this.out = content;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).getClass();
        int changed = d_2.c0(this.changedFlags | 1);
        a_2 content = this.out;
        SettingsComposablesKt.showPaddedBox(this.value, this.in, content, composer, changed);
        return r_2.a;
    }
}
