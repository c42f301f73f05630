/*
 * A closed int range from f to g, fields held by the base class; it is empty whenever f > g, as
 * EMPTY (1..0) is.
 */
package range;

public final class IntRange extends M3.b_2 {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    /**
     * Only f and g are compared, so the step plays no part; any two empty ranges are equal
     * whatever their bounds.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal regardless of their bounds.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                if (this.f != intRange.f || this.g != intRange.g) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * All empty ranges hash to -1 to stay consistent with equals; e.g. 2..5 gives 2*31+5 = 67.
     */
    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (this.f * 31) + this.g;
    }

    @Override
    public final boolean isEmpty() {
        return this.f > this.g;
    }

    /**
     * Prints bounds only, so EMPTY shows as 1..0.
     */
    @Override
    public final String toString() {
        return this.f + ".." + this.g;
    }
}
