/*
 * Marks the content fault as reported, abandons loading and exits to home, unless the activity is
 * already finishing.
 */
package com.drareza.ui.screens.player

import android.util.Log

internal suspend fun PlayerActivity.vodBrokenNoticeHold() {
        if (isFinishing) return
        contentFaultReported = true
        abandonPlaybackLoading()
        Log.i("PlayerActivity", "VOD_BROKEN notice hold done → exit")
        exitPlayer("home")
}
