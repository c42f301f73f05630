package app.select;

/** Wraps a single long value. */
public final class TimestampHolder {
    /**
     * Immutable once constructed, since the field is final and no setter exists.
     */
    public final long value;
    public TimestampHolder(long value) { this.value = value; }
}
