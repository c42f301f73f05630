/*
 * Wraps a fixed boolean and returns it boxed through Boolean.valueOf on each getValue call.
 */
package app.text2;

import K.Z0_2;

public final class BooleanValue implements Z0_2 {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return Boolean.valueOf(this.value);
    }
}
