/*
 * Captures a Long, two Strings, a long and two flag masks, and replays
 * NowNextSection.ProgramTimeRow with them when invoked with an m_2, returning r_2.a. The two
 * classId branches make the same call, so every classId behaves alike. changedFlags has bit 0 set
 * and goes through d_2.c0, while defaultFlags passes through untouched.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import s3.r_2;

public final class DispatchLambda implements n_2 {
    public final int classId;
    public final Long value;
    public final String in;
    public final String out;
    public final long duration;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * The final parameter i is the classId, stableProgress becomes defaultFlags and changed
     * becomes changedFlags; targetLon, targetLat and y fill value, in and out.
     */
    public DispatchLambda(Long targetLon, String targetLat, String y, long stableSet, int changed, int stableProgress, int i) {
        this.classId = i;
        this.value = targetLon;
        this.in = targetLat;
        this.out = y;
        this.duration = stableSet;
        this.changedFlags = changed;
        this.defaultFlags = stableProgress;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.classId) {
            case 0:
                m_2 composer = (m_2) p0;
                ((Integer) p1).getClass();
                int changed = d_2.c0(this.changedFlags | 1);
                int defaults = this.defaultFlags;
                NowNextSection.ProgramTimeRow(this.value, this.in, this.out, this.duration, composer, changed, defaults);
                return r_2.a;
            default:
                m_2 composer2 = (m_2) p0;
                ((Integer) p1).getClass();
                int changed2 = d_2.c0(this.changedFlags | 1);
                int defaults2 = this.defaultFlags;
                NowNextSection.ProgramTimeRow(this.value, this.in, this.out, this.duration, composer2, changed2, defaults2);
                return r_2.a;
        }
    }
}
