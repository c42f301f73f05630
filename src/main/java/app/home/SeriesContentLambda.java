/*
 * Composable body in three variants chosen by $r8$classId. Variants 0 and 1 come from the
 * constructor taking a list state and a list; both skip work when allowed, compare the row inputs,
 * rebuild a RailRowBuilder when any changed or nothing is stored, and pass it with the list state
 * held in $item to h.d_2.h. Variant 2 comes from the SeriesInfo constructor and forwards every
 * captured value to SeriesDetailsKt.SeriesDetails. Several Object fields hold different types per
 * variant, so each branch casts them to what its constructor stored.
 */
package app.home;

import app.image.CronetImageLoader;
import app.seriesdetail.SeriesDetailsKt;

import com.drareza.data.model.SeriesInfo;

import java.util.List;

public final class SeriesContentLambda implements kotlin.jvm.functions.Function2 {
    public final int $$changed;
    /**
     * A t.z_2 list state in variants 0 and 1, a SeriesInfo in variant 2.
     */
    public final Object $item;
    public final boolean $tvMode;
    /**
     * Always 2 from the SeriesInfo constructor; the other constructor copies its last argument,
     * and any value there besides 0 or 1 falls to the default branch, whose cast of $item to
     * SeriesInfo would throw ClassCastException.
     */
    public final int $r8$classId;
    public final CronetImageLoader $imageLoader;
    public final kotlin.jvm.functions.Function0 $onAllClick;
    public final b0.o_2 $focusRequester;
    /**
     * A List in variants 0 and 1, a b0.o_2 in variant 2; the same split applies to $onItemClick
     * and $onItemFocused, which hold Function1 values in variants 0 and 1 and a b0.o_2 and a w.c_2
     * in variant 2.
     */
    public final Object $items;
    public final Object $onItemClick;
    public final Object $onItemFocused;
    /**
     * Holds the third Function1 in variants 0 and 1 and a Function0 in variant 2, matching the
     * casts in each branch.
     */
    public final s3.c_2 $onItemLongClick;

    /**
     * Variant 2 constructor: the second and third b0.o_2 go into $items and $onItemClick, the
     * w.c_2 into $onItemFocused, and the second Function0 into $onItemLongClick.
     */
    public SeriesContentLambda(SeriesInfo seriesInfo, boolean z, CronetImageLoader cronetImageLoader, kotlin.jvm.functions.Function0 actionCallback, b0.o_2 focusRequester, b0.o_2 focusRequester2, b0.o_2 focusRequester3, w.c_2 contentState, kotlin.jvm.functions.Function0 actionCallback2, int i) {
        this.$r8$classId = 2;
        this.$item = seriesInfo;
        this.$tvMode = z;
        this.$imageLoader = cronetImageLoader;
        this.$onAllClick = actionCallback;
        this.$focusRequester = focusRequester;
        this.$items = focusRequester2;
        this.$onItemClick = focusRequester3;
        this.$onItemFocused = contentState;
        this.$onItemLongClick = actionCallback2;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        K.W_2 empty = K.l_2.a;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.$r8$classId) {
            case 0:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    // With the low two bits of the flags at 2 and composerImpl.C() true, the
                    // branch calls P() and returns without building the row.
                    if ((((Integer) obj2).intValue() & 3) == 2) {
                        K.q composerImpl = (K.q) composer;
                        if (composerImpl.C()) {
                            composerImpl.P();
                            return unit;
                        }
                    }
                    s.S_2 contentPadding = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0F);
                    s.a_2 start = s.h_2.a;
                    s.e_2 spacing = s.h_2.g(10);
                    K.q composerImpl = (K.q) composer;
                    List items = (List) this.$items;
                    // Eight inputs are ORed into changed with non-short-circuit |=, so every check
                    // runs on each pass in this order.
                    boolean changed = composerImpl.h(items);
                    changed |= composerImpl.h(this.$imageLoader);
                    changed |= composerImpl.g(this.$tvMode);
                    kotlin.jvm.functions.Function1 onItemClick = (kotlin.jvm.functions.Function1) this.$onItemClick;
                    changed |= composerImpl.f(onItemClick);
                    kotlin.jvm.functions.Function1 onItemFocused = (kotlin.jvm.functions.Function1) this.$onItemFocused;
                    changed |= composerImpl.f(onItemFocused);
                    kotlin.jvm.functions.Function1 onItemLongClick = (kotlin.jvm.functions.Function1) this.$onItemLongClick;
                    changed |= composerImpl.f(onItemLongClick);
                    changed |= composerImpl.f(this.$onAllClick);
                    changed |= composerImpl.d(this.$$changed);
                    // Reuses the remembered row content unless one of its inputs changed.
                    Object rowContent = composerImpl.L();
                    if (changed || rowContent == empty) {
                        // Case 0 passes 1 as the builder's last argument and case 1 passes 0;
                        // otherwise the two row variants are identical.
                        rowContent = new RailRowBuilder(items, this.$imageLoader, this.$tvMode, onItemClick, onItemFocused, onItemLongClick, this.$onAllClick, this.$$changed, this.$focusRequester, 1);
                        composerImpl.f0(rowContent);
                    }
                    // $item is cast to t.z_2 here, which holds only for the list-state
                    // constructor.
                    h.d_2.h(null, (t.z_2) this.$item, contentPadding, false, spacing, null, null, false, (kotlin.jvm.functions.Function1) rowContent, composerImpl, 24960, 233);
                    return unit;
                }

            case 1:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    if ((((Integer) obj2).intValue() & 3) == 2) {
                        K.q composerImpl = (K.q) composer;
                        if (composerImpl.C()) {
                            composerImpl.P();
                            return unit;
                        }
                    }
                    s.S_2 contentPadding = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0F);
                    s.a_2 start = s.h_2.a;
                    s.e_2 spacing = s.h_2.g(10);
                    K.q composerImpl = (K.q) composer;
                    List items = (List) this.$items;
                    boolean changed = composerImpl.h(items);
                    changed |= composerImpl.h(this.$imageLoader);
                    changed |= composerImpl.g(this.$tvMode);
                    kotlin.jvm.functions.Function1 onItemClick = (kotlin.jvm.functions.Function1) this.$onItemClick;
                    changed |= composerImpl.f(onItemClick);
                    kotlin.jvm.functions.Function1 onItemFocused = (kotlin.jvm.functions.Function1) this.$onItemFocused;
                    changed |= composerImpl.f(onItemFocused);
                    kotlin.jvm.functions.Function1 onItemLongClick = (kotlin.jvm.functions.Function1) this.$onItemLongClick;
                    changed |= composerImpl.f(onItemLongClick);
                    changed |= composerImpl.f(this.$onAllClick);
                    changed |= composerImpl.d(this.$$changed);
                    Object rowContent = composerImpl.L();
                    if (changed || rowContent == empty) {
                        // Same as case 0 except for this trailing 0.
                        rowContent = new RailRowBuilder(items, this.$imageLoader, this.$tvMode, onItemClick, onItemFocused, onItemLongClick, this.$onAllClick, this.$$changed, this.$focusRequester, 0);
                        composerImpl.f0(rowContent);
                    }
                    h.d_2.h(null, (t.z_2) this.$item, contentPadding, false, spacing, null, null, false, (kotlin.jvm.functions.Function1) rowContent, composerImpl, 24960, 233);
                    return unit;
                }

            default:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    ((Integer) obj2).intValue();
                    // ORing 1 into the stored flags sets the lowest bit before updateChangedFlags
                    // derives the value passed on.
                    int changedBits = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                    // Every field is cast back to the type the variant-2 constructor stored and
                    // passed in that constructor's order, followed by the composer and the derived
                    // flags.
                    SeriesDetailsKt.SeriesDetails((SeriesInfo) this.$item, this.$tvMode, this.$imageLoader, this.$onAllClick, this.$focusRequester, (b0.o_2) this.$items, (b0.o_2) this.$onItemClick, (w.c_2) this.$onItemFocused, (kotlin.jvm.functions.Function0) this.$onItemLongClick, composer, changedBits);
                    return unit;
                }
        }
    }

    public SeriesContentLambda(t.z_2 listState, List list, CronetImageLoader cronetImageLoader, boolean z, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12, kotlin.jvm.functions.Function1 function13, kotlin.jvm.functions.Function0 actionCallback, int i, b0.o_2 focusRequester, int i2) {
        // The three Function1 values go into $onItemClick, $onItemFocused and $onItemLongClick in
        // that order, matching the casts in cases 0 and 1.
        this.$r8$classId = i2;
        this.$item = listState;
        this.$items = list;
        this.$imageLoader = cronetImageLoader;
        this.$tvMode = z;
        this.$onItemClick = function1;
        this.$onItemFocused = function12;
        this.$onItemLongClick = function13;
        this.$onAllClick = actionCallback;
        this.$$changed = i;
        this.$focusRequester = focusRequester;
    }
}
