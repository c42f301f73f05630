/*
 * Replays one call of HomeScreenKt.renderHeroSection with a given Composer. The constructor
 * captures every argument of that call, including four int flag words. invoke feeds them back
 * unchanged, except that the flag words pass through RecomposeScopeImplKt.updateChangedFlags
 * first, and the first word has its lowest bit set. No field changes after construction, so
 * repeated invocations repeat the same call with the same values; only the composer differs.
 */
package app.home;

import app.image.CronetImageLoader;

import java.util.List;

public final class DetailedHomeScreenLambda implements kotlin.jvm.functions.Function2 {
    public final FocusedItem focusedItem;
    public final FocusedItem selectedItem;
    public final HeroContentInfo heroInfo;
    public final HeroLiveEpg liveEpg;
    public final String title;
    public final String subtitle;
    public final int index;
    public final boolean isLive;
    public final boolean hasFocus;
    public final boolean isPlaying;
    /**
     * genres keeps the list reference passed in; this class makes no copy of it.
     */
    public final List genres;
    public final long durationMillis;
    /**
     * onItemClick and onFocusChanged are the only Function1 callbacks here; every other callback
     * field is a Function0.
     */
    public final kotlin.jvm.functions.Function1 onItemClick;
    public final CronetImageLoader imageLoader;
    public final kotlin.jvm.functions.Function0 onPlay;
    public final kotlin.jvm.functions.Function0 onInfo;
    public final kotlin.jvm.functions.Function0 onFavorite;
    public final kotlin.jvm.functions.Function0 onWatched;
    public final kotlin.jvm.functions.Function0 onClose;
    public final kotlin.jvm.functions.Function0 onRetry;
    public final kotlin.jvm.functions.Function0 onSelect;
    public final kotlin.jvm.functions.Function0 onShare;
    public final kotlin.jvm.functions.Function0 onLike;
    public final kotlin.jvm.functions.Function0 onDislike;
    public final kotlin.jvm.functions.Function0 onMore;
    public final kotlin.jvm.functions.Function0 onSkip;
    public final String tag;
    public final b0.o_2 focusRequester;
    public final b0.o_2 secondaryFocusRequester;
    public final kotlin.jvm.functions.Function0 onFocusLost;
    public final kotlin.jvm.functions.Function1 onFocusChanged;
    public final boolean showBanner;
    public final kotlin.jvm.functions.Function0 onBannerTap;
    /**
     * changed through changed3 hold the saved flag words. Only changed gets bit 0 OR-ed in when
     * replayed; the other three go through as saved.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    /**
     * Parameter names differ from field names in four places: heroContentInfo goes to heroInfo,
     * heroLiveEpg to liveEpg, list to genres and cronetImageLoader to imageLoader. Every other
     * argument lands in the field of the same name.
     */
    public DetailedHomeScreenLambda(FocusedItem focusedItem, FocusedItem selectedItem, HeroContentInfo heroContentInfo, HeroLiveEpg heroLiveEpg, String title, String subtitle, int index, boolean isLive, boolean hasFocus, boolean isPlaying, List list, long durationMillis, kotlin.jvm.functions.Function1 onItemClick, CronetImageLoader cronetImageLoader, kotlin.jvm.functions.Function0 onPlay, kotlin.jvm.functions.Function0 onInfo, kotlin.jvm.functions.Function0 onFavorite, kotlin.jvm.functions.Function0 onWatched, kotlin.jvm.functions.Function0 onClose, kotlin.jvm.functions.Function0 onRetry, kotlin.jvm.functions.Function0 onSelect, kotlin.jvm.functions.Function0 onShare, kotlin.jvm.functions.Function0 onLike, kotlin.jvm.functions.Function0 onDislike, kotlin.jvm.functions.Function0 onMore, kotlin.jvm.functions.Function0 onSkip, String tag, b0.o_2 focusRequester, b0.o_2 secondaryFocusRequester, kotlin.jvm.functions.Function0 onFocusLost, kotlin.jvm.functions.Function1 onFocusChanged, boolean showBanner, kotlin.jvm.functions.Function0 onBannerTap, int changed, int changed1, int changed2, int changed3) {
        this.focusedItem = focusedItem;
        this.selectedItem = selectedItem;
        this.heroInfo = heroContentInfo;
        this.liveEpg = heroLiveEpg;
        this.title = title;
        this.subtitle = subtitle;
        this.index = index;
        this.isLive = isLive;
        this.hasFocus = hasFocus;
        this.isPlaying = isPlaying;
        this.genres = list;
        this.durationMillis = durationMillis;
        this.onItemClick = onItemClick;
        this.imageLoader = cronetImageLoader;
        this.onPlay = onPlay;
        this.onInfo = onInfo;
        this.onFavorite = onFavorite;
        this.onWatched = onWatched;
        this.onClose = onClose;
        this.onRetry = onRetry;
        this.onSelect = onSelect;
        this.onShare = onShare;
        this.onLike = onLike;
        this.onDislike = onDislike;
        this.onMore = onMore;
        this.onSkip = onSkip;
        this.tag = tag;
        this.focusRequester = focusRequester;
        this.secondaryFocusRequester = secondaryFocusRequester;
        this.onFocusLost = onFocusLost;
        this.onFocusChanged = onFocusChanged;
        this.showBanner = showBanner;
        this.onBannerTap = onBannerTap;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    /**
     * The composer arrives as Object and is cast directly, so anything other than a Composer
     * throws ClassCastException.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first word gets 1 OR-ed in, so a saved value of 0b100 becomes 0b101 before
        // normalization, while changed1 to changed3 are normalized as saved.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int changedFlags1 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int changedFlags2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        int changedFlags3 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed3);
        // imageLoader and onBannerTap are read into locals and passed at their usual positions,
        // the fourteenth and thirty-third arguments.
        CronetImageLoader cronetImageLoader = this.imageLoader;
        kotlin.jvm.functions.Function0 actionCallback = this.onBannerTap;
        // Arguments must keep renderHeroSection's parameter order. Both FocusedItem values, the
        // three Strings, the two b0.o_2 requesters and the many kotlin.jvm.functions.Function0 callbacks share types, so
        // swapping any pair still compiles. The four flag words follow the composer in the same
        // order as the fields.
        HomeScreenKt.renderHeroSection(this.focusedItem, this.selectedItem, this.heroInfo, this.liveEpg, this.title, this.subtitle, this.index, this.isLive, this.hasFocus, this.isPlaying, this.genres, this.durationMillis, this.onItemClick, cronetImageLoader, this.onPlay, this.onInfo, this.onFavorite, this.onWatched, this.onClose, this.onRetry, this.onSelect, this.onShare, this.onLike, this.onDislike, this.onMore, this.onSkip, this.tag, this.focusRequester, this.secondaryFocusRequester, this.onFocusLost, this.onFocusChanged, this.showBanner, actionCallback, composer, changedFlags, changedFlags1, changedFlags2, changedFlags3);
        // Always returns Unit; nothing from renderHeroSection is passed back.
        return kotlin.Unit.INSTANCE;
    }
}
