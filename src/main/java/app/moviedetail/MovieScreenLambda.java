/*
 * Replays DetailScreenComponents.MovieThumbnail with the movie, image loader, two callbacks,
 * modifier and two b0.o_2 values captured at construction, using the composer passed as invoke's
 * first argument. The second argument must be a non-null Integer; getClass() checks it, and its
 * value is otherwise unused.
 */
package app.moviedetail;

import com.drareza.data.model.VodMovie;

import app.image.CronetImageLoader;

public final class MovieScreenLambda implements H3.n_2 {
    public final VodMovie movie;
    public final CronetImageLoader imageLoader;
    public final H3.a_2 doShare;
    public final H3.a_2 shareTo;
    public final W.o_2 modifier;
    public final b0.o_2 focusRequester;
    public final b0.o_2 focusRequester2;
    public final int changed;

    public MovieScreenLambda(VodMovie vodMovie, CronetImageLoader cronetImageLoader, H3.a_2 doShare, H3.a_2 shareTo, W.o_2 modifier, b0.o_2 focusRequester, b0.o_2 focusRequester2, int i) {
        this.movie = vodMovie;
        this.imageLoader = cronetImageLoader;
        this.doShare = doShare;
        this.shareTo = shareTo;
        this.modifier = modifier;
        this.focusRequester = focusRequester;
        this.focusRequester2 = focusRequester2;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Bit 0 of the stored flags is set before K.d_2.c0 receives them, so a changed value of 4
        // is passed as 5.
        int updatedFlags = K.d_2.c0(this.changed | 1);
        DetailScreenComponents.MovieThumbnail(this.movie, this.imageLoader, this.doShare, this.shareTo, this.modifier, this.focusRequester, this.focusRequester2, composer, updatedFlags);
        return s3.r_2.a;
    }
}
