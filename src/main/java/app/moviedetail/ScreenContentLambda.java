/*
 * Replays DetailScreenComponents.CastAndFilmographySection with the image loader, four lists, two
 * booleans, two b0.o_2 values and five callbacks captured at construction, using the composer
 * given to invoke. The Integer argument is only null-checked through getClass().
 */
package app.moviedetail;

import java.util.List;

import app.image.CronetImageLoader;

public final class ScreenContentLambda implements H3.n_2 {
    public final CronetImageLoader imageLoader;
    public final List items1;
    public final List items2;
    public final boolean flag1;
    public final List items3;
    public final boolean flag2;
    public final b0.o_2 focusRequester1;
    public final b0.o_2 focusRequester2;
    public final List items4;
    public final H3.k_2 callback1;
    public final H3.k_2 callback2;
    public final H3.n_2 callback3;
    public final H3.k_2 callback4;
    public final H3.n_2 callback5;
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * The callbacks are stored in parameter order (function1, function12, function2, function13,
     * function22), so callback3 is the first H3.n_2 and callback5 the second.
     */
    public ScreenContentLambda(CronetImageLoader cronetImageLoader, List list, List list2, boolean z, List list3, boolean z2, b0.o_2 focusRequester, b0.o_2 focusRequester2, List list4, H3.k_2 function1, H3.k_2 function12, H3.n_2 function2, H3.k_2 function13, H3.n_2 function22, int i, int i2, int i3) {
        this.imageLoader = cronetImageLoader;
        this.items1 = list;
        this.items2 = list2;
        this.flag1 = z;
        this.items3 = list3;
        this.flag2 = z2;
        this.focusRequester1 = focusRequester;
        this.focusRequester2 = focusRequester2;
        this.items4 = list4;
        this.callback1 = function1;
        this.callback2 = function12;
        this.callback3 = function2;
        this.callback4 = function13;
        this.callback5 = function22;
        this.changed = i;
        this.changed1 = i2;
        this.defaults = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Only changed gets bit 0 set before K.d_2.c0; changed1 passes through K.d_2.c0 as stored,
        // and defaults is not converted at all.
        DetailScreenComponents.CastAndFilmographySection(this.imageLoader, this.items1, this.items2, this.flag1, this.items3, this.flag2, this.focusRequester1, this.focusRequester2, this.items4, this.callback1, this.callback2, this.callback3, this.callback4, this.callback5, composer, K.d_2.c0(this.changed | 1), K.d_2.c0(this.changed1), this.defaults);
        return s3.r_2.a;
    }
}
