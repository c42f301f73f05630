/*
 * Replays one of three overlay calls with the captured arguments on each H3.n_2 call, with kind
 * choosing the call. The first constructor serves kinds 0 and 1, where slot holds an H3.a_2 or a
 * String respectively. The second constructor fixes kind at 2 and stores b0.o_2 values in the
 * fields named text and modifier.
 */
package com.drareza.ui.screens.player;

import app.moviedetail.r_2;

/**
 * Composable content callback that re-invokes an overlay composable with
 * the captured arguments; {@code kind} selects which one.
 */
public final class PlayerOverlayComposer implements H3.n_2 {
    public final int kind;
    public final int index;
    public final Object slot;
    public final Object text;
    public final Object modifier;
    public final int count;

    /**
     * Any kind other than 0 or 1 passed here reaches the default branch, which casts text to
     * b0.o_2, so a non-null String there throws ClassCastException.
     */
    public PlayerOverlayComposer(String text, Object slot,
            W.o_2 modifier, int index, int count, int kind) {
        this.kind = kind;
        this.text = text;
        this.slot = slot;
        this.modifier = modifier;
        this.index = index;
        this.count = count;
    }

    public PlayerOverlayComposer(int index, H3.a_2 slot,
            b0.o_2 text, b0.o_2 modifier, int count) {
        this.kind = 2;
        this.index = index;
        this.slot = slot;
        this.text = text;
        this.modifier = modifier;
        this.count = count;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0:
                return PlayerControlsKt.renderBreadcrumbBar((String) text,
                        (H3.a_2) slot, (W.o_2) modifier,
                        index, count, (K.m_2) composer,
                        ((Integer) changed).intValue());
            case 1:
                return VodBrokenNoticeOverlayKt.VodBrokenNoticeOverlay((String) text,
                        (String) slot, (W.o_2) modifier,
                        index, count, (K.m_2) composer,
                        ((Integer) changed).intValue());
            default:
                // Only this branch derives flags from count: count | 1 sets the lowest bit before
                // K.d_2.c0 is applied, so 6 becomes 7 and 7 stays 7. The call's own changed
                // argument goes unused here.
                int changedFlags = K.d_2.c0(count | 1);
                r_2.g(index, (H3.a_2) slot,
                        (b0.o_2) text, (b0.o_2) modifier, (K.m_2) composer,
                        changedFlags);
                return s3.r_2.a;
        }
    }
}
