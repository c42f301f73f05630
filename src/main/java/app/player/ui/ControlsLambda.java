/*
 * Captures twelve of the thirteen arguments for StreamPlayerScreen.PlayStream and supplies the m_2
 * from invoke as the remaining one, returning r_2.a. Only changedFlags is altered on the way: bit
 * 0 is set and the result goes through d_2.c0. defaultFlags is forwarded unchanged as the last
 * argument.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import W.o_2;
import s3.r_2;

public final class ControlsLambda implements n_2 {
    public final String value;
    public final String in;
    public final int out;
    public final boolean duration;
    public final String position;
    public final boolean toggled;
    public final String label;
    public final String caption;
    public final boolean enabled;
    public final o_2 modifier;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Arguments are stored in call order; changed fills changedFlags and the final i fills
     * defaultFlags, so swapping these two at a call site changes which mask gets bit 0 set.
     */
    public ControlsLambda(String y, String error, int isLoading, boolean attempt, String channelFlow, boolean event, String stableProgress, String stableSet, boolean enabled, o_2 stableRecomposeScope, int changed, int i) {
        this.value = y;
        this.in = error;
        this.out = isLoading;
        this.duration = attempt;
        this.position = channelFlow;
        this.toggled = event;
        this.label = stableProgress;
        this.caption = stableSet;
        this.enabled = enabled;
        this.modifier = stableRecomposeScope;
        this.changedFlags = changed;
        this.defaultFlags = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).getClass();
        int changed = d_2.c0(this.changedFlags | 1);
        o_2 error = this.modifier;
        int v = this.defaultFlags;
        StreamPlayerScreen.PlayStream(this.value, this.in, this.out, this.duration, this.position, this.toggled, this.label, this.caption, this.enabled, error, composer, changed, v);
        return r_2.a;
    }
}
