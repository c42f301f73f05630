/*
 * Composable body that lays out a horizontal row of items in two variants, chosen by $r8$classId,
 * which each constructor fixes. Both variants skip work when the composer allows it, compute fixed
 * padding and spacing, and check the captured row inputs against the composer; when any differs or
 * nothing is stored yet, they build a new LazyRowBuilder and store it. The stored or fresh builder
 * is then handed to h.d_2.h together with $listState. The variants differ only in which captured
 * values they compare and how the shared Object fields are cast.
 */
package app.home;

import app.image.CronetImageLoader;

import java.util.List;
import java.util.Map;

public final class ListContentLambda implements kotlin.jvm.functions.Function2 {
    public final int $$changed;
    /**
     * Holds a CronetImageLoader in variant 0 and a Function2 in variant 1; each branch casts it to
     * the type its own constructor stored, so pairing a constructor with the other branch would
     * throw ClassCastException.
     */
    public final Object $imageLoader;
    public final List $items;
    public final t.z_2 $listState;
    /**
     * Set to 0 by the constructor taking a CronetImageLoader and to 1 by the other; invoke treats
     * 0 as one case and every other value as the second.
     */
    public final int $r8$classId;
    public final b0.o_2 $cancelRequester;
    public final boolean $tvMode;
    public final kotlin.jvm.functions.Function1 $onItemClick;
    public final kotlin.jvm.functions.Function1 $onItemFocused;
    public final kotlin.jvm.functions.Function0 $contentFilter;
    public final kotlin.jvm.functions.Function1 $onFavoriteInfo;
    /**
     * A Map of resume times in variant 0, a Function0 in variant 1.
     */
    public final Object $resumeTimes;
    /**
     * A Function1 in variant 0, a b0.o_2 in variant 1.
     */
    public final Object $onRemove;

    /**
     * Variant 1 constructor: the Function2 goes into $imageLoader, the first Function0 into
     * $contentFilter, the second into $resumeTimes and the second b0.o_2 into $onRemove.
     */
    public ListContentLambda(t.z_2 lazyListState, List list, int i, b0.o_2 focusRequester, boolean z, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function2 function2, kotlin.jvm.functions.Function1 function12, kotlin.jvm.functions.Function0 actionCallback, kotlin.jvm.functions.Function1 function13, kotlin.jvm.functions.Function0 actionCallback2, b0.o_2 focusRequester2) {
        this.$r8$classId = 1;
        this.$listState = lazyListState;
        this.$items = list;
        this.$$changed = i;
        this.$cancelRequester = focusRequester;
        this.$tvMode = z;
        this.$onItemClick = function1;
        this.$imageLoader = function2;
        this.$onItemFocused = function12;
        this.$contentFilter = actionCallback;
        this.$onFavoriteInfo = function13;
        this.$resumeTimes = actionCallback2;
        this.$onRemove = focusRequester2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        K.W_2 empty = K.l_2.a;

        switch (this.$r8$classId) {
            case 0:
                {
                    androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                    // When the low two bits of the flags argument equal 2 and composerImpl.C()
                    // returns true, the branch calls P() and returns Unit without building or
                    // emitting the row.
                    if ((((Integer) obj2).intValue() & 3) == 2) {
                        K.q composerImpl = (K.q) composer;
                        if (composerImpl.C()) {
                            composerImpl.P();
                            return unit;
                        }
                    }
                    // Both branches use the same padding from a_2.a(24, 2, 0.0F) and the same
                    // spacing from h_2.g(10).
                    s.S_2 contentPadding = androidx.compose.foundation.layout.a_2.a(24, 2, 0.0F);
                    s.a_2 start = s.h_2.a;
                    s.e_2 spacing = s.h_2.g(10);
                    K.q composerImpl = (K.q) composer;
                    // Eleven checks are ORed into changed with a non-short-circuit |=, so each
                    // call runs on every pass in this fixed order even after one has returned
                    // true.
                    boolean changed = composerImpl.h(this.$items);
                    CronetImageLoader imageLoader = (CronetImageLoader) this.$imageLoader;
                    changed |= composerImpl.h(imageLoader);
                    changed |= composerImpl.g(this.$tvMode);
                    Map resumeTimes = (Map) this.$resumeTimes;
                    changed |= composerImpl.h(resumeTimes);
                    changed |= composerImpl.f(this.$onItemClick);
                    changed |= composerImpl.f(this.$onItemFocused);
                    changed |= composerImpl.f(this.$onFavoriteInfo);
                    kotlin.jvm.functions.Function1 onRemove = (kotlin.jvm.functions.Function1) this.$onRemove;
                    changed |= composerImpl.f(onRemove);
                    changed |= composerImpl.f(this.$contentFilter);
                    changed |= composerImpl.d(this.$$changed);
                    changed |= composerImpl.f(this.$cancelRequester);
                    // Reuses the remembered row content unless one of its inputs changed.
                    Object rowContent = composerImpl.L();
                    if (changed || rowContent == empty) {
                        // Arguments follow LazyRowBuilder's variant-0 constructor order, not field
                        // order: $onItemClick is passed last, after $$changed and
                        // $cancelRequester.
                        rowContent = new LazyRowBuilder(this.$items, imageLoader, this.$tvMode, resumeTimes, this.$onItemFocused, this.$onFavoriteInfo, onRemove, this.$contentFilter, this.$$changed, this.$cancelRequester, this.$onItemClick);
                        composerImpl.f0(rowContent);
                    }
                    // Everything except the list state, padding, spacing and row builder is passed
                    // as null or false, with the fixed integers 24960 and 233 as trailing
                    // arguments.
                    h.d_2.h(null, this.$listState, contentPadding, false, spacing, null, null, false, (kotlin.jvm.functions.Function1) rowContent, composerImpl, 24960, 233);
                    return unit;
                }

            default:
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
                    // Same check pattern as variant 0 over variant 1's inputs: $imageLoader is
                    // compared as a function and $resumeTimes as an action, not as a loader and a
                    // map.
                    boolean changed = composerImpl.h(this.$items);
                    changed |= composerImpl.d(this.$$changed);
                    changed |= composerImpl.f(this.$cancelRequester);
                    changed |= composerImpl.g(this.$tvMode);
                    changed |= composerImpl.f(this.$onRemove);
                    changed |= composerImpl.f(this.$onItemClick);
                    kotlin.jvm.functions.Function2 itemContent = (kotlin.jvm.functions.Function2) this.$imageLoader;
                    changed |= composerImpl.f(itemContent);
                    changed |= composerImpl.f(this.$onItemFocused);
                    changed |= composerImpl.f(this.$contentFilter);
                    changed |= composerImpl.f(this.$onFavoriteInfo);
                    kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.$resumeTimes;
                    changed |= composerImpl.f(action);
                    Object rowContent = composerImpl.L();
                    if (changed || rowContent == empty) {
                        // Uses LazyRowBuilder's other constructor; $onRemove is cast to b0.o_2
                        // here because the variant-1 constructor stored a b0.o_2 in it.
                        rowContent = new LazyRowBuilder(this.$items, this.$$changed, this.$cancelRequester, this.$tvMode, (b0.o_2) this.$onRemove, this.$onItemClick, itemContent, this.$onItemFocused, this.$contentFilter, this.$onFavoriteInfo, action);
                        composerImpl.f0(rowContent);
                    }
                    h.d_2.h(null, this.$listState, contentPadding, false, spacing, null, null, false, (kotlin.jvm.functions.Function1) rowContent, composerImpl, 24960, 233);
                    return unit;
                }
        }
    }

    /**
     * Variant 0 constructor: the CronetImageLoader goes into $imageLoader, the Map into
     * $resumeTimes and the fourth Function1 into $onRemove, matching the casts in case 0.
     */
    public ListContentLambda(t.z_2 lazyListState, List list, CronetImageLoader cronetImageLoader, boolean z, Map map, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12, kotlin.jvm.functions.Function1 function13, kotlin.jvm.functions.Function1 function14, kotlin.jvm.functions.Function0 actionCallback, int i, b0.o_2 focusRequester) {
        this.$r8$classId = 0;
        this.$listState = lazyListState;
        this.$items = list;
        this.$imageLoader = cronetImageLoader;
        this.$tvMode = z;
        this.$resumeTimes = map;
        this.$onItemClick = function1;
        this.$onItemFocused = function12;
        this.$onFavoriteInfo = function13;
        this.$onRemove = function14;
        this.$contentFilter = actionCallback;
        this.$$changed = i;
        this.$cancelRequester = focusRequester;
    }
}
