/*
 * Holds one immutable value combining stream identity, a snapshot, the play URL and display flags;
 * data-class copy() can change single fields, and only the last six have defaults.
 */
package com.drareza.ui.screens.player

import com.drareza.player.HlsDebugSnapshot

data class HlsDebugOverlayState(
    val title: String,
    val streamId: String,
    val streamType: String,
    val profileName: String,
    val snapshot: HlsDebugSnapshot,
    val playUrl: String?,
    val fullMode: Boolean,
    val urlExpanded: Boolean,
    val coldStartVisible: Boolean = false,
    val recovering: Boolean = false,
    val retuneRequired: Boolean = false,
    val isBuffering: Boolean = false,
    val relaunchAttempt: Int = 0,
    val lastErrorName: String? = null,
)
