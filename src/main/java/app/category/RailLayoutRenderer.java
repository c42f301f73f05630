/*
 * Restart lambda for MoviesScreenKt.moviesScreen. It captures the rail key, a header slot,
 * thirteen callbacks, the image loader, a content key and the view model, then calls moviesScreen
 * again with them and a composer. Only the two flag words are transformed on the way.
 */
package app.category;

import H3.a_2;

import H3.k_2;

import H3.n_2;

import K.d_2;

import K.m_2;

import app.image.CronetImageLoader;

public final class RailLayoutRenderer implements n_2 {
    public final String railKey;
    public final k_2 headerSlot;
    public final a_2 action1;
    public final a_2 action2;
    public final a_2 action3;
    public final a_2 action4;
    public final a_2 action5;
    public final a_2 action6;
    public final a_2 action7;
    public final a_2 action8;
    public final a_2 action9;
    public final a_2 action10;
    public final a_2 action11;
    public final a_2 action12;
    public final a_2 action13;
    public final CronetImageLoader contentSpec;
    public final String contentKey;
    public final MoviesViewModel viewModel;
    public final int flags;
    public final int extraFlags;

    /**
     * Parameter names and field names differ: onPrefetch lands in action1, onInvalidate in
     * action2, and so on through onRefresh in action13. invoke forwards action1..action13 in that
     * order, so the constructor's parameter order fixes each callback's position in moviesScreen.
     */
    public RailLayoutRenderer(String railKey, k_2 headerSlot, a_2 onPrefetch, a_2 onInvalidate, a_2 onSizeMeasured, a_2 onHeightStableChanged, a_2 onLoadNextPage, a_2 onStartPrefetch, a_2 onStopPrefetch, a_2 onSync, a_2 onRequestMovies, a_2 onCancelBackoff, a_2 onResetBackoff, a_2 onClearCache, a_2 onRefresh, CronetImageLoader contentSpec, String contentKey, MoviesViewModel viewModel, int flags, int extraFlags) {
        this.railKey = railKey;
        this.headerSlot = headerSlot;
        this.action1 = onPrefetch;
        this.action2 = onInvalidate;
        this.action3 = onSizeMeasured;
        this.action4 = onHeightStableChanged;
        this.action5 = onLoadNextPage;
        this.action6 = onStartPrefetch;
        this.action7 = onStopPrefetch;
        this.action8 = onSync;
        this.action9 = onRequestMovies;
        this.action10 = onCancelBackoff;
        this.action11 = onResetBackoff;
        this.action12 = onClearCache;
        this.action13 = onRefresh;
        this.contentSpec = contentSpec;
        this.contentKey = contentKey;
        this.viewModel = viewModel;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    /**
     * The Integer second argument must be non-null because of the getClass call, and it is
     * otherwise unused. flags gets its lowest bit set before d_2.c0, while extraFlags goes through
     * d_2.c0 as stored.
     */
    @Override
    public final Object invoke(Object composer, Object i) {
        m_2 composer2 = (m_2) composer;
        ((Integer) i).getClass();
        int updateChangedFlags = d_2.c0(this.flags | 1);
        int updateChangedFlags2 = d_2.c0(this.extraFlags);
        CronetImageLoader cronetImageLoader = this.contentSpec;
        MoviesScreenKt.moviesScreen(this.railKey, this.headerSlot, this.action1, this.action2, this.action3, this.action4, this.action5, this.action6, this.action7, this.action8, this.action9, this.action10, this.action11, this.action12, this.action13, cronetImageLoader, this.contentKey, this.viewModel, composer2, updateChangedFlags, updateChangedFlags2);
        return s3.r_2.a;
    }
}
