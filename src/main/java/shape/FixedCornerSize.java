/*
 * A corner size held as a single float. resolve returns density.y of that float and ignores j,
 * while equals, hashCode and toString all work from the same value; toString prints, for example,
 * "CornerSize(size = 8.0.dp)".
 */
package shape;

import Q0.b_2;
import Q0.e_2;

public final class FixedCornerSize implements CardItem {
    public final float size;

    public FixedCornerSize(float f) {
        this.size = f;
    }

    @Override // shape.CardItem
    public final float resolve(long j, b_2 density) {
        return density.y(this.size);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize fixedCornerSize = (FixedCornerSize) obj;
        return e_2.a(this.size, fixedCornerSize.size);
    }

    public final int hashCode() {
        return Float.floatToIntBits(this.size);
    }

    public final String toString() {
        return "CornerSize(size = " + this.size + ".dp)";
    }
}
