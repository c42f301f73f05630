/*
 * Composable content for one home rail. It wraps the rail's items, focus data, image loader and
 * callbacks into a SectionRowBuilder, then hands that builder to h.d_2.h together with the
 * captured list state, padding and spacing. The builder lives in the composer's remembered slot.
 * It is rebuilt only when a compared input differs or the remembered value is K.l_2.a, so
 * recompositions with the same rail data reuse one builder.
 */
package app.home;

import app.image.CronetImageLoader;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RailContentLambda implements Function2 {
    /**
     * Passed straight to h.d_2.h and never compared, so a new list state on its own does not
     * rebuild the builder.
     */
    public final t.z_2 listState;
    public final List items;
    public final int railIndex;
    public final boolean loading;
    /**
     * May be null; it is both compared and handed to the builder.
     */
    public final Integer focusIndex;
    public final Map focusRequesters;
    public final Function1 onItemClick;
    public final Function1 onItemSelected;
    public final CronetImageLoader imageLoader;
    public final Function1 onMovieClick;
    public final Function2 onItemFocused;
    public final Function1 onSeriesClick;
    public final Function0 onRetry;
    public final b0.o_2 focusRequester;

    public RailContentLambda(t.z_2 lazyListState, List list, int i, boolean z, Integer num, Map map, Function1 function1, Function1 function12, CronetImageLoader coilImageLoader, Function1 function13, Function2 function2, Function1 function14, Function0 function0, b0.o_2 requester) {
        this.listState = lazyListState;
        this.items = list;
        this.railIndex = i;
        this.loading = z;
        this.focusIndex = num;
        this.focusRequesters = map;
        this.onItemClick = function1;
        this.onItemSelected = function12;
        this.imageLoader = coilImageLoader;
        this.onMovieClick = function13;
        this.onItemFocused = function2;
        this.onSeriesClick = function14;
        this.onRetry = function0;
        this.focusRequester = requester;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument carries change flags. For example, 6 has low bits 2 and allows the
        // skip, while 7 gives 3 and 5 gives 1, so neither of those can skip.
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        K.q composer2;
        // Skip when nothing changed and the composer allows skipping
        if ((((Integer) obj2).intValue() & 3) == 2 && (composer2 = (K.q) composer).C()) {
            composer2.P();
            return Unit.INSTANCE;
        }
        // Padding and spacing are built on every pass, including passes that reuse the remembered
        // builder.
        s.S_2 paddingValues = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0f);
        s.a_2 arrangementSpec = s.h_2.a;
        s.e_2 spacedBy = s.h_2.g(10);
        K.q composer3 = (K.q) composer;
        List list = this.items;
        // Each input goes through a composer call and the results are OR-ed together, so one true
        // result is enough to rebuild. The null passed to f also counts as an input, although it
        // never varies.
        boolean zChanged = composer3.h(list);
        int i = this.railIndex;
        boolean zChanged1 = zChanged | composer3.d(i);
        boolean z = this.loading;
        boolean zChanged2 = zChanged1 | composer3.g(z) | composer3.f(null);
        Integer num = this.focusIndex;
        boolean zChanged3 = zChanged2 | composer3.f(num);
        Map map = this.focusRequesters;
        boolean zChanged4 = zChanged3 | composer3.h(map);
        Function1 function1 = this.onItemClick;
        boolean zChanged5 = zChanged4 | composer3.f(function1);
        Function1 function12 = this.onItemSelected;
        boolean zChanged6 = zChanged5 | composer3.f(function12);
        CronetImageLoader coilImageLoader = this.imageLoader;
        boolean zChanged7 = zChanged6 | composer3.h(coilImageLoader);
        Function1 function13 = this.onMovieClick;
        boolean zChanged8 = zChanged7 | composer3.f(function13);
        Function2 function2 = this.onItemFocused;
        boolean zChanged9 = zChanged8 | composer3.f(function2);
        Function1 function14 = this.onSeriesClick;
        boolean zChanged10 = zChanged9 | composer3.f(function14);
        Function0 function0 = this.onRetry;
        boolean zChanged11 = zChanged10 | composer3.f(function0) | composer3.f(this.focusRequester);
        Object objRememberedValue = composer3.L();
        if (zChanged11 || objRememberedValue == K.l_2.a) {
            // focusRequester is handed to the builder and is among the compared inputs, so a
            // new requester alone rebuilds the builder.
            Function1 function15 = (Function1) new SectionRowBuilder(list, i, z, num, this.focusRequester, map, function1, function12, coilImageLoader, function13, function2, function14, function0);
            // Stores the new builder in the slot so the next pass compares against it and can
            // reuse it.
            composer3.f0(function15);
            objRememberedValue = function15;
        }
        Function1 function16 = (Function1) objRememberedValue;
        // Receives the builder, whether newly built or remembered, along with the list state,
        // padding and spacing.
        h.d_2.h(null, this.listState, paddingValues, false, spacedBy, null, null, false, function16, composer3, 24960, 233);
        return Unit.INSTANCE;
    }
}
