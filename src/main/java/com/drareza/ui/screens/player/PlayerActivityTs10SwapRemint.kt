package com.drareza.ui.screens.player

/**
 * Clears the `_uf1Switching` flag and the live recovery spinner; posted to the main thread.
 */
private fun PlayerActivity.resetUf1Switching() {
    _uf1Switching.value = false
    clearLiveRecoverySpinner()
}

/**
 * TS-10 swap completion → **same-mint reconnect** via [remintHardRecreateAfterSwap].
 *
 * Optionally waits for the swap to complete (or time out) before reconnecting. The scheduled
 * flag and the switching spinner are always reset when this returns or fails.
 */
internal suspend fun PlayerActivity.scheduleTs10SwapRemintBody(delayMs: Long, force: Boolean, awaitSwapComplete: Boolean, reason: String) {
    try {
        try {
            if (delayMs > 0) {
                kotlinx.coroutines.delay(delayMs)
            }
            // A forced run goes ahead even after recovery was consumed; otherwise only the first
            // run per consumption reconnects.
            if (isFinishing || (!force && ts10DecoderRecoveryConsumed)) {
                return
            }
            if (awaitSwapComplete && !force) {
                // Baseline = MAX(known, current) fanout generation.
                val known = playQoEReporter.fetchGeneration(streamUrl.orEmpty())
                // The baseline only moves forward; a null fetch keeps the current
                // lastFanoutGeneration.
                if (known != null && known > lastFanoutGeneration) {
                    lastFanoutGeneration = known
                }
                ts10AwaitBaselineGeneration = lastFanoutGeneration
                android.util.Log.i("PlayerActivity", "ts10 await swap-complete baselineGen=$ts10AwaitBaselineGeneration timeoutMs=$ts10SwapAwaitTimeoutMs reason=$reason")
                val swapped = awaitTs10SwapComplete(ts10AwaitBaselineGeneration, ts10AwaitUf1Epoch, ts10SwapAwaitTimeoutMs)
                if (!swapped) {
                    // Timed out: reconnect anyway.
                    android.util.Log.w("PlayerActivity", "ts10 swap await TIMEOUT — same-mint reconnect (soft-stall recovery) reason=$reason baselineGen=$ts10AwaitBaselineGeneration")
                }
                else {
                    android.util.Log.i("PlayerActivity", "ts10 swap-complete observed gen=$lastFanoutGeneration uf1=$lastUf1Epoch → same-mint reconnect reason=$reason")
                }
            }
            // Reached whether the swap was observed or the wait timed out.
            val remintOk = remintHardRecreateAfterSwap(reason)
            // Marked consumed even when no player came up, so later unforced calls return at the
            // guard above.
            ts10DecoderRecoveryConsumed = true
            if (remintOk) {
                // Same-mint reconnect put a fresh player up; refresh its fanout generation.
                refreshFanoutGeneration(streamUrl.orEmpty())
            }
            else {
                android.util.Log.w("PlayerActivity", "ts10 same-mint reconnect produced no player reason=$reason")
            }
            // Keeps ts10DecoderRecoveryScheduled set for 800 ms more, because the finally clears
            // it only after this.
            kotlinx.coroutines.delay(800L)
        }
        catch (e: Exception) {
            android.util.Log.w("PlayerActivity", "ts10 same-mint reconnect failed: ${e.message}")
        }
    } finally {
        // Runs on every exit, including the early returns and exceptions, so scheduling is never
        // left stuck.
        ts10DecoderRecoveryScheduled = false
        runOnUiThread(Runnable { resetUf1Switching() })
    }
}
