/*
 * Restart lambda that stores the arguments of MoviesScreenKt.movieRail and calls movieRail again
 * with them and the supplied composer. The kind value picks one of two branches, but both branches
 * make the same call with the same fields, so kind does not change the outcome.
 */
package app.category;

import H3.k_2;

import H3.n_2;

import K.d_2;

import K.m_2;

import app.image.CronetImageLoader;

import app.focus.o_2;

import java.util.List;

public final class RailSectionRenderer implements n_2 {
    public final int kind;
    public final int index;
    public final String title;
    public final List items;
    public final boolean enabled;
    public final CronetImageLoader contentSpec;
    public final boolean focused;
    public final boolean selected;
    public final o_2 modifier;
    public final String subtitle;
    public final k_2 onClick;
    public final n_2 content;
    public final k_2 header;
    public final k_2 footer;
    public final k_2 startAction;
    public final k_2 endAction;
    public final int flagsA;
    public final int flagsB;

    /**
     * Arguments arrive by position, and the last int, not the first, becomes kind. The first int
     * is the rail index, and the two ints before kind are the flag words. The k_2 callbacks map in
     * order to onClick, header, footer, startAction and endAction, with the n_2 content placed
     * between onClick and header.
     */
    public RailSectionRenderer(int i, String str, List list, boolean z, CronetImageLoader cronetImageLoader, boolean z2, boolean z3, o_2 focusRequester, String str2, k_2 function1, n_2 function2, k_2 function12, k_2 function13, k_2 function14, k_2 function15, int i2, int i3, int i4) {
        this.kind = i4;
        this.index = i;
        this.title = str;
        this.items = list;
        this.enabled = z;
        this.contentSpec = cronetImageLoader;
        this.focused = z2;
        this.selected = z3;
        this.modifier = focusRequester;
        this.subtitle = str2;
        this.onClick = function1;
        this.content = function2;
        this.header = function12;
        this.footer = function13;
        this.startAction = function14;
        this.endAction = function15;
        this.flagsA = i2;
        this.flagsB = i3;
    }

    /**
     * The second argument must be a non-null Integer because of getClass, and it is otherwise
     * ignored. flagsA has its lowest bit set before d_2.c0, flagsB goes through as stored, and the
     * result is always s3.r_2.a.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                m_2 composer = (m_2) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags = d_2.c0(this.flagsA | 1);
                int updateChangedFlags2 = d_2.c0(this.flagsB);
                CronetImageLoader cronetImageLoader = this.contentSpec;
                k_2 function1 = this.startAction;
                k_2 function12 = this.endAction;
                // Fields go out in constructor order, with startAction and endAction last before
                // the composer and the flag words.
                MoviesScreenKt.movieRail(this.index, this.title, this.items, this.enabled, cronetImageLoader, this.focused, this.selected, this.modifier, this.subtitle, this.onClick, this.content, this.header, this.footer, function1, function12, composer, updateChangedFlags, updateChangedFlags2);
                break;
            default:
                m_2 composer2 = (m_2) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags3 = d_2.c0(this.flagsA | 1);
                int updateChangedFlags4 = d_2.c0(this.flagsB);
                CronetImageLoader cronetImageLoader2 = this.contentSpec;
                k_2 function13 = this.startAction;
                k_2 function14 = this.endAction;
                MoviesScreenKt.movieRail(this.index, this.title, this.items, this.enabled, cronetImageLoader2, this.focused, this.selected, this.modifier, this.subtitle, this.onClick, this.content, this.header, this.footer, function13, function14, composer2, updateChangedFlags3, updateChangedFlags4);
                break;
        }
        return s3.r_2.a;
    }
}
