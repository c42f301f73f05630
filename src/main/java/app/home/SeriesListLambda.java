/*
 * Restart callback for two home rails: with $r8$classId 0 it re-invokes
 * HomeScreenKt.renderContinueWatchingRail, otherwise HomeScreenKt.renderLiveWeekRail, passing the
 * same eight captured values and the derived flags to either. The flags argument it receives is
 * read and discarded.
 */
package app.home;

import app.image.CronetImageLoader;

import java.util.List;

public final class SeriesListLambda implements kotlin.jvm.functions.Function2 {
    public final List $continueItems;
    public final int $r8$classId;
    public final kotlin.jvm.functions.Function0 $onAllClick;
    /**
     * Holds the CronetImageLoader from the constructor, while $cancelRequester holds its boolean;
     * both are forwarded in the positions the renderers take them.
     */
    public final CronetImageLoader $resumeTimes;
    public final boolean $cancelRequester;
    public final kotlin.jvm.functions.Function1 $focusOrClear;
    public final kotlin.jvm.functions.Function1 $focusAtTop;
    public final kotlin.jvm.functions.Function1 $focusRequester;
    public final String $playlists;
    public final int $$changed;

    public SeriesListLambda(List list, CronetImageLoader cronetImageLoader, boolean z, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12, kotlin.jvm.functions.Function1 function13, kotlin.jvm.functions.Function0 actionCallback, String str, int i, int i2) {
        // i2 selects the renderer; any value other than 0 picks renderLiveWeekRail.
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
                    androidx.compose.runtime.Composer g = (androidx.compose.runtime.Composer) obj;
                    ((Integer) obj2).intValue();
                    // ORing 1 sets the lowest bit of the stored flags before updateChangedFlags
                    // derives the value passed to the renderer.
                    int changedBits = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                    // Argument order matches the constructor's parameter order, from the list
                    // through the string, then the composer and flags.
                    HomeScreenKt.renderContinueWatchingRail($continueItems, $resumeTimes, $cancelRequester, $focusOrClear, $focusAtTop, $focusRequester, $onAllClick, $playlists, g, changedBits);
                    return kotlin.Unit.INSTANCE;
                }

            default:
                {
                    androidx.compose.runtime.Composer g1 = (androidx.compose.runtime.Composer) obj;
                    ((Integer) obj2).intValue();
                    int changedBits = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                    HomeScreenKt.renderLiveWeekRail($continueItems, $resumeTimes, $cancelRequester, $focusOrClear, $focusAtTop, $focusRequester, $onAllClick, $playlists, g1, changedBits);
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
