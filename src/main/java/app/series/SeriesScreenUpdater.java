/*
 * Holds the full argument list of SeriesScreenKt.SeriesDetailsPanel, including its many click and
 * action callbacks, the focus requester and three change-flag ints. Each invoke calls
 * SeriesDetailsPanel again with the composer passed as the first argument. There is a single path
 * and no id switch, and none of the stored values change between calls. The second argument is
 * cast to Integer, so null or another type throws, but it is otherwise ignored.
 */
package app.series;

import app.image.CronetImageLoader;
import java.util.List;

public final class SeriesScreenUpdater implements H3.n_2 {
    public final RailItem railItem;
    public final RailItem otherRailItem;
    public final ContinueWatchingItem continueWatchingItem;
    public final List items;
    public final long position;
    public final H3.k_2 onItemClick;
    public final CronetImageLoader imageLoader;
    public final H3.a_2 onPlay;
    public final H3.a_2 onTrailer;
    public final H3.a_2 onAddToList;
    public final H3.a_2 onFavorite;
    public final H3.a_2 onWatched;
    public final H3.a_2 onRate;
    public final H3.a_2 onShare;
    public final H3.a_2 onCast;
    public final H3.a_2 onDetails;
    public final H3.a_2 onMore;
    public final H3.a_2 onRetry;
    public final H3.a_2 onBack;
    public final b0.o_2 focusRequester;
    public final H3.a_2 onFocusLost;
    public final int changed;
    public final int changed1;
    public final int changed2;

    /**
     * Each argument is stored as given, with nothing validated. The items list is the caller's own
     * object, not a copy.
     */
    public SeriesScreenUpdater(RailItem railItem, RailItem otherRailItem, ContinueWatchingItem continueWatchingItem,
            List items, long position, H3.k_2 onItemClick, CronetImageLoader imageLoader, H3.a_2 onPlay,
            H3.a_2 onTrailer, H3.a_2 onAddToList, H3.a_2 onFavorite, H3.a_2 onWatched, H3.a_2 onRate,
            H3.a_2 onShare, H3.a_2 onCast, H3.a_2 onDetails, H3.a_2 onMore, H3.a_2 onRetry, H3.a_2 onBack,
            b0.o_2 focusRequester, H3.a_2 onFocusLost, int changed, int changed1, int changed2) {
        this.railItem = railItem;
        this.otherRailItem = otherRailItem;
        this.continueWatchingItem = continueWatchingItem;
        this.items = items;
        this.position = position;
        this.onItemClick = onItemClick;
        this.imageLoader = imageLoader;
        this.onPlay = onPlay;
        this.onTrailer = onTrailer;
        this.onAddToList = onAddToList;
        this.onFavorite = onFavorite;
        this.onWatched = onWatched;
        this.onRate = onRate;
        this.onShare = onShare;
        this.onCast = onCast;
        this.onDetails = onDetails;
        this.onMore = onMore;
        this.onRetry = onRetry;
        this.onBack = onBack;
        this.focusRequester = focusRequester;
        this.onFocusLost = onFocusLost;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a K.m_2; any other type fails the cast before
        // SeriesDetailsPanel runs.
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).getClass();
        // Recompose with the captured arguments.
        int flags = K.d_2.c0(changed | 1);
        // Only changed gets bit 0 set; changed1 and changed2 go through K.d_2.c0 unchanged. For
        // example, changed 0 is passed on as c0(1).
        int flags1 = K.d_2.c0(changed1);
        int flags2 = K.d_2.c0(changed2);
        // The order matches the constructor, followed by the composer and the three derived flags.
        // A field moved out of place here would reach the wrong parameter.
        SeriesScreenKt.SeriesDetailsPanel(railItem, otherRailItem, continueWatchingItem, items, position, onItemClick,
                imageLoader, onPlay, onTrailer, onAddToList, onFavorite, onWatched, onRate, onShare, onCast, onDetails,
                onMore, onRetry, onBack, focusRequester, onFocusLost, composer, flags, flags1, flags2);
        return s3.r_2.a;
    }
}
