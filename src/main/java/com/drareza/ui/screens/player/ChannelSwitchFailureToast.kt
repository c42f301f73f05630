/*
 * Shows a short toast on the player activity reporting a failed channel switch.
 */
package com.drareza.ui.screens.player

internal fun PlayerActivity.showChannelSwitchFailedToast() {
    android.widget.Toast.makeText(this, "Could not switch channel", android.widget.Toast.LENGTH_SHORT).show()
}
