/*
 * Combines three content builders in one class, selected by kind, which only the constructor sets.
 * Kind 0 repeats a LiveTvScreens.ChannelGroupList call. Kinds 1 and 2 build a row list through
 * h.d_2.h, using a cached CategoryRowContent as its item content. The generic Object fields hold
 * different types for each kind and invoke casts them back, so what a field means depends on which
 * constructor ran. Kinds 1 and 2 differ in whether mapOrAction holds a callback or a Map, and that
 * also picks the matching CategoryRowContent constructor.
 */
package app.livetv;

import app.category.CategoryRowContent;
import app.image.CronetImageLoader;

import java.util.List;
import java.util.Map;

public final class RailSectionContent implements H3.n_2 {
    /**
     * Set to 0, 1 or 2 by the three constructors and never changed afterwards; invoke treats any
     * value other than 0 and 1 as kind 2.
     */
    public final int kind;
    public final List items;
    public final boolean enabled;
    /**
     * For kind 0 this holds an H3.a_2 callback; for kinds 1 and 2 it holds a t.z_2, which becomes
     * the second argument to h.d_2.h.
     */
    public final Object listStateOrAction;
    public final boolean expanded;
    public final CronetImageLoader imageLoader;
    /**
     * A String title for kind 0 and an H3.k_2 callback for kinds 1 and 2; subtitleOrHandler
     * follows the same split.
     */
    public final Object titleOrHandler;
    public final H3.n_2 onItemEvent;
    public final H3.k_2 onItemClick;
    public final H3.k_2 onItemFocus;
    public final Object subtitleOrHandler;
    /**
     * An H3.a_2 for kind 0 and a b0.o_2 for kinds 1 and 2.
     */
    public final Object focusRequesterOrAction;
    /**
     * An H3.a_2 for kind 0, an H3.k_2 for kind 1 and a Map for kind 2.
     */
    public final Object mapOrAction;
    /**
     * A W.o_2 for kind 0 and a b0.o_2 for kinds 1 and 2; for kinds 1 and 2 it goes to
     * CategoryRowContent as the fourth argument.
     */
    public final Object modifierOrRequester;
    public final int changed;
    public final int defaults;

    /**
     * Kind 0 constructor: its arguments follow ChannelGroupList's order, so invoke can pass them
     * straight back.
     */
    public RailSectionContent(List items, boolean enabled, H3.a_2 listStateOrAction, boolean expanded, CronetImageLoader imageLoader, String titleOrHandler, H3.n_2 onItemEvent, H3.k_2 onItemClick, H3.k_2 onItemFocus, String subtitleOrHandler, H3.a_2 focusRequesterOrAction, H3.a_2 mapOrAction, W.o_2 modifierOrRequester, int changed, int defaults) {
        this.kind = 0;
        this.items = items;
        this.enabled = enabled;
        this.listStateOrAction = listStateOrAction;
        this.expanded = expanded;
        this.imageLoader = imageLoader;
        this.titleOrHandler = titleOrHandler;
        this.onItemEvent = onItemEvent;
        this.onItemClick = onItemClick;
        this.onItemFocus = onItemFocus;
        this.subtitleOrHandler = subtitleOrHandler;
        this.focusRequesterOrAction = focusRequesterOrAction;
        this.mapOrAction = mapOrAction;
        this.modifierOrRequester = modifierOrRequester;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Kind 1 constructor. Java tells it apart from the kind 2 constructor by the seventh
     * parameter, which is a CronetImageLoader here and a Map there, so the argument order cannot
     * be rearranged freely.
     */
    public RailSectionContent(t.z_2 listStateOrAction, List items, int changed, int defaults, boolean enabled, b0.o_2 focusRequesterOrAction, CronetImageLoader imageLoader, H3.k_2 onItemClick, H3.k_2 onItemFocus, H3.k_2 mapOrAction, boolean expanded, H3.k_2 titleOrHandler, H3.n_2 onItemEvent, H3.k_2 subtitleOrHandler, b0.o_2 modifierOrRequester) {
        this.kind = 1;
        this.listStateOrAction = listStateOrAction;
        this.items = items;
        this.changed = changed;
        this.defaults = defaults;
        this.enabled = enabled;
        this.focusRequesterOrAction = focusRequesterOrAction;
        this.imageLoader = imageLoader;
        this.onItemClick = onItemClick;
        this.onItemFocus = onItemFocus;
        this.mapOrAction = mapOrAction;
        this.expanded = expanded;
        this.titleOrHandler = titleOrHandler;
        this.onItemEvent = onItemEvent;
        this.subtitleOrHandler = subtitleOrHandler;
        this.modifierOrRequester = modifierOrRequester;
    }

    /**
     * Kind 2 constructor; the Map comes seventh and the image loader ninth, matching the
     * CategoryRowContent overload used in invoke.
     */
    public RailSectionContent(t.z_2 listStateOrAction, List items, int changed, int defaults, boolean enabled, b0.o_2 focusRequesterOrAction, Map mapOrAction, H3.k_2 onItemClick, CronetImageLoader imageLoader, H3.k_2 onItemFocus, boolean expanded, H3.k_2 titleOrHandler, H3.n_2 onItemEvent, H3.k_2 subtitleOrHandler, b0.o_2 modifierOrRequester) {
        this.kind = 2;
        this.listStateOrAction = listStateOrAction;
        this.items = items;
        this.changed = changed;
        this.defaults = defaults;
        this.enabled = enabled;
        this.focusRequesterOrAction = focusRequesterOrAction;
        this.mapOrAction = mapOrAction;
        this.onItemClick = onItemClick;
        this.imageLoader = imageLoader;
        this.onItemFocus = onItemFocus;
        this.expanded = expanded;
        this.titleOrHandler = titleOrHandler;
        this.onItemEvent = onItemEvent;
        this.subtitleOrHandler = subtitleOrHandler;
        this.modifierOrRequester = modifierOrRequester;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.W_2 empty = K.l_2.a;
        s3.r_2 unit0 = s3.r_2.a;
        switch (this.kind) {
            case 0: {
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).getClass();
                // Bit 1 is ORed into changed only; defaults goes to K.d_2.c0 unmodified.
                int i8 = K.d_2.c0(this.changed | 1);
                int i9 = K.d_2.c0(this.defaults);
                // These casts succeed because only the kind 0 constructor sets kind to 0, and it
                // takes exactly these types.
                LiveTvScreens.ChannelGroupList(this.items, this.enabled, (H3.a_2) this.listStateOrAction, this.expanded, this.imageLoader, (String) this.titleOrHandler, this.onItemEvent, this.onItemClick, this.onItemFocus, (String) this.subtitleOrHandler, (H3.a_2) this.focusRequesterOrAction, (H3.a_2) this.mapOrAction, (W.o_2) this.modifierOrRequester, composer2, i8, i9);
                return unit0;
            }
            case 1: {
                K.m_2 composer3 = (K.m_2) obj;
                // Skips all work when the low two bits of the Integer equal 2 and C() returns
                // true; for example, 6 & 3 is 2 and may skip, while 3 & 3 is 3 and always goes on.
                if ((((Integer) obj2).intValue() & 3) == 2 && ((K.q) composer3).C()) {
                    ((K.q) composer3).P();
                    return unit0;
                }
                s.S_2 paddingValues0 = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0F);
                s.a_2 arrangement0 = s.h_2.a;
                s.e_2 spacing0 = s.h_2.g(10);
                K.q composerImpl = (K.q) composer3;
                // Each captured value is checked in turn and the results are ORed into z; the
                // non-short-circuit | makes every check run even after one has returned true.
                boolean z = composerImpl.h(this.items);
                z = composerImpl.d(this.changed) | z;
                z = composerImpl.d(this.defaults) | z;
                z = composerImpl.g(this.enabled) | z;
                b0.o_2 focusRequester = (b0.o_2) this.focusRequesterOrAction;
                z = composerImpl.f(focusRequester) | z;
                z = composerImpl.h(this.imageLoader) | z;
                z = composerImpl.f(this.onItemClick) | z;
                z = composerImpl.f(this.onItemFocus) | z;
                H3.k_2 rowCallback = (H3.k_2) this.mapOrAction;
                z = composerImpl.f(rowCallback) | z;
                z = composerImpl.g(this.expanded) | z;
                H3.k_2 titleCallback = (H3.k_2) this.titleOrHandler;
                z = composerImpl.f(titleCallback) | z;
                z = composerImpl.f(this.onItemEvent) | z;
                H3.k_2 subtitleCallback = (H3.k_2) this.subtitleOrHandler;
                z = composerImpl.f(subtitleCallback) | z;
                // L() yields the object kept from the previous pass. A new CategoryRowContent is
                // built and handed to f0 only when a check reported true or nothing was kept yet,
                // which shows as the K.l_2.a value.
                Object object7 = composerImpl.L();
                if (z || object7 == empty) {
                    // Argument order follows the CategoryRowContent overload that takes the image
                    // loader before the two item callbacks and the row callback after them.
                    object7 = new CategoryRowContent(this.items, this.changed, this.defaults, (b0.o_2) this.modifierOrRequester, this.enabled, focusRequester, this.imageLoader, this.onItemClick, this.onItemFocus, rowCallback, this.expanded, titleCallback, this.onItemEvent, subtitleCallback);
                    composerImpl.f0(object7);
                }
                // The cached or newly built row content becomes the item content of h.d_2.h, along
                // with the t.z_2 from listStateOrAction and the padding and spacing values built
                // above.
                h.d_2.h(null, (t.z_2) this.listStateOrAction, paddingValues0, false, spacing0, null, null, false, (H3.k_2) object7, composerImpl, 24960, 233);
                return unit0;
            }
            default: {
                K.m_2 composer4 = (K.m_2) obj;
                if ((((Integer) obj2).intValue() & 3) == 2 && ((K.q) composer4).C()) {
                    ((K.q) composer4).P();
                    return unit0;
                }
                s.S_2 paddingValues1 = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0F);
                s.a_2 arrangement1 = s.h_2.a;
                s.e_2 spacing1 = s.h_2.g(10);
                K.q composerImpl = (K.q) composer4;
                // Same check pattern as kind 1, except that the Map is checked with h() where kind
                // 1 checks its row callback with f(), and the Map is checked before the image
                // loader.
                boolean z1 = composerImpl.h(this.items);
                z1 = composerImpl.d(this.changed) | z1;
                z1 = composerImpl.d(this.defaults) | z1;
                z1 = composerImpl.g(this.enabled) | z1;
                b0.o_2 focusRequester = (b0.o_2) this.focusRequesterOrAction;
                z1 = composerImpl.f(focusRequester) | z1;
                Map map = (Map) this.mapOrAction;
                z1 = composerImpl.h(map) | z1;
                z1 = composerImpl.f(this.onItemClick) | z1;
                z1 = composerImpl.h(this.imageLoader) | z1;
                z1 = composerImpl.f(this.onItemFocus) | z1;
                z1 = composerImpl.g(this.expanded) | z1;
                H3.k_2 titleCallback = (H3.k_2) this.titleOrHandler;
                z1 = composerImpl.f(titleCallback) | z1;
                z1 = composerImpl.f(this.onItemEvent) | z1;
                H3.k_2 subtitleCallback = (H3.k_2) this.subtitleOrHandler;
                z1 = composerImpl.f(subtitleCallback) | z1;
                Object object8 = composerImpl.L();
                if (z1 || object8 == empty) {
                    // The Map argument selects the CategoryRowContent overload that takes a Map in
                    // place of the row callback.
                    object8 = new CategoryRowContent(this.items, this.changed, this.defaults, (b0.o_2) this.modifierOrRequester, this.enabled, focusRequester, map, this.onItemClick, this.imageLoader, this.onItemFocus, this.expanded, titleCallback, this.onItemEvent, subtitleCallback);
                    composerImpl.f0(object8);
                }
                h.d_2.h(null, (t.z_2) this.listStateOrAction, paddingValues1, false, spacing1, null, null, false, (H3.k_2) object8, composerImpl, 24960, 233);
                return unit0;
            }
        }
    }
}
