/*
 * Passes volume and the changed flag, with its low bit set and run through K.d_2.c0, to
 * SeriesInfoSections.renderStars. The constructor takes changed before volume, the reverse of the
 * call order.
 */
package app.seriesdetail;

public final class VolumeLambda implements H3.n_2 {

    public final double volume;
    public final int changed;

    public VolumeLambda(int changed, double volume) {
        this.volume = volume;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        K.m_2 composer = (K.m_2) p1;
        ((Integer) p2).intValue();
        int l = changed;
        int l2 = l | 1;
        int l3 = K.d_2.c0(l2);
        SeriesInfoSections.renderStars(volume, composer, l3);
        return s3.r_2.a;
    }
}
