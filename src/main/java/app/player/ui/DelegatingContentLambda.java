package app.player.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Holds every argument for NavigationBarKt.navTab and replays them when invoked as a two-argument
 * function. The composer comes from the first argument, the result is Unit, and the second
 * argument is unboxed to Integer and then ignored.
 */
public final class DelegatingContentLambda implements Function2 {
    public final String label;
    public final Function0 onClick;
    public final Function0 thirdAction;
    /**
     * There are two changed words because navTab takes two; invoke forces the low bit on in the
     * first only, and passes the second to K.d_2.c0 unchanged.
     */
    public final int changed;
    public final int changed1;
    /**
     * Passed to navTab exactly as stored.
     */
    public final int defaults;
    public final boolean firstFlag;
    public final j0.f_2 icon;
    public final boolean secondFlag;
    public final float size;
    public final String description;
    public final b0.o_2 focusTarget;
    public final Function0 firstAction;
    public final Function0 secondAction;

    public DelegatingContentLambda(String str, Function0 actionCallback, boolean z, j0.f_2 icon, boolean z2, float f, String str2, b0.o_2 focusTarget, Function0 actionCallback2, Function0 actionCallback3, Function0 actionCallback4, int i, int i2, int i3) {
        this.label = str;
        this.onClick = actionCallback;
        this.firstFlag = z;
        this.icon = icon;
        this.secondFlag = z2;
        this.size = f;
        this.description = str2;
        this.focusTarget = focusTarget;
        this.firstAction = actionCallback2;
        this.secondAction = actionCallback3;
        this.thirdAction = actionCallback4;
        this.changed = i;
        this.changed1 = i2;
        this.defaults = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.m_2 composer = (K.m_2) obj;
        ((Integer) obj2).intValue();
        // For example, a changed of 8 becomes 9 before K.d_2.c0, while a changed1 of 8 stays 8.
        int updateChangedFlags = K.d_2.c0(this.changed | 1);
        int updateChangedFlags1 = K.d_2.c0(this.changed1);
        String str = this.label;
        Function0 actionCallback = this.thirdAction;
        NavigationBarKt.navTab(str, this.onClick, this.firstFlag, this.icon, this.secondFlag, this.size, this.description, this.focusTarget, this.firstAction, this.secondAction, actionCallback, composer, updateChangedFlags, updateChangedFlags1, this.defaults);
        return Unit.INSTANCE;
    }
}
