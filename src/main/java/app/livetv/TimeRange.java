/*
 * Immutable pair of long start and end values, compared by value.
 */
package app.livetv;

public final class TimeRange {
    public final long start;
    public final long end;

    /**
     * There is no ordering check, so start may exceed end.
     */
    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimeRange)) {
            return false;
        }
        TimeRange other2 = (TimeRange) other;
        if (this.start != other2.start) {
            return false;
        }
        return this.end == other2.end;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its two halves, then the result is start's hash
        // times 31 plus end's hash. For example, start 1 and end 2 give 33.
        return (((int) (this.start ^ (this.start >>> 32))) * 31) + ((int) (this.end ^ (this.end >>> 32)));
    }

    @Override
    public String toString() {
        StringBuilder sb = (new StringBuilder("TimeRange(start=")).append(this.start).append(", end=");
        return sb.append(this.end).append(")").toString();
    }
}
