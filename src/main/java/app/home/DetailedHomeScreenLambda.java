package app.home;

import app.image.CronetImageLoader;

import java.util.List;

/**
 * Stores all 33 arguments of one renderHeroSection call plus four flag words, so the call can be
 * replayed later with a composer supplied at invoke time.
 */
public final class DetailedHomeScreenLambda implements H3.n_2 {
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
    public final List genres;
    public final long durationMillis;
    public final H3.k_2 onItemClick;
    public final CronetImageLoader imageLoader;
    public final H3.a_2 onPlay;
    public final H3.a_2 onInfo;
    public final H3.a_2 onFavorite;
    public final H3.a_2 onWatched;
    public final H3.a_2 onClose;
    public final H3.a_2 onRetry;
    public final H3.a_2 onSelect;
    public final H3.a_2 onShare;
    public final H3.a_2 onLike;
    public final H3.a_2 onDislike;
    public final H3.a_2 onMore;
    public final H3.a_2 onSkip;
    public final String tag;
    public final b0.o_2 focusRequester;
    public final b0.o_2 secondaryFocusRequester;
    public final H3.a_2 onFocusLost;
    public final H3.k_2 onFocusChanged;
    public final boolean showBanner;
    public final H3.a_2 onBannerTap;
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    public DetailedHomeScreenLambda(FocusedItem focusedItem, FocusedItem selectedItem, HeroContentInfo heroContentInfo, HeroLiveEpg heroLiveEpg, String title, String subtitle, int index, boolean isLive, boolean hasFocus, boolean isPlaying, List list, long durationMillis, H3.k_2 onItemClick, CronetImageLoader cronetImageLoader, H3.a_2 onPlay, H3.a_2 onInfo, H3.a_2 onFavorite, H3.a_2 onWatched, H3.a_2 onClose, H3.a_2 onRetry, H3.a_2 onSelect, H3.a_2 onShare, H3.a_2 onLike, H3.a_2 onDislike, H3.a_2 onMore, H3.a_2 onSkip, String tag, b0.o_2 focusRequester, b0.o_2 secondaryFocusRequester, H3.a_2 onFocusLost, H3.k_2 onFocusChanged, boolean showBanner, H3.a_2 onBannerTap, int changed, int changed1, int changed2, int changed3) {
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

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        K.m_2 composer = (K.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first of the four flag words gets its lowest bit forced on. The second, third
        // and fourth pass through unchanged.
        int changedFlags = K.d_2.c0(this.changed | 1);
        int changedFlags1 = K.d_2.c0(this.changed1);
        int changedFlags2 = K.d_2.c0(this.changed2);
        int changedFlags3 = K.d_2.c0(this.changed3);
        CronetImageLoader cronetImageLoader = this.imageLoader;
        // onBannerTap is taken into a local and passed as the last callback, right after
        // showBanner.
        H3.a_2 actionCallback = this.onBannerTap;
        // Arguments must keep renderHeroSection's parameter order. Both FocusedItem values, the
        // three Strings, the two b0.o_2 requesters and the many H3.a_2 callbacks share types, so
        // swapping any pair still compiles. The four flag words follow the composer in the same
        // order as the fields.
        HomeScreenKt.renderHeroSection(this.focusedItem, this.selectedItem, this.heroInfo, this.liveEpg, this.title, this.subtitle, this.index, this.isLive, this.hasFocus, this.isPlaying, this.genres, this.durationMillis, this.onItemClick, cronetImageLoader, this.onPlay, this.onInfo, this.onFavorite, this.onWatched, this.onClose, this.onRetry, this.onSelect, this.onShare, this.onLike, this.onDislike, this.onMore, this.onSkip, this.tag, this.focusRequester, this.secondaryFocusRequester, this.onFocusLost, this.onFocusChanged, this.showBanner, actionCallback, composer, changedFlags, changedFlags1, changedFlags2, changedFlags3);
        return s3.r_2.a;
    }
}
