/*
 * One holder that replays either RegionSelector.RegionPills or InvoiceScreenKt.PlanControls,
 * chosen by classId. The first constructor stores RegionPills arguments under a caller-given
 * classId; the second fixes classId at 2 and puts PlanControls arguments into the same generic
 * fields in a different arrangement. invoke casts each field back to the type its branch expects,
 * so the first constructor must be given 0 or 1. Every branch sets bit 0 of changedFlags, passes
 * it through d_2.c0 and returns r_2.a.
 */
package app.player.ui;

import H3.a_2;
import H3.k_2;
import H3.n_2;
import K.d_2;
import K.m_2;
import app.invoice.InvoiceScreenKt;
import app.invoice.ItaliaUiState;
import java.util.List;
import s3.c_2;
import s3.r_2;

public final class SetupLambda implements n_2 {
    public final int classId;
    /**
     * These fields are typed Object or c_2 because the two constructors store different kinds of
     * values in them; the branch taken in invoke decides the cast.
     */
    public final Object value;
    public final Object in;
    public final c_2 duration;
    public final Object position;
    public final Object primary;
    public final Object secondary;
    public final a_2 firstAction;
    public final a_2 secondAction;
    public final a_2 thirdAction;
    public final int changedFlags;
    public final int defaultFlags;

    /**
     * Mapping: allRegions goes to value, selectedRegion to in, onRegionSelected to duration and
     * modifier to position. The two strings go to primary and secondary, the three a_2 callbacks
     * to firstAction, secondAction and thirdAction, and i to classId.
     */
    public SetupLambda(List allRegions, String selectedRegion, k_2 onRegionSelected, W.o_2 modifier, String firstFocusRequester, String close, a_2 addDefaultRegion, a_2 on, a_2 expressive, int changed, int stable, int i) {
        this.classId = i;
        this.value = allRegions;
        this.in = selectedRegion;
        this.duration = onRegionSelected;
        this.position = modifier;
        this.primary = firstFocusRequester;
        this.secondary = close;
        this.firstAction = addDefaultRegion;
        this.secondAction = on;
        this.thirdAction = expressive;
        this.changedFlags = changed;
        this.defaultFlags = stable;
    }

    /**
     * Here the slots are used differently: stableException goes to in, and on,
     * stableRecomposeScope and stableCls go to the three action fields. loading and lambda go to
     * primary and secondary, event to duration and in to position.
     */
    public SetupLambda(ItaliaUiState vm, b0.o_2 stableException, a_2 on, a_2 stableRecomposeScope, a_2 stableCls, a_2 loading, a_2 lambda, a_2 event, a_2 in, int changed, int defaults) {
        this.classId = 2;
        this.value = vm;
        this.in = stableException;
        this.firstAction = on;
        this.secondAction = stableRecomposeScope;
        this.thirdAction = stableCls;
        this.primary = loading;
        this.secondary = lambda;
        this.duration = event;
        this.position = in;
        this.changedFlags = changed;
        this.defaultFlags = defaults;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.classId) {
            case 0:
                m_2 composer = (m_2) p0;
                ((Integer) p1).getClass();
                int changed = d_2.c0(this.changedFlags | 1);
                a_2 loading = this.firstAction;
                int v = this.defaultFlags;
                RegionSelector.RegionPills((List) this.value, (String) this.in, (k_2) this.duration, (W.o_2) this.position, (String) this.primary, (String) this.secondary, loading, this.secondAction, this.thirdAction, composer, changed, v);
                return r_2.a;
            // Cases 0 and 1 are identical, so either id selects RegionPills.
            case 1:
                m_2 composer2 = (m_2) p0;
                ((Integer) p1).getClass();
                int changed2 = d_2.c0(this.changedFlags | 1);
                a_2 loading2 = this.firstAction;
                int v2 = this.defaultFlags;
                RegionSelector.RegionPills((List) this.value, (String) this.in, (k_2) this.duration, (W.o_2) this.position, (String) this.primary, (String) this.secondary, loading2, this.secondAction, this.thirdAction, composer2, changed2, v2);
                return r_2.a;
            default:
                m_2 composer3 = (m_2) p0;
                ((Integer) p1).getClass();
                int changed3 = d_2.c0(this.changedFlags | 1);
                // In this arrangement position holds the last a_2 callback, so PlanControls
                // receives primary, secondary, duration and position as its final four callbacks
                // in that order.
                a_2 lastAction = (a_2) this.position;
                int v3 = this.defaultFlags;
                InvoiceScreenKt.PlanControls((ItaliaUiState) this.value, (b0.o_2) this.in, this.firstAction, this.secondAction, this.thirdAction, (a_2) this.primary, (a_2) this.secondary, (a_2) this.duration, lastAction, composer3, changed3, v3);
                return r_2.a;
        }
    }
}
