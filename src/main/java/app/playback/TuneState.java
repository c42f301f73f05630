/*
 * Value object that pairs a tune start time in milliseconds with a mutable persisted flag, and
 * compares, hashes and prints both fields.
 */
package app.playback;

public final class TuneState {
    public final long startedAtMs;
    /**
     * Starts false. Because it takes part in equals and hashCode, changing it alters the hash, so
     * take the object out of any hash-based set or map before flipping it.
     */
    public boolean persisted;

    public TuneState(long startedAtMs) {
        this.startedAtMs = startedAtMs;
        this.persisted = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TuneState)) {
            return false;
        }
        TuneState tuneState = (TuneState) obj;
        return this.startedAtMs == tuneState.startedAtMs && this.persisted == tuneState.persisted;
    }

    @Override
    public final int hashCode() {
        long startedAtMs = this.startedAtMs;
        // Same scheme as Long.hashCode and Boolean.hashCode: the two 32-bit halves are XORed,
        // multiplied by 31, then 1231 is added for true or 1237 for false.
        return (((int) (startedAtMs ^ (startedAtMs >>> 32))) * 31) + (this.persisted ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "TuneState(startedAtMs=" + this.startedAtMs + ", persisted=" + this.persisted + ")";
    }
}
