/*
 * Declares the single call Hilt_PlayerActivity.inject makes to fill PlayerActivity's fields.
 */
package com.drareza.ui.screens.player;

public interface PlayerActivity_GeneratedInjector {
    void injectPlayerActivity(PlayerActivity playerActivity);
}
