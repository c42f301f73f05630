package app.home;

import app.image.CronetImageLoader;

import java.util.List;

/**
 * Recomposition lambda for a home rail. Id 0 renders the continue-watching rail, and any other id
 * renders the live-week rail, with the same arguments.
 */
public final class SeriesListLambda implements H3.n_2 {
    public final List $continueItems;
    public final int $r8$classId;
    public final H3.a_2 $onAllClick;
    public final CronetImageLoader $resumeTimes;
    public final boolean $cancelRequester;
    public final H3.k_2 $focusOrClear;
    public final H3.k_2 $focusAtTop;
    public final H3.k_2 $focusRequester;
    public final String $playlists;
    public final int $$changed;

    /**
     * Fields are filled by position. $resumeTimes holds the image loader, $cancelRequester the
     * boolean, the three function fields the three callbacks, and $playlists the string.
     */
    public SeriesListLambda(List list, CronetImageLoader cronetImageLoader, boolean z, H3.k_2 function1, H3.k_2 function12, H3.k_2 function13, H3.a_2 actionCallback, String str, int i, int i2) {
        this.$r8$classId = i2;
        this.$continueItems = list;
        this.$resumeTimes = cronetImageLoader;
        this.$cancelRequester = z;
        this.$focusOrClear = function1;
        this.$focusAtTop = function12;
        this.$focusRequester = function13;
        this.$onAllClick = actionCallback;
        this.$playlists = str;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                {
                    K.m_2 g = (K.m_2) obj;
                    ((Integer) obj2).intValue();
                    // Bit 0 of the changed mask is set before K.d_2.c0 processes it. For example,
                    // 4 becomes 5.
                    int changedBits = K.d_2.c0(this.$$changed | 1);
                    HomeScreenKt.renderContinueWatchingRail($continueItems, $resumeTimes, $cancelRequester, $focusOrClear, $focusAtTop, $focusRequester, $onAllClick, $playlists, g, changedBits);
                    return s3.r_2.a;
                }

            default:
                {
                    K.m_2 g1 = (K.m_2) obj;
                    ((Integer) obj2).intValue();
                    int changedBits = K.d_2.c0(this.$$changed | 1);
                    HomeScreenKt.renderLiveWeekRail($continueItems, $resumeTimes, $cancelRequester, $focusOrClear, $focusAtTop, $focusRequester, $onAllClick, $playlists, g1, changedBits);
                    return s3.r_2.a;
                }
        }
    }
}
