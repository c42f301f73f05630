/*
 * Captures every argument of SeriesScreenKt.SeriesRail together with two change-flag ints. On
 * invoke, it calls SeriesRail again with the composer it is given. Both classId branches make the
 * same call, so the id does not alter the result. The second argument is cast to Integer and its
 * class read, which throws on null or a non-Integer; its value is otherwise unused.
 */
package app.series;

import app.image.CronetImageLoader;
import java.util.List;
import java.util.Map;

public final class SeriesRailUpdater implements H3.n_2 {
    public final int classId;
    public final int index;
    public final String title;
    public final List items;
    public final boolean isSelected;
    public final CronetImageLoader imageLoader;
    public final boolean isLoading;
    public final boolean isVisible;
    public final b0.o_2 focusRequester;
    public final String focusKey;
    public final H3.k_2 onItemClick;
    public final H3.n_2 onItemFocus;
    public final H3.k_2 onItemLongClick;
    public final H3.k_2 onRailFocus;
    public final Map itemStates;
    public final H3.k_2 onLoadMore;
    /**
     * changed and changed1 are kept exactly as given. invoke derives fresh flags from them on
     * every call instead of passing them directly.
     */
    public final int changed;
    public final int changed1;

    public SeriesRailUpdater(int index, String title, List items, boolean isSelected, CronetImageLoader imageLoader,
            boolean isLoading, boolean isVisible, b0.o_2 focusRequester, String focusKey, H3.k_2 onItemClick,
            H3.n_2 onItemFocus, H3.k_2 onItemLongClick, H3.k_2 onRailFocus, Map itemStates, H3.k_2 onLoadMore,
            int changed, int changed1, int classId) {
        // classId comes last in the parameter list but is stored first. It only picks a branch in
        // invoke.
        this.classId = classId;
        this.index = index;
        this.title = title;
        this.items = items;
        this.isSelected = isSelected;
        this.imageLoader = imageLoader;
        this.isLoading = isLoading;
        this.isVisible = isVisible;
        this.focusRequester = focusRequester;
        this.focusKey = focusKey;
        this.onItemClick = onItemClick;
        this.onItemFocus = onItemFocus;
        this.onItemLongClick = onItemLongClick;
        this.onRailFocus = onRailFocus;
        this.itemStates = itemStates;
        this.onLoadMore = onLoadMore;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int classId = this.classId;
        K.m_2 composer = (K.m_2) obj;
        switch (classId) {
            case 0:
                {
                    ((Integer) obj2).getClass();
                    // Bit 0 is set on changed before K.d_2.c0 is applied. For example, changed 6
                    // becomes 7, and changed 7 stays 7.
                    int flags = K.d_2.c0(changed | 1);
                    // changed1 goes through K.d_2.c0 as it is, without the extra bit.
                    int flags1 = K.d_2.c0(changed1);
                    // Arguments go back in constructor order, followed by the composer and the two
                    // derived flags. Swapping fields here would feed values into the wrong
                    // parameters.
                    SeriesScreenKt.SeriesRail(index, title, items, isSelected, imageLoader, isLoading, isVisible,
                            focusRequester, focusKey, onItemClick, onItemFocus, onItemLongClick, onRailFocus,
                            itemStates, onLoadMore, composer, flags, flags1);
                    return s3.r_2.a;
                }
            // This branch is identical to case 0 and is reached by any classId other than 0.
            default:
                {
                    ((Integer) obj2).getClass();
                    int flags = K.d_2.c0(changed | 1);
                    int flags1 = K.d_2.c0(changed1);
                    SeriesScreenKt.SeriesRail(index, title, items, isSelected, imageLoader, isLoading, isVisible,
                            focusRequester, focusKey, onItemClick, onItemFocus, onItemLongClick, onRailFocus,
                            itemStates, onLoadMore, composer, flags, flags1);
                    return s3.r_2.a;
                }
        }
    }
}
