/*
 * Restart lambda for the movie-details composable. It captures every argument of
 * MoviesScreenKt.movieDetails when it is built, and when invoked with a composer it calls
 * movieDetails again with the same values. The three flag words are the only values it transforms.
 * Everything else, including the twelve action callbacks, the title and the focus modifier, is
 * passed through in the order received.
 */
package app.category;

import H3.a_2;

import H3.k_2;

import H3.n_2;

import K.d_2;

import K.m_2;

import app.image.CronetImageLoader;

import app.focus.o_2;

import java.util.List;

public final class MovieRailContent implements n_2 {
    public final RailItem leadingItems;
    public final RailItem trailingItems;
    public final ContinueWatchingItem arrangement;
    public final List items;
    public final long spacing;
    public final k_2 contentPadding;
    public final CronetImageLoader contentSpec;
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
    public final String title;
    public final o_2 modifier;
    public final a_2 extra;
    public final int flagsA;
    public final int flagsB;
    public final int flagsC;

    /**
     * Stores each argument in the field at the same position. The order here must match the order
     * in which invoke forwards them to movieDetails, so adding or moving a parameter means
     * changing both places.
     */
    public MovieRailContent(RailItem leadingItems, RailItem trailingItems, ContinueWatchingItem arrangement, List items, long spacing, k_2 contentPadding, CronetImageLoader contentSpec, a_2 action1, a_2 action2, a_2 action3, a_2 action4, a_2 action5, a_2 action6, a_2 action7, a_2 action8, a_2 action9, a_2 action10, a_2 action11, a_2 action12, String title, o_2 modifier, a_2 extra, int flagsA, int flagsB, int flagsC) {
        this.leadingItems = leadingItems;
        this.trailingItems = trailingItems;
        this.arrangement = arrangement;
        this.items = items;
        this.spacing = spacing;
        this.contentPadding = contentPadding;
        this.contentSpec = contentSpec;
        this.action1 = action1;
        this.action2 = action2;
        this.action3 = action3;
        this.action4 = action4;
        this.action5 = action5;
        this.action6 = action6;
        this.action7 = action7;
        this.action8 = action8;
        this.action9 = action9;
        this.action10 = action10;
        this.action11 = action11;
        this.action12 = action12;
        this.title = title;
        this.modifier = modifier;
        this.extra = extra;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.flagsC = flagsC;
    }

    /**
     * The second argument must be a non-null Integer, because the getClass call throws on null.
     * Its value is otherwise ignored, and the result is always the shared s3.r_2.a object.
     */
    @Override
    public final Object invoke(Object composer, Object i) {
        m_2 composer2 = (m_2) composer;
        ((Integer) i).getClass();
        // Only the first flag word gets its lowest bit set before d_2.c0. The other two words pass
        // through d_2.c0 as stored.
        int updateChangedFlags = d_2.c0(this.flagsA | 1);
        int updateChangedFlags2 = d_2.c0(this.flagsB);
        int updateChangedFlags3 = d_2.c0(this.flagsC);
        CronetImageLoader cronetImageLoader = this.contentSpec;
        o_2 focusRequester = this.modifier;
        a_2 actionCallback = this.extra;
        MoviesScreenKt.movieDetails(this.leadingItems, this.trailingItems, this.arrangement, this.items, this.spacing, this.contentPadding, cronetImageLoader, this.action1, this.action2, this.action3, this.action4, this.action5, this.action6, this.action7, this.action8, this.action9, this.action10, this.action11, this.action12, this.title, focusRequester, actionCallback, composer2, updateChangedFlags, updateChangedFlags2, updateChangedFlags3);
        return s3.r_2.a;
    }
}
