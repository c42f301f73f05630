package com.drareza.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * VOD debug overlay: a compact text block on a translucent background.
 *
 * Layout:
 *   header:    "VOD DEBUG · FULL" / "VOD DEBUG · MIN"
 *   line 1: identity   "<title truncate(36)> · id <tmdbId|?> · src <playSourceKey|?>"
 *   line 2: POS        "POS   02:34:27 / 05:42:39  (9267s / 20559s)"
 *   line 3: RATE       (FULL) "RATE  playing · 1.0x · dropped 47"
 *   line 4: RAM bar    "RAM    8.2s  [██████░░░░]  floor 15 / ceil 45"
 *   line 5: REBUF      "REBUF  count 0  ·  stall 0 ms"
 *   lines 6+: full-mode only (only when present):
 *     "LAST ERROR  1002 ERROR_CODE_BEHIND_LIVE_WINDOW @ 13765892ms"
 *     "RECOVERY  3/8"
 *     "URL  (collapsed · long-OK=expand)"  → or  full URL expanded
 *   MIN mode ends with a key hint line.
 */
@Composable
internal fun VodDebugOverlay(
    state: VodDebugOverlayState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(
                color = Color.Black.copy(alpha = 0.78f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // Header
        Text(
            text = if (state.fullMode) "VOD DEBUG · FULL" else "VOD DEBUG · MIN",
            color = Color(0xFFFFD54F),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
        )

        // Line 1: identity
        overlayLine(buildIdentityLine(state), Color(0xFFE0E0E0))

        // Line 2: POS
        overlayLine(
            "POS   ${state.posClock} / ${state.durClock}  (${state.posSec}s / ${state.durSec}s)",
            Color.White,
        )

        // Line 3: RATE (FULL-mode only)
        if (state.fullMode) {
            val playState = if (state.isPlaying) "playing" else "paused"
            overlayLine(
                "RATE  $playState · ${"%.1f".format(state.playbackSpeed)}x · dropped ${state.droppedFrames}",
                Color.White,
            )
        }

        // Line 4: RAM
        val ramCeil = state.ramCeilSec.toFloat().coerceAtLeast(1f)
        // ramCeil is floored at 1 so a zero or negative ceiling cannot divide by zero. The ratio
        // may still fall outside 0..1, which progressBar clamps. For example, 8.2s ahead with ceil
        // 45 gives 0.18, so one cell is filled.
        val bar = progressBar(state.ramAheadSec / ramCeil)
        overlayLine(
            "RAM    ${"%.1f".format(state.ramAheadSec)}s  $bar  floor ${state.ramFloorSec} / ceil ${state.ramCeilSec}",
            color = ramColor(state.ramAheadSec, state.ramFloorSec),
        )

        // Line 5: REBUF
        overlayLine(
            "REBUF  count ${state.rebufferCount}  ·  stall ${state.rebufferStallMs} ms",
            color = rebufferColor(state.rebufferCount, state.rebufferStallMs),
        )

        if (state.fullMode) {
            renderFullBlocks(state)
        }

        if (!state.fullMode) {
            // Key hint in MIN mode.
            overlayLine(
                "MENU=full · long-OK=full",
                Color(0xFF9E9E9E),
                fontSize = 9.sp,
            )
        }
    }
}

// Line 6+: FULL extras
@Composable
private fun renderFullBlocks(state: VodDebugOverlayState) {
    // The line appears when either the code or the name is set. The missing one prints "?" and a
    // missing position prints 0ms.
    if (state.lastErrorCode != null || state.lastErrorName != null) {
        overlayLine(
            "LAST ERROR  ${state.lastErrorCode ?: "?"} ${state.lastErrorName ?: "?"} @ ${state.lastErrorPosMs ?: 0L}ms",
            Color(0xFFEF5350),
        )
    }

    // This line is hidden until at least one recovery attempt is recorded.
    if (state.recoveryAttempt > 0) {
        overlayLine(
            "RECOVERY  ${state.recoveryAttempt}/${state.recoveryMax}",
            Color.White,
        )
    }

    // A null or blank URL hides the URL line entirely, including the collapsed hint.
    state.playUrl?.let { url ->
        if (url.isNotBlank()) {
            if (state.urlExpanded) {
                // The expanded URL may wrap to 6 lines instead of the default 3.
                overlayLine("URL  $url", Color(0xFFB3E5FC), fontSize = 9.sp, maxLines = 6)
            } else {
                overlayLine(
                    "URL  (collapsed · long-OK=expand)",
                    Color(0xFF9E9E9E),
                    fontSize = 9.sp,
                )
            }
        }
    }
}

private fun buildIdentityLine(state: VodDebugOverlayState): String {
    // Only the first 36 characters of the title are kept. A blank title shows as "?".
    val title = state.title.takeIf { it.isNotBlank() }?.take(36) ?: "?"
    val id = state.tmdbId?.takeIf { it.isNotBlank() } ?: "?"
    val src = state.playSourceKey?.takeIf { it.isNotBlank() } ?: "?"
    return "$title · id $id · src $src"
}

@Composable
private fun overlayLine(
    text: String,
    color: Color,
    fontSize: androidx.compose.ui.unit.TextUnit = 10.sp,
    maxLines: Int = 3,
) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        color = color,
        fontSize = fontSize,
        fontFamily = FontFamily.Monospace,
        maxLines = maxLines,
    )
}

private fun progressBar(ratio: Float): String {
    // toInt truncates, so 0.18 fills 1 cell and 0.99 fills 9. Only a ratio of 1 or more fills all
    // 10. The bar is always 10 cells wide.
    val filled = (ratio.coerceIn(0f, 1f) * 10).toInt().coerceIn(0, 10)
    return "[" + "█".repeat(filled) + "░".repeat(10 - filled) + "]"
}

private fun ramColor(aheadSec: Float, floorSec: Int): Color = when {
    // With floor 15, the line is green at 15s or more, amber from 7.5s up to 15s, and red below
    // 7.5s. A floor of 0 makes any non-negative buffer green.
    aheadSec >= floorSec -> Color(0xFF66BB6A)              // green at-or-above floor
    aheadSec >= floorSec * 0.5f -> Color(0xFFFFCA28)       // amber mid
    else -> Color(0xFFEF5350)                              // red under half floor
}

private fun rebufferColor(count: Int, stallMs: Long): Color = when {
    count == 0 && stallMs == 0L -> Color(0xFF66BB6A)       // perfect run
    // Amber needs both at most 2 rebuffers and under 5000 ms of stall. Zero rebuffers with a 6000
    // ms stall is red.
    count <= 2 && stallMs < 5_000L -> Color(0xFFFFCA28)    // minor
    else -> Color(0xFFEF5350)                              // ugly
}

/**
 * Formats the canonical RAM/REBUF string.
 */
fun formatVodDebugOverlayCanonical(ramSec: Float, rebufferCount: Int, stallMs: Long): String =
    "RAM ${"%.1f".format(ramSec)}s | REBUF $rebufferCount/${stallMs}ms"

/**
 * Shortens a stream id for display: "?" when blank, "cdn" for direct URLs,
 * otherwise at most the last 16 characters.
 */
fun shortStreamIdForOverlay(streamId: String): String {
    if (streamId.isBlank()) {
        return "?"
    }
    // Ids with this prefix show as "cdn" whatever their length, since this check runs before
    // truncation.
    if (streamId.startsWith("url:")) {
        return "cdn"
    }
    // The tail is kept, so a 20-character id loses its first 4 characters.
    return if (streamId.length > 16) streamId.takeLast(16) else streamId
}
