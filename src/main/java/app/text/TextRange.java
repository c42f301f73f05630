/*
 * Wraps a range packed into one long, with one end in the high 32 bits and the other in the low 32
 * bits. Static helpers read a raw long without creating an object, and instances compare and hash
 * by the packed value.
 */
package app.text;

public final class TextRange {
    public final long packed;

    public TextRange(long packed) {
        this.packed = packed;
    }

    public static final boolean isCollapsed(long range) {
        // Collapsed when both halves are equal, e.g. (3,3).
        return ((int) (range >> 32)) == ((int) (range & 4294967295L));
    }

    public static final int length(long range) {
        return getMax(range) - getMin(range);
    }

    public static final int getMax(long range) {
        // Halves are read as signed ints and the order of the ends does not matter: (7,2) gives
        // min 2, max 7 and length 5.
        return Math.max((int) (range >> 32), (int) (range & 4294967295L));
    }

    public static final int getMin(long range) {
        return Math.min((int) (range >> 32), (int) (range & 4294967295L));
    }

    public static final boolean isReversed(long range) {
        // Reversed when the high half exceeds the low one, as in (7,2).
        return ((int) (range >> 32)) > ((int) (range & 4294967295L));
    }

    public static final boolean isSame(long range, long other) {
        return range == other;
    }

    public static String toText(long range) {
        StringBuilder sb = new StringBuilder("TextRange(");
        // The high half is written first; the low half and ')' go to U.t_2.k.
        sb.append((int) (range >> 32));
        sb.append(", ");
        return U.t_2.k(sb, (int) (range & 4294967295L), ')');
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TextRange)) {
            return false;
        }
        long other = ((TextRange) obj).packed;
        return this.packed == other;
    }

    @Override
    public final int hashCode() {
        long range = this.packed;
        // Folds the two halves with XOR, the same formula as Long.hashCode.
        return (int) (range ^ (range >>> 32));
    }

    @Override
    public final String toString() {
        return toText(this.packed);
    }

    public static final int START_INDEX = 0;
    public static final long ZERO = J3.a_2.d(0, 0);
}
