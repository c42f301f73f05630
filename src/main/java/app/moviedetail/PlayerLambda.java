/*
 * Replays MovieDetailScreenKt.MovieDetailContent with the id, four callbacks, the play action, the
 * image loader and the MovieDetailViewModel captured at construction, using the composer given to
 * invoke. The Integer argument is only null-checked through getClass().
 */
package app.moviedetail;

import app.image.CronetImageLoader;

public final class PlayerLambda implements H3.n_2 {
    public final String id;
    public final H3.k_2 callback1;
    public final H3.k_2 callback2;
    public final H3.k_2 callback3;
    public final H3.n_2 callback4;
    public final H3.a_2 onPlayClick;
    public final CronetImageLoader imageLoader;
    public final MovieDetailViewModel viewModel;
    public final int changed;

    public PlayerLambda(String str, H3.k_2 function1, H3.k_2 function12, H3.k_2 function13, H3.n_2 function2, H3.a_2 onPlayClick, CronetImageLoader cronetImageLoader, MovieDetailViewModel movieDetailViewModel, int i) {
        this.id = str;
        this.callback1 = function1;
        this.callback2 = function12;
        this.callback3 = function13;
        this.callback4 = function2;
        this.onPlayClick = onPlayClick;
        this.imageLoader = cronetImageLoader;
        this.viewModel = movieDetailViewModel;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Bit 0 is forced on before K.d_2.c0 runs, so a stored 0 is passed as 1 and a stored 8 as
        // 9.
        int updatedFlags = K.d_2.c0(this.changed | 1);
        MovieDetailScreenKt.MovieDetailContent(this.id, this.callback1, this.callback2, this.callback3, this.callback4, this.onPlayClick, this.imageLoader, this.viewModel, composer, updatedFlags);
        return s3.r_2.a;
    }
}
