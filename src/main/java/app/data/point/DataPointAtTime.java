/*
 * Mutable pair of a timestamp and a float value, reused in place as the ring-buffer slots of
 * VelocityTracker.
 */
package app.data.point;

import com.drareza.data.api.StringBuilderExt;

public final class DataPointAtTime {
    public long time;
    public float dataPoint;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataPointAtTime)) {
            return false;
        }
        DataPointAtTime o = (DataPointAtTime) other;
        // Float.compare makes NaN equal to NaN and tells 0.0 from -0.0. This matches
        // floatToIntBits in hashCode, so equal points hash alike.
        return this.time == o.time && Float.compare(this.dataPoint, o.dataPoint) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.dataPoint) + (((int) (this.time ^ (this.time >>> 32))) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DataPointAtTime(time=");
        sb.append(this.time);
        sb.append(", dataPoint=");
        return StringBuilderExt.appendAndClose(sb, this.dataPoint, ')');
    }
}
