/*
 * Captures the complete argument set of LiveTvScreens.EpgGrid so the call can be replayed on
 * invoke with a composer. These are the guide grid's channel and category lists, per-row states,
 * time window, focus and selection positions, image loader, scroll event source and many
 * callbacks. The object has no behaviour beyond forwarding. The constructor, the fields and the
 * EpgGrid call must keep the same parameter order, because many parameters share a type (several
 * H3.k_2, H3.a_2, H3.n_2, long and boolean values), so a swap would still compile.
 */
package app.livetv;

import app.image.CronetImageLoader;

import java.util.List;
import java.util.Map;

public final class LiveTvScreenContent implements H3.n_2 {
    public final List channels;
    public final Map rowStates;
    public final List categories;
    /**
     * windowStart and now are plain longs, while selectedProgramTime is a boxed Long and so can be
     * null.
     */
    public final long windowStart;
    public final TimeRange timeRange;
    public final int selectedIndex;
    public final boolean loading;
    public final CronetImageLoader imageLoader;
    public final String selectedCategoryId;
    public final H3.k_2 onCategorySelected;
    public final String focusedChannelId;
    public final long now;
    public final Long selectedProgramTime;
    public final int focusedRow;
    public final H3.o_2 onProgramClick;
    public final K.d0_2 dialogState;
    public final H3.a_2 onBack;
    public final boolean compact;
    public final H3.n_2 onChannelFocused;
    public final H3.k_2 onChannelClick;
    public final H3.k_2 onChannelLongClick;
    public final H3.n_2 onProgramFocused;
    public final ads.flow.V_2 scrollEvents;
    public final H3.k_2 onRowVisible;
    public final H3.n_2 onLoadMore;
    public final H3.k_2 onFavoriteToggle;
    public final H3.a_2 onSearch;
    public final boolean searchVisible;
    public final H3.a_2 onSettings;
    public final W.o_2 modifier;
    /**
     * EpgGrid's flag bits are split across three ints, changed, changed1 and changed2, and each is
     * passed in its own position.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;

    /**
     * Takes thirty-three arguments in the order EpgGrid expects, without the composer and with the
     * three flag words at the end.
     */
    public LiveTvScreenContent(List channels, Map rowStates, List categories, long windowStart, TimeRange timeRange, int selectedIndex, boolean loading, CronetImageLoader imageLoader, String selectedCategoryId, H3.k_2 onCategorySelected, String focusedChannelId, long now, Long selectedProgramTime, int focusedRow, H3.o_2 onProgramClick, K.d0_2 dialogState, H3.a_2 onBack, boolean compact, H3.n_2 onChannelFocused, H3.k_2 onChannelClick, H3.k_2 onChannelLongClick, H3.n_2 onProgramFocused, ads.flow.V_2 scrollEvents, H3.k_2 onRowVisible, H3.n_2 onLoadMore, H3.k_2 onFavoriteToggle, H3.a_2 onSearch, boolean searchVisible, H3.a_2 onSettings, W.o_2 modifier, int changed, int changed1, int changed2) {
        this.channels = channels;
        this.rowStates = rowStates;
        this.categories = categories;
        this.windowStart = windowStart;
        this.timeRange = timeRange;
        this.selectedIndex = selectedIndex;
        this.loading = loading;
        this.imageLoader = imageLoader;
        this.selectedCategoryId = selectedCategoryId;
        this.onCategorySelected = onCategorySelected;
        this.focusedChannelId = focusedChannelId;
        this.now = now;
        this.selectedProgramTime = selectedProgramTime;
        this.focusedRow = focusedRow;
        this.onProgramClick = onProgramClick;
        this.dialogState = dialogState;
        this.onBack = onBack;
        this.compact = compact;
        this.onChannelFocused = onChannelFocused;
        this.onChannelClick = onChannelClick;
        this.onChannelLongClick = onChannelLongClick;
        this.onProgramFocused = onProgramFocused;
        this.scrollEvents = scrollEvents;
        this.onRowVisible = onRowVisible;
        this.onLoadMore = onLoadMore;
        this.onFavoriteToggle = onFavoriteToggle;
        this.onSearch = onSearch;
        this.searchVisible = searchVisible;
        this.onSettings = onSettings;
        this.modifier = modifier;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a K.m_2 and obj2 an Integer; any other type throws ClassCastException before
        // EpgGrid is reached.
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Only the first flag word is ORed with 1; changed1 and changed2 go to K.d_2.c0 as stored.
        // With changed at 0, the first input to c0 is 1.
        int i8 = K.d_2.c0(this.changed | 1);
        int i9 = K.d_2.c0(this.changed1);
        int i10 = K.d_2.c0(this.changed2);
        // The composer goes after modifier and before the three processed flag words.
        LiveTvScreens.EpgGrid(this.channels, this.rowStates, this.categories, this.windowStart, this.timeRange, this.selectedIndex, this.loading, this.imageLoader, this.selectedCategoryId, this.onCategorySelected, this.focusedChannelId, this.now, this.selectedProgramTime, this.focusedRow, this.onProgramClick, this.dialogState, this.onBack, this.compact, this.onChannelFocused, this.onChannelClick, this.onChannelLongClick, this.onProgramFocused, this.scrollEvents, this.onRowVisible, this.onLoadMore, this.onFavoriteToggle, this.onSearch, this.searchVisible, this.onSettings, this.modifier, composer, i8, i9, i10);
        return s3.r_2.a;
    }
}
