/*
 * Helpers that draw a layout's children one under another and set a text paint's opacity from a
 * fractional alpha.
 */
package app.text2;

import E0.o_2;

import android.text.TextPaint;

import d0.Q_2;
import d0.p_2;
import d0.r_2;

import java.util.ArrayList;

public abstract class DrawUtils {
    public static final BooleanValue FALSE_VALUE = new BooleanValue(false);

    /**
     * Draws each item of layout.h in list order with the same arguments; the canvas moves are not
     * undone, so the caller is left with the canvas shifted by the sum of the heights.
     */
    public static final void drawChildren(o_2 layout, r_2 canvas, p_2 focusMemoryEffect, float f, Q_2 mutableHydrationGate, P0.j_2 brush, f0.e_2 drawStyle, int i) {
        ArrayList items = layout.h;
        int size = items.size();
        for (int index = 0; index < size; index++) {
            E0.r_2 item = (E0.r_2) items.get(index);
            item.a.g(canvas, focusMemoryEffect, f, mutableHydrationGate, brush, drawStyle, i);
            // Move down by the drawn child's height before drawing the next one.
            canvas.j(0.0f, item.a.b());
        }
    }

    /**
     * NaN leaves the paint's alpha unchanged; other values are clamped to 0..1 and scaled, e.g.
     * 0.5 gives round(127.5) = 128, 1.7 gives 255 and -2 gives 0.
     */
    public static final void applyAlpha(TextPaint textPaint, float f) {
        if (Float.isNaN(f)) {
            return;
        }
        if (f < 0.0f) {
            f = 0.0f;
        }
        textPaint.setAlpha(Math.round((f > 1.0f ? 1.0f : f) * 255));
    }
}
