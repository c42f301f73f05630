/*
 * Stores the arguments of ChannelUi.renderDetailLine and replays that call when invoked with an
 * m_2 argument. Both branches of the classId switch make the identical call with the same fields
 * in the same order, so classId does not change behaviour. Each branch sets bit 0 of changedFlags,
 * passes it through d_2.c0 and returns r_2.a.
 */
package app.player.ui;

import H3.n_2;
import K.d_2;
import K.m_2;
import W.o_2;
import s3.r_2;

public final class ContentLambda implements n_2 {
    public final int classId;
    public final Long value;
    public final String in;
    public final long duration;
    public final long position;
    public final o_2 modifier;
    public final int changedFlags;

    /**
     * The last parameter i becomes classId and isLoading becomes changedFlags; channelFlow and
     * stable fill the long fields duration and position in that order.
     */
    public ContentLambda(Long targetLon, String y, long channelFlow, long stable, o_2 error, int isLoading, int i) {
        this.classId = i;
        this.value = targetLon;
        this.in = y;
        this.duration = channelFlow;
        this.position = stable;
        this.modifier = error;
        this.changedFlags = isLoading;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.classId) {
            case 0:
                m_2 composer = (m_2) p0;
                ((Integer) p1).getClass();
                int changed = d_2.c0(this.changedFlags | 1);
                o_2 error = this.modifier;
                ChannelUi.renderDetailLine(this.value, this.in, this.duration, this.position, error, composer, changed);
                return r_2.a;
            default:
                m_2 retries = (m_2) p0;
                ((Integer) p1).getClass();
                int changed2 = d_2.c0(this.changedFlags | 1);
                long channelFlow = this.position;
                o_2 isLoading = this.modifier;
                ChannelUi.renderDetailLine(this.value, this.in, this.duration, channelFlow, isLoading, retries, changed2);
                return r_2.a;
        }
    }
}
