/*
 * Packs the arguments for one of two composable calls and replays them when invoked as a
 * two-argument function, returning Unit. The first constructor stores a list, a CronetImageLoader,
 * a duration, a Function1 and a modifier for HeroAdCarouselKt.HeroAdCarousel. The second stores a
 * string, a duration and three Function0 callbacks for SeriesDetailScreens.DurationLabel. The
 * fields are typed Object or Function so that both layouts fit, and invoke casts them back
 * according to variant.
 */
package app.player.ui;

import app.image.CronetImageLoader;
import app.seriesdetail.SeriesDetailScreens;
import java.util.List;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListContentLambda implements Function2 {
    /**
     * Variants 0 and 1 make the same HeroAdCarousel call, and variant 2, set only by the second
     * constructor, calls DurationLabel. The first constructor expects 0 or 1; any other value
     * sends its fields into the DurationLabel casts, which throws ClassCastException because a
     * List is not a String.
     */
    public final int variant;
    public final Object first;
    public final Object second;
    public final long duration;
    /**
     * Holds the Function1 in the carousel layout, and the second of the three Function0 callbacks
     * in the DurationLabel layout.
     */
    public final Function third;
    public final Object fourth;
    public final int changed;

    public ListContentLambda(List list, CronetImageLoader cronetImageLoader, long j, Function1 function1, W.o_2 modifier, int i, int i2) {
        this.variant = i2;
        this.first = list;
        this.second = cronetImageLoader;
        this.duration = j;
        this.third = function1;
        this.fourth = modifier;
        this.changed = i;
    }

    public ListContentLambda(String str, long j, Function0 actionCallback, Function0 actionCallback2, Function0 actionCallback3, int i) {
        this.variant = 2;
        this.first = str;
        this.duration = j;
        this.second = actionCallback;
        this.third = actionCallback2;
        this.fourth = actionCallback3;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                K.m_2 composer = (K.m_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags = K.d_2.c0(this.changed | 1);
                Function1 function1 = (Function1) this.third;
                W.o_2 modifier = (W.o_2) this.fourth;
                HeroAdCarouselKt.HeroAdCarousel((List) this.first, (CronetImageLoader) this.second, this.duration, function1, modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                K.m_2 composer2 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = K.d_2.c0(this.changed | 1);
                Function1 function12 = (Function1) this.third;
                W.o_2 modifier2 = (W.o_2) this.fourth;
                HeroAdCarouselKt.HeroAdCarousel((List) this.first, (CronetImageLoader) this.second, this.duration, function12, modifier2, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            default:
                K.m_2 composer3 = (K.m_2) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = K.d_2.c0(this.changed | 1);
                SeriesDetailScreens.DurationLabel((String) this.first, this.duration, (Function0) this.second, (Function0) this.third, (Function0) this.fourth, composer3, updateChangedFlags3);
                return Unit.INSTANCE;
        }
    }
}
