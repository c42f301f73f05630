/*
 * Binds an int to a target and delivers it when d is called. Kinds 0 and 1 go through
 * PlayerControlsKt's audio and subtitle helpers, and kind 2 calls the H3.k_2 target with the boxed
 * int. Kind 3, fixed by the second constructor, sets the int on a K.d0_2.
 */
package com.drareza.ui.screens.player;

public final class PlayerControlsCallback implements H3.a_2 {
    public final Object target;
    public final int value;
    // Selects which call this instance forwards to.
    public final int kind;

    public PlayerControlsCallback(int value, int kind, H3.k_2 callback) {
        this.kind = kind;
        this.target = callback;
        this.value = value;
    }

    public PlayerControlsCallback(int value, K.d0_2 state) {
        this.kind = 3;
        this.value = value;
        this.target = state;
    }

    @Override
    public final Object d() {
        switch (this.kind) {
            case 0:
                return PlayerControlsKt.invokeAudioSelected((H3.k_2) this.target, this.value);
            case 1:
                return PlayerControlsKt.invokeSubtitleSelected((H3.k_2) this.target, this.value);
            case 2:
                ((H3.k_2) this.target).invoke(Integer.valueOf(this.value));
                return s3.r_2.a;
            // Reached for kind 3 and for any kind above 2, so those kinds require target to be a
            // K.d0_2.
            default:
                ((K.d0_2) this.target).setValue(Integer.valueOf(this.value));
                return s3.r_2.a;
        }
    }
}
