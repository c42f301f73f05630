/*
 * Value holder for a playback position and duration in milliseconds. fraction() turns them into a
 * 0–1 progress value, and equals, hashCode and toString use exactly these two fields.
 */
package app.player.ui;

import kotlin.ranges.RangesKt;

public final class VodCardProgress {
    public final long positionMs;
    public final long durationMs;

    public VodCardProgress(long positionMs, long durationMs) {
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    /**
     * With a positive duration the ratio is clamped: 90,000 of 60,000 ms gives 1.5, which becomes
     * 1.0, and negative positions give 0. With duration ≤ 0, a positive position still yields
     * 0.01, and anything else yields 0.
     */
    public final float fraction() {
        float fraction;
        if (this.durationMs <= 0) {
            fraction = this.positionMs > 0 ? 0.01f : 0.0f;
        } else {
            fraction = RangesKt.coerceIn(((float) this.positionMs) / ((float) this.durationMs), 0.0f, 1.0f);
        }
        return fraction;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VodCardProgress)) {
            return false;
        }
        VodCardProgress other2 = (VodCardProgress) other;
        if (this.positionMs != other2.positionMs) {
            return false;
        }
        return this.durationMs == other2.durationMs;
    }

    /**
     * Computes 31·hash(positionMs) + hash(durationMs), consistent with equals comparing the same
     * two fields.
     */
    public final int hashCode() {
        return (Long.hashCode(this.positionMs) * 31) + Long.hashCode(this.durationMs);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("VodCardProgress(positionMs=");
        sb.append(this.positionMs);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(")");
        return sb.toString();
    }
}
