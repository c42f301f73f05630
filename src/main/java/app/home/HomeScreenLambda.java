package app.home;

import app.image.CronetImageLoader;

/**
 * Stores every argument of one renderHomeScreen call, so the call can be replayed later with a
 * composer supplied at invoke time.
 */
public final class HomeScreenLambda implements H3.n_2 {
    public final H3.a_2 onHome;
    public final H3.a_2 onSearch;
    public final H3.a_2 onLive;
    public final H3.a_2 onSeries;
    public final H3.a_2 onFavorites;
    public final H3.a_2 onHistory;
    public final H3.a_2 onSettings;
    public final H3.a_2 onProfile;
    public final H3.a_2 onLogout;
    public final H3.a_2 onMessages;
    public final H3.a_2 onRefresh;
    public final H3.a_2 onDismiss;
    public final H3.k_2 onItemSelected;
    public final H3.k_2 onItemFocused;
    public final H3.k_2 onItemLongPress;
    public final H3.a_2 onPlayHero;
    public final boolean isTablet;
    public final boolean isCompact;
    public final String tag;
    public final boolean showHeader;
    public final boolean showFooter;
    public final CronetImageLoader imageLoader;
    public final HomeViewModel viewModel;
    public final int changed;
    public final int changed1;
    public final int changed2;

    public HomeScreenLambda(H3.a_2 onHome, H3.a_2 onSearch, H3.a_2 onLive, H3.a_2 onSeries, H3.a_2 onFavorites, H3.a_2 onHistory, H3.a_2 onSettings, H3.a_2 onProfile, H3.a_2 onLogout, H3.a_2 onMessages, H3.a_2 onRefresh, H3.a_2 onDismiss, H3.k_2 onItemSelected, H3.k_2 onItemFocused, H3.k_2 onItemLongPress, H3.a_2 onPlayHero, boolean isTablet, boolean isCompact, String tag, boolean showHeader, boolean showFooter, CronetImageLoader cronetImageLoader, HomeViewModel homeViewModel, int changed, int changed1, int changed2) {
        this.onHome = onHome;
        this.onSearch = onSearch;
        this.onLive = onLive;
        this.onSeries = onSeries;
        this.onFavorites = onFavorites;
        this.onHistory = onHistory;
        this.onSettings = onSettings;
        this.onProfile = onProfile;
        this.onLogout = onLogout;
        this.onMessages = onMessages;
        this.onRefresh = onRefresh;
        this.onDismiss = onDismiss;
        this.onItemSelected = onItemSelected;
        this.onItemFocused = onItemFocused;
        this.onItemLongPress = onItemLongPress;
        this.onPlayHero = onPlayHero;
        this.isTablet = isTablet;
        this.isCompact = isCompact;
        this.tag = tag;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.imageLoader = cronetImageLoader;
        this.viewModel = homeViewModel;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        K.m_2 composer = (K.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first flag word gets its lowest bit forced on; the other two pass through
        // unchanged.
        int changedFlags = K.d_2.c0(this.changed | 1);
        int changedFlags1 = K.d_2.c0(this.changed1);
        int changedFlags2 = K.d_2.c0(this.changed2);
        CronetImageLoader cronetImageLoader = this.imageLoader;
        HomeViewModel homeViewModel = this.viewModel;
        // Arguments must keep renderHomeScreen's parameter order. The twelve H3.a_2 callbacks and
        // the three H3.k_2 callbacks share a type each, so swapping two of them still compiles.
        HomeScreenKt.renderHomeScreen(this.onHome, this.onSearch, this.onLive, this.onSeries, this.onFavorites, this.onHistory, this.onSettings, this.onProfile, this.onLogout, this.onMessages, this.onRefresh, this.onDismiss, this.onItemSelected, this.onItemFocused, this.onItemLongPress, this.onPlayHero, this.isTablet, this.isCompact, this.tag, this.showHeader, this.showFooter, cronetImageLoader, homeViewModel, composer, changedFlags, changedFlags1, changedFlags2);
        return s3.r_2.a;
    }
}
