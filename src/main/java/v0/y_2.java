/*
 * A base class for t0.E implementations. It stores the message in a, and each of b, d, i and j
 * throws IllegalStateException carrying that message, ignoring scope, measurables and size.
 */
package v0;

import java.util.List;

/**
 * Measure policy that rejects every intrinsic measurement with the given message.
 */
public abstract class y_2 implements t0.E {
    public final String a;

    public y_2(String message) {
        this.a = message;
    }

    @Override
    public final int b(t0.l_2 scope, List measurables, int size) {
        // All four overrides are final, so a subclass cannot make any of them return a size
        // instead of failing.
        throw new IllegalStateException(a.toString());
    }

    @Override
    public final int d(t0.l_2 scope, List measurables, int size) {
        throw new IllegalStateException(a.toString());
    }

    @Override
    public final int i(t0.l_2 scope, List measurables, int size) {
        throw new IllegalStateException(a.toString());
    }

    @Override
    public final int j(t0.l_2 scope, List measurables, int size) {
        throw new IllegalStateException(a.toString());
    }
}
