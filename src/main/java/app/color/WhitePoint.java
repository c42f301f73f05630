/*
 * Converts a chromaticity pair x, y into an XYZ triple scaled so Y is 1.0, and gives the pair
 * value equality, hashing and a readable text form.
 */
package app.color;

import com.drareza.data.api.DrawHelpers;

/** CIE xyY chromaticity (Y assumed 1.0). */
public final class WhitePoint {
    public final float x;
    public final float y;

    public WhitePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * X = x / y and Z = (1 - x - y) / y, so x = 0.3, y = 0.5 gives {0.6, 1.0, 0.4}. A y of 0 makes
     * the float division yield infinity or NaN instead of throwing.
     */
    public final float[] toXyz() {
        float y = this.y;
        float x = this.x / y;
        float z = (1.0f - this.x - y) / y;
        return new float[]{x, 1.0f, z};
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WhitePoint)) {
            return false;
        }
        WhitePoint point = (WhitePoint) other;
        if (Float.compare(this.x, point.x) != 0) {
            return false;
        }
        return Float.compare(y, point.y) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.floatToIntBits(x) * 31;
        return Float.floatToIntBits(y) + result;
    }

    @Override
    public final String toString() {
        return DrawHelpers.appendClosing(new StringBuilder("WhitePoint(x=").append(x).append(", y="), y, ')');
    }
}
