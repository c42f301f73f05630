/*
 * Immutable playback position and duration in milliseconds, with value equality and a progress
 * fraction between 0 and 1.
 */
package app.category;

public final class MovieRailProgress {
    public final long positionMs;
    public final long durationMs;

    public MovieRailProgress(long positionMs, long durationMs) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    /**
     * Returns position divided by duration, clamped to 0..1. For example, 30000/120000 gives 0.25
     * and 150000/120000 clamps to 1.0. When duration is zero or negative, any positive position
     * yields 0.01 so some progress still registers; otherwise the result is 0.
     */
    public final float fraction() {
        float fraction;
        if (this.durationMs <= 0) {
            fraction = this.positionMs > 0 ? 0.01f : 0.0f;
        } else {
            fraction = kotlin.ranges.RangesKt.coerceIn((float) this.positionMs / (float) this.durationMs, 0.0f, 1.0f);
        }
        return fraction;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MovieRailProgress)) {
            return false;
        }
        MovieRailProgress o = (MovieRailProgress) other;
        return this.positionMs == o.positionMs && this.durationMs == o.durationMs;
    }

    @Override
    public final int hashCode() {
        // Mixes both longs the way Long.hashCode does, so equal objects hash alike as equals
        // requires.
        return (((int) (this.positionMs ^ (this.positionMs >>> 32))) * 31) + ((int) (this.durationMs ^ (this.durationMs >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MovieRailProgress(positionMs=");
        sb.append(this.positionMs);
        sb.append(", durationMs=");
        return sb.append(this.durationMs).append(")").toString();
    }
}
