/*
 * Measures a range around an offset of a SelectableText, chosen by kind. Kind 0 works on the raw
 * input string and any other kind asks the TextLayout. STARTS and ENDS are its two instances; the
 * four FocusPersistenceEffect constants are separate objects numbered 0 to 3.
 */
package app.core;

import app.text.TextLayout;

public final class TextRangeProvider implements SeriesFocusEffect {
    public static final TextRangeProvider STARTS = new TextRangeProvider(0);
    public static final TextRangeProvider ENDS = new TextRangeProvider(1);
    public static final FocusPersistenceEffect WORD_STARTS = new FocusPersistenceEffect(0);
    public static final FocusPersistenceEffect WORD_ENDS = new FocusPersistenceEffect(1);
    public static final FocusPersistenceEffect LINE_STARTS = new FocusPersistenceEffect(2);
    public static final FocusPersistenceEffect LINE_ENDS = new FocusPersistenceEffect(3);
    public final int kind;

    public TextRangeProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public long measureRange(SelectableText scope, int offset) {
        String str;
        switch (this.kind) {
            case 0:
                // range is computed from the raw text around the offset
                str = ((TextLayout) scope.layout).input.text.text;
                // The values z.U_2.r and z.U_2.q give for the offset are packed into one long by
                // J3.a_2.d.
                return J3.a_2.d(z.U_2.r(str, offset), z.U_2.q(str, offset));
            default:
                // ENDS (kind 1) and any other non-zero kind take this branch.
                return ((TextLayout) scope.layout).rangeAt(offset);
        }
    }
}
