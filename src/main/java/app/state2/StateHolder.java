package app.state2;

/**
 * Holds a value and mirrors every write into its {@link Slot}, marking the slot as set.
 */
public final class StateHolder {

    public Object value;
    public final Slot state = new Slot();

    /**
     * Writes the field before the slot. A null value still sets hasValue to true.
     */
    public final void setValue(Object newValue) {
        value = newValue;
        state.value = newValue;
        state.hasValue = true;
    }
}
