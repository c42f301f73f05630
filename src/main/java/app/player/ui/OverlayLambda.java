/*
 * Captures the arguments of ResumeOverlays.ResumeProgressBar and replays the call when invoked
 * with an m_2, returning r_2.a. On the way only changedFlags changes: bit 0 is set and the result
 * goes through d_2.c0.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import s3.r_2;

public final class OverlayLambda implements n_2 {
    public final boolean value;
    public final VodCardProgress in;
    public final boolean out;
    public final String duration;
    public final long position;
    public final float fraction;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Parameter names do not follow the fields: positionMs carries the VodCardProgress, durationMs
     * a boolean, error the long position and model the float fraction. isLoading and i become the
     * two flag masks.
     */
    public OverlayLambda(boolean visible, VodCardProgress positionMs, boolean durationMs, String y, long error, float model, int isLoading, int i) {
        this.value = visible;
        this.in = positionMs;
        this.out = durationMs;
        this.duration = y;
        this.position = error;
        this.fraction = model;
        this.changedFlags = isLoading;
        this.defaultFlags = i;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).getClass();
        int changed = d_2.c0(this.changedFlags | 1);
        float model = this.fraction;
        int v = this.defaultFlags;
        ResumeOverlays.ResumeProgressBar(this.value, this.in, this.out, this.duration, this.position, model, composer, changed, v);
        return r_2.a;
    }
}
