/*
 * Re-renders one home rail: each invoke calls HomeScreenKt.renderHomeRail again with every
 * argument captured at construction plus the given composer. Both stored flag words go through
 * updateChangedFlags first, the first with 1 OR-ed in. As a result, every re-invocation renders
 * from the same captured inputs.
 */
package app.home;

import app.image.CronetImageLoader;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RetryAction implements Function2 {
    public final int kind;
    public final int railIndex;
    public final String title;
    public final List items;
    public final boolean loading;
    public final CronetImageLoader imageLoader;
    public final boolean focused;
    public final boolean compact;
    public final Integer focusIndex;
    public final Function0 onRetry;
    public final Function1 onItemClick;
    public final Function2 onItemFocused;
    public final Function1 onMovieClick;
    public final Function1 onSeriesClick;
    public final Function1 onRailItemClick;
    public final Map focusRequesters;
    public final int changed;
    public final int changed1;

    public RetryAction(int i, String str, List list, boolean z, CronetImageLoader coilImageLoader, boolean z2, boolean z3, Integer num, Function0 function0, Function1 function1, Function2 function2, Function1 function12, Function1 function13, Function1 function14, Map map, int i2, int i3, int i4) {
        this.kind = i4;
        this.railIndex = i;
        this.title = str;
        this.items = list;
        this.loading = z;
        this.imageLoader = coilImageLoader;
        this.focused = z2;
        this.compact = z3;
        this.focusIndex = num;
        this.onRetry = function0;
        this.onItemClick = function1;
        this.onItemFocused = function2;
        this.onMovieClick = function12;
        this.onSeriesClick = function13;
        this.onRailItemClick = function14;
        this.focusRequesters = map;
        this.changed = i2;
        this.changed1 = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        // The integer argument is only null-checked. The flags given to renderHomeRail come from
        // the captured changed and changed1 values, not from that argument.
        int iUpdateChangedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int iUpdateChangedFlags2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        HomeScreenKt.renderHomeRail(this.railIndex, this.title, this.items, this.loading, this.imageLoader, this.focused, this.compact, this.focusIndex, this.onRetry, this.onItemClick, this.onItemFocused, this.onMovieClick, this.onSeriesClick, this.onRailItemClick, this.focusRequesters, composer, iUpdateChangedFlags, iUpdateChangedFlags2);
        return Unit.INSTANCE;
    }
}
