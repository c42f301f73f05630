package app.home;

import com.drareza.data.api.DrawHelpers;

public final class ContinueWatchingEventMapper implements kotlin.jvm.functions.Function1 {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ContinueWatchingEventMapper INSTANCE = new ContinueWatchingEventMapper();

    // Tells whether the key of the given key event equals the expected key.
    @Override
    public final Object invoke(Object keyEvent) {
        // The argument must be an n0.b_2, or the cast throws.
        return n0.a_2.a(DrawHelpers.keyEventToId(((n0.b_2) keyEvent).a, "event"), n0.a_2.b);
    }
}
