/*
 * Replays one call of HomeScreenKt.renderHomeScreen with a given Composer. The constructor
 * captures the call's sixteen callbacks, four booleans, a tag string, the image loader, the
 * HomeViewModel and three int flag words. invoke passes them back unchanged, apart from running
 * the flag words through RecomposeScopeImplKt.updateChangedFlags with the lowest bit of the first
 * one set. All fields are final, so each invocation repeats the same arguments.
 */
package app.home;

import app.image.CronetImageLoader;

public final class HomeScreenLambda implements kotlin.jvm.functions.Function2 {
    public final kotlin.jvm.functions.Function0 onHome;
    public final kotlin.jvm.functions.Function0 onSearch;
    public final kotlin.jvm.functions.Function0 onLive;
    public final kotlin.jvm.functions.Function0 onSeries;
    public final kotlin.jvm.functions.Function0 onFavorites;
    public final kotlin.jvm.functions.Function0 onHistory;
    public final kotlin.jvm.functions.Function0 onSettings;
    public final kotlin.jvm.functions.Function0 onProfile;
    public final kotlin.jvm.functions.Function0 onLogout;
    public final kotlin.jvm.functions.Function0 onMessages;
    public final kotlin.jvm.functions.Function0 onRefresh;
    public final kotlin.jvm.functions.Function0 onDismiss;
    public final kotlin.jvm.functions.Function1 onItemSelected;
    public final kotlin.jvm.functions.Function1 onItemFocused;
    public final kotlin.jvm.functions.Function1 onItemLongPress;
    /**
     * onPlayHero is a Function0 placed after the three Function1 callbacks, so it sits sixteenth
     * in the call.
     */
    public final kotlin.jvm.functions.Function0 onPlayHero;
    /**
     * isTablet, isCompact, showHeader and showFooter are all booleans, and tag sits between the
     * first pair and the second, so their positions matter as much as the callbacks' do.
     */
    public final boolean isTablet;
    public final boolean isCompact;
    public final String tag;
    public final boolean showHeader;
    public final boolean showFooter;
    public final CronetImageLoader imageLoader;
    public final HomeViewModel viewModel;
    /**
     * changed to changed2 keep the saved flag words and are passed after the composer in field
     * order.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;

    /**
     * Every argument is stored in the field of the same name, except cronetImageLoader, which goes
     * to imageLoader, and homeViewModel, which goes to viewModel.
     */
    public HomeScreenLambda(kotlin.jvm.functions.Function0 onHome, kotlin.jvm.functions.Function0 onSearch, kotlin.jvm.functions.Function0 onLive, kotlin.jvm.functions.Function0 onSeries, kotlin.jvm.functions.Function0 onFavorites, kotlin.jvm.functions.Function0 onHistory, kotlin.jvm.functions.Function0 onSettings, kotlin.jvm.functions.Function0 onProfile, kotlin.jvm.functions.Function0 onLogout, kotlin.jvm.functions.Function0 onMessages, kotlin.jvm.functions.Function0 onRefresh, kotlin.jvm.functions.Function0 onDismiss, kotlin.jvm.functions.Function1 onItemSelected, kotlin.jvm.functions.Function1 onItemFocused, kotlin.jvm.functions.Function1 onItemLongPress, kotlin.jvm.functions.Function0 onPlayHero, boolean isTablet, boolean isCompact, String tag, boolean showHeader, boolean showFooter, CronetImageLoader cronetImageLoader, HomeViewModel homeViewModel, int changed, int changed1, int changed2) {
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
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only changed gets 1 OR-ed in: a saved 6, for example, becomes 7 before
        // updateChangedFlags, while changed1 and changed2 go in as saved.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int changedFlags1 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int changedFlags2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        CronetImageLoader cronetImageLoader = this.imageLoader;
        HomeViewModel homeViewModel = this.viewModel;
        // Arguments must keep renderHomeScreen's parameter order. The twelve kotlin.jvm.functions.Function0 callbacks and
        // the three kotlin.jvm.functions.Function1 callbacks share a type each, so swapping two of them still compiles.
        HomeScreenKt.renderHomeScreen(this.onHome, this.onSearch, this.onLive, this.onSeries, this.onFavorites, this.onHistory, this.onSettings, this.onProfile, this.onLogout, this.onMessages, this.onRefresh, this.onDismiss, this.onItemSelected, this.onItemFocused, this.onItemLongPress, this.onPlayHero, this.isTablet, this.isCompact, this.tag, this.showHeader, this.showFooter, cronetImageLoader, homeViewModel, composer, changedFlags, changedFlags1, changedFlags2);
        // Returns Unit whatever renderHomeScreen does.
        return kotlin.Unit.INSTANCE;
    }
}
