package app.state2;

/**
 * One stored entry. {@link #hasValue} tells whether {@link #value} has been set.
 */
public final class Slot {
    public PrefKey type;
    public Object  value;
    public boolean hasValue;
    /**
     * StateHolder.setValue leaves this flag untouched.
     */
    public boolean changed;
}
