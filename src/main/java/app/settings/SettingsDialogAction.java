/*
 * Builds a StateActionLambda bound to the pin state and hands it to the H3.k_2 callback. Kind 0
 * builds lambda kind 8, and any other kind builds lambda kind 7.
 */
package app.settings;

import app.browse.StateActionLambda;

/** Passes a state action bound to the PIN state to the callback; {@code kind} selects which one. */
public final class SettingsDialogAction implements H3.a_2 {

    public final int kind;
    public final H3.k_2 callback;
    public final K.d0_2 pinState;

    public SettingsDialogAction(H3.k_2 callback, K.d0_2 pinState, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.pinState = pinState;
    }

    @Override
    public final Object d() {
        // A new StateActionLambda is created on every call, so the callback receives a fresh
        // object each time rather than a shared one.
        switch (kind) {
            case 0 -> {
                StateActionLambda action = new StateActionLambda(8, pinState);
                callback.invoke(action);
                return s3.r_2.a;
            }

            default -> {
                StateActionLambda action = new StateActionLambda(7, pinState);
                callback.invoke(action);
                return s3.r_2.a;
            }
        }
    }
}
