/*
 * Supplies an Integer only when the flag is set and the stored value is non-negative.
 */
package app.navigation2;

import functions.ActionCallback;

/**
 * Returns the value when enabled and non-negative, otherwise null.
 */
public final class ValueIfEnabled implements ActionCallback {
    public final boolean enabled;
    public final int value;

    public ValueIfEnabled(boolean enabled, int value) {
        this.enabled = enabled;
        this.value = value;
    }

    @Override
    public final Object run() {
        // For example, enabled with 0 gives 0, while enabled with -1 gives null.
        return (enabled && value >= 0) ? Integer.valueOf(value) : null;
    }
}
