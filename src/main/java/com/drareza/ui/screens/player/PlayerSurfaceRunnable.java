/*
 * Runs one of three bodies with the captured activity and a single payload kept in holder, whose
 * type depends on kind: a SurfaceHolder for kinds 0 and 1, and an Exception for kind 2.
 */
package com.drareza.ui.screens.player;

import android.view.SurfaceHolder;

/**
 * Runnable carrying the activity and one payload (a surface holder or an
 * exception); {@code kind} selects the body to run.
 */
public final class PlayerSurfaceRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final Object holder;

    /**
     * Intended for kinds 0 and 1; any other kind reaches the default branch, whose cast of a
     * non-null SurfaceHolder to Exception throws ClassCastException.
     */
    public PlayerSurfaceRunnable(PlayerActivity activity, SurfaceHolder splash,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.holder = splash;
    }

    /**
     * Fixes kind at 2, so run() passes the stored exception, then the activity, to
     * handleStreamResolveError.
     */
    public PlayerSurfaceRunnable(Exception cause,
            PlayerActivity activity) {
        this.kind = 2;
        this.holder = cause;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlayerActivity$adoptHandoffPlayer$2
                        .startPlaybackIfSurfaceReady(activity,
                        (SurfaceHolder) holder);
                return;
            case 1:
                PlayerActivity$surfaceCreated$3
                        .startPlaybackIfSurfaceValid(activity,
                                (SurfaceHolder) holder);
                return;
            default:
                PlayerActivity$surfaceCreated$3
                        .handleStreamResolveError((Exception) holder, activity);
                return;
        }
    }
}
