/*
 * Restart lambda shared by movie and series cards. Kind 0 calls MoviesScreenKt.movieCard again and
 * any other kind calls SeriesScreenKt.SeriesCard, each with the same stored modifier, two strings,
 * image loader, booleans and three callbacks. The extra object carries the card's progress and is
 * cast to the type the chosen card needs.
 */
package app.category;

import K.d_2;

import K.m_2;

import H3.a_2;

import H3.n_2;

import W.o_2;

import app.image.CronetImageLoader;

import app.player.ui.VodCardProgress;

import app.series.SeriesScreenKt;

public final class SeriesCardUpdater implements n_2 {
    public final int kind;
    public final o_2 modifier;
    public final String railTitle;
    public final String railKey;
    public final CronetImageLoader content;
    public final boolean enabled;
    public final boolean selected;
    public final Object extra;
    public final boolean focused;
    public final a_2 onClick;
    public final a_2 onFocus;
    public final a_2 onLongClick;
    public final int width;
    public final int height;

    /**
     * The last int becomes kind. The two ints before it are stored as width and height, but invoke
     * uses them only as the two flag words for d_2.c0, never as sizes.
     */
    public SeriesCardUpdater(o_2 modifier, String str, String str2, CronetImageLoader cronetImageLoader, boolean z, boolean z2, Object obj, boolean z3, a_2 actionCallback, a_2 actionCallback2, a_2 actionCallback3, int i, int i2, int i3) {
        this.kind = i3;
        this.modifier = modifier;
        this.railTitle = str;
        this.railKey = str2;
        this.content = cronetImageLoader;
        this.enabled = z;
        this.selected = z2;
        this.extra = obj;
        this.focused = z3;
        this.onClick = actionCallback;
        this.onFocus = actionCallback2;
        this.onLongClick = actionCallback3;
        this.width = i;
        this.height = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                m_2 composer = (m_2) obj;
                ((Integer) obj2).getClass();
                // width gets its lowest bit set before d_2.c0 and height passes as stored. The
                // Integer second argument only has to be non-null for getClass.
                int updateChangedFlags = d_2.c0(this.width | 1);
                int updateChangedFlags2 = d_2.c0(this.height);
                CronetImageLoader cronetImageLoader = this.content;
                o_2 modifier = this.modifier;
                // For kind 0, extra must be null or a MovieRailProgress, otherwise the cast throws
                // ClassCastException. The series branch likewise needs null or a VodCardProgress.
                MoviesScreenKt.movieCard(modifier, this.railTitle, this.railKey, cronetImageLoader, this.enabled, this.selected, (MovieRailProgress) this.extra, this.focused, this.onClick, this.onFocus, this.onLongClick, composer, updateChangedFlags, updateChangedFlags2);
                break;
            default:
                m_2 composer2 = (m_2) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags3 = d_2.c0(this.width | 1);
                int updateChangedFlags4 = d_2.c0(this.height);
                CronetImageLoader cronetImageLoader2 = this.content;
                o_2 modifier2 = this.modifier;
                SeriesScreenKt.SeriesCard(modifier2, this.railTitle, this.railKey, cronetImageLoader2, this.enabled, this.selected, (VodCardProgress) this.extra, this.focused, this.onClick, this.onFocus, this.onLongClick, composer2, updateChangedFlags3, updateChangedFlags4);
                break;
        }
        return s3.r_2.a;
    }
}
