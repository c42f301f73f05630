/*
 * A corner size given as a percentage of f_2.c(j). resolve scales that value, so 50 percent of 200
 * gives 100, and density is not used.
 */
package shape;

import Q0.b_2;
import c0.f_2;

public final class PercentCornerSize implements CardItem {
    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
        // NaN passes this check, because both comparisons are false for it.
        if (percent < 0.0f || percent > 100.0f) {
            throw new IllegalArgumentException("The percent should be in the range of [0, 100]".toString());
        }
    }

    @Override // shape.CardItem
    public final float resolve(long j, b_2 density) {
        return (this.percent / 100.0f) * f_2.c(j);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PercentCornerSize)) {
            return false;
        }
        // Float.compare agrees with the floatToIntBits hash: 0.0 and -0.0 differ, and NaN equals
        // NaN.
        return Float.compare(this.percent, ((PercentCornerSize) obj).percent) == 0;
    }

    public final int hashCode() {
        return Float.floatToIntBits(this.percent);
    }

    public final String toString() {
        return "CornerSize(size = " + this.percent + "%)";
    }
}
