/*
 * Renders a player diagnostics overlay in one of two layouts chosen by
 * HlsDebugOverlayState.fullMode: a large status card built by WatchedRowMapper from the state and
 * its HlsDebugSnapshot, or a dense monospace readout of position, buffer, gate and support flags.
 * The card path keeps its own clock, ticking once a second, and records when the mapped status
 * kind last changed so the card can report how long the current condition has lasted. The readout
 * path converts millisecond snapshot fields to seconds, treats negative offsets as unknown or
 * special, and draws text bars with the private helpers at the end.
 */
package com.drareza.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.drareza.player.HlsDebugSnapshot
import kotlin.math.abs
import kotlinx.coroutines.delay
import app.epg.WatchedRowMapper
import status.StatusInput

/**
 * HLS diagnostics overlay. Shows a plain status card by default and a dense technical readout
 * (including the play URL) when [HlsDebugOverlayState.fullMode] is set.
 */
@Composable
fun HlsDebugOverlay(state: HlsDebugOverlayState, modifier: Modifier = Modifier) {
    if (state.fullMode) {
        HlsTechnicalOverlay(state, modifier)
    } else {
        HlsSupportOverlay(state, modifier)
    }
}

/**
 * Maps the status twice: first with zero elapsed time to get a kind key, then with the real
 * elapsed time so the card text can include the duration.
 */
@Composable
private fun HlsSupportOverlay(state: HlsDebugOverlayState, modifier: Modifier = Modifier) {
    val snap = state.snapshot
    // Status kind without the elapsed time; the elapsed anchor is only restarted when this kind changes.
    val kindKey = remember(
        snap.waitingForStartGate,
        state.coldStartVisible,
        state.recovering,
        state.retuneRequired,
        snap.isPlaying,
        snap.playWhenReady,
        state.isBuffering,
        snap.bufferAheadMs,
        state.relaunchAttempt,
        state.lastErrorName,
    ) {
        // With conditionElapsedMs fixed at 0, the result depends only on the remembered inputs.
        // Only the kind name is kept, so a buffer change that re-runs this mapping restarts
        // nothing unless the kind itself changes.
        WatchedRowMapper.map(
            StatusInput(
                title = state.title,
                waitingForStartGate = snap.waitingForStartGate,
                coldStartVisible = state.coldStartVisible,
                recovering = state.recovering,
                retuneRequired = state.retuneRequired,
                isPlaying = snap.isPlaying,
                playWhenReady = snap.playWhenReady,
                isBuffering = state.isBuffering,
                bufferAheadMs = snap.bufferAheadMs,
                relaunchAttempt = state.relaunchAttempt,
                lastErrorName = state.lastErrorName,
                conditionElapsedMs = 0,
            ),
        ).kind.name
    }
    // Holds the kind whose start time is stored in conditionSinceElapsed; it starts empty, so the
    // first kind seen is recorded as a change.
    var conditionKey by remember { mutableStateOf("") }
    var conditionSinceElapsed by remember { mutableLongStateOf(0L) }
    // elapsedRealtime is monotonic since boot, so wall-clock adjustments do not distort the
    // reported durations.
    var nowElapsed by remember { mutableLongStateOf(android.os.SystemClock.elapsedRealtime()) }
    // Refreshes nowElapsed once per second while the overlay stays composed. Each write triggers a
    // recomposition that advances the elapsed figure, and the loop ends when the effect is
    // cancelled.
    LaunchedEffect(Unit) { while (true) { nowElapsed = android.os.SystemClock.elapsedRealtime(); delay(1_000) } }
    // Runs on first composition and whenever kindKey changes; the start time is reset only when
    // the key really differs from the recorded one.
    LaunchedEffect(kindKey) {
        if (kindKey != conditionKey) {
            conditionKey = kindKey
            conditionSinceElapsed = android.os.SystemClock.elapsedRealtime()
        }
    }
    // A healthy kind reports no elapsed time. Otherwise, a kind recorded at 10_000 with nowElapsed
    // at 25_000 gives 15_000 ms. Right after a change the stored start can be newer than the last
    // tick, so the result is clamped to 0.
    val conditionElapsedMs = if (kindKey == "HEALTHY") 0L else (nowElapsed - conditionSinceElapsed).coerceAtLeast(0L)
    val card = WatchedRowMapper.map(
        StatusInput(
            title = state.title,
            waitingForStartGate = snap.waitingForStartGate,
            coldStartVisible = state.coldStartVisible,
            recovering = state.recovering,
            retuneRequired = state.retuneRequired,
            isPlaying = snap.isPlaying,
            playWhenReady = snap.playWhenReady,
            isBuffering = state.isBuffering,
            bufferAheadMs = snap.bufferAheadMs,
            relaunchAttempt = state.relaunchAttempt,
            lastErrorName = state.lastErrorName,
            conditionElapsedMs = conditionElapsedMs,
        ),
    )
    // Accent colour by the status kind's declaration order.
    val accent = when (card.kind.ordinal) {
        // The ordinal follows the declaration order of the kind enum, so reordering its entries
        // changes which accent each kind gets; ordinals above 7 reach the throwing branch.
        0 -> Color(0xFFFFF176)
        1, 4 -> Color(0xFFFFB74D)
        2, 5, 6 -> Color(0xFFEF9A9A)
        3 -> Color(0xFF81C784)
        7 -> Color(0xFFB0BEC5)
        else -> throw NoWhenBranchMatchedException()
    }
    // The width is capped at 640 dp, and the background comes before the padding so the padding
    // falls inside the rounded box.
    Column(
        modifier = modifier
            .widthIn(max = 640.dp)
            .background(Color.Black.copy(alpha = 0.82f), RoundedCornerShape(10.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
    ) {
        Text(
            text = "LIVE STATUS",
            color = Color(0xFF90CAF9),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.2.em,
        )
        Text(
            text = card.title,
            color = accent,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 30.sp,
            modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
        )
        // Blank lines from the mapper are dropped rather than shown as empty bullets.
        card.lines.filter { it.isNotBlank() }.forEach { line ->
            Text(
                text = "• $line",
                color = Color(0xFFECEFF1),
                fontSize = 18.sp,
                lineHeight = 24.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
            )
        }
        Text(
            text = "What to do",
            color = Color(0xFFFFD54F),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
        )
        Text(
            text = card.advice,
            color = Color.White,
            fontSize = 18.sp,
            lineHeight = 24.sp,
            modifier = Modifier,
        )
        // A blank title falls back to "Channel", and the name is cut to 40 characters; a
        // 55-character title shows only its first 40.
        val name = state.title.ifBlank { "Channel" }.take(40)
        Text(
            text = "$name  ·  MENU or long-OK = technical details",
            color = Color(0xFF9E9E9E),
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 12.dp, bottom = 0.dp),
        )
    }
}

/**
 * Builds the technical readout one techLine at a time. Each row is coloured by its own rule, and
 * the URL row appears only when a URL is present.
 */
@Composable
private fun HlsTechnicalOverlay(state: HlsDebugOverlayState, modifier: Modifier = Modifier) {
    val snap = state.snapshot
    // The window is clamped to at least 1 s, so a windowDurationMs of 0 prints "1s".
    val window = (snap.windowDurationMs / 1000f).coerceAtLeast(1f)
    // Negative offsets and buffers become -1 seconds, the marker that later branches test with <
    // 0.
    val liveEdgeSec = if (snap.liveOffsetMs >= 0) snap.liveOffsetMs / 1000f else -1f
    val bufferSec = if (snap.bufferAheadMs >= 0) snap.bufferAheadMs / 1000f else -1f
    val floorSec = snap.bufferForPlaybackMs / 1000f
    val targetSec = snap.targetOffsetMs / 1000f
    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.78f), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        Text("HLS DEBUG · TECHNICAL", color = Color(0xFFFFD54F), fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.em)
        val name = state.title.ifBlank { "?" }.take(36)
        techLine("$name · ${shortStreamIdForOverlay(state.streamId)} · ${state.streamType}", Color(0xFFE0E0E0))
        techLine("WIN   ${windowBar(snap)}  ${"%.0f".format(window)}s  oldest→edge", Color.White)
        // For a known offset, 12345 ms prints "play@-12.3s". Values below -1 print raw
        // milliseconds, and exactly -1 prints "play@?".
        val liveTxt = when {
            liveEdgeSec >= 0f -> "play@-${"%.1f".format(liveEdgeSec)}s"
            snap.liveOffsetMs < -1L -> "play@${snap.liveOffsetMs}ms"
            else -> "play@?"
        }
        val bufTxt = if (bufferSec >= 0f) "buf+${"%.1f".format(bufferSec)}s" else "buf?"
        val posColor = posColor(liveEdgeSec, targetSec, snap.liveOffsetMs)
        techLine("POS   $liveTxt  $bufTxt  target -${"%.0f".format(targetSec)}s", posColor)
        // Measures the buffer against bufferForPlaybackMs. For example, 3.0 s against a 6 s floor
        // gives 0.5, which is five of ten cells, and an unknown buffer gives an empty bar.
        val fill = if (bufferSec >= 0f) (bufferSec / floorSec) else 0f
        val gateBar = progressBar(fill)
        // Waiting at the start gate outranks playing. In the last branch isPlaying is already
        // false, so stateWord yields either "buffering" or "paused".
        when {
            snap.waitingForStartGate -> {
                val bufOne = if (bufferSec >= 0f) "%.1f".format(bufferSec) else "?"
                techLine("GATE  WAIT $bufOne / ${"%.0f".format(floorSec)}s  $gateBar", Color(0xFFFFCA28))
            }
            snap.isPlaying -> techLine("GATE  PLAYING  $gateBar  floor ${"%.0f".format(floorSec)}s", Color(0xFF66BB6A))
            else -> techLine("GATE  ${stateWord(snap)}  $gateBar  floor ${"%.0f".format(floorSec)}s", Color(0xFF90CAF9))
        }
        val prof = state.profileName
        techLine("PROF  $prof  ·  state ${stateName(snap.playbackState)}  ·  pwr=${snap.playWhenReady}", Color.White)
        techLine(
            "SUP   cold=${state.coldStartVisible} recovering=${state.recovering} retune=${state.retuneRequired} relaunch=${state.relaunchAttempt} err=${state.lastErrorName ?: "-"}",
            Color(0xFFB0BEC5),
            fontSize = 9.sp,
        )
        // The full URL, wrapped to at most six lines, is shown only when urlExpanded is set;
        // otherwise a collapsed hint replaces it.
        state.playUrl?.takeIf { it.isNotBlank() }?.let { url ->
            if (state.urlExpanded) techLine("URL  $url", Color(0xFFB3E5FC), fontSize = 9.sp, maxLines = 6)
            else techLine("URL  (collapsed · long-OK=expand)", Color(0xFF9E9E9E), fontSize = 9.sp)
        }
        techLine("MENU=status · long-OK=URL", Color(0xFF9E9E9E), fontSize = 9.sp)
    }
}

/**
 * Checks run in order: a special offset below -1, then an unknown offset, then the distance from
 * the target. With a target of 18 s, an edge of 20 s (2 s away) falls in the first band, 30 s (12
 * s away) in the second, and anything further in the last.
 */
private fun posColor(liveEdgeSec: Float, targetSec: Float, liveOffsetMs: Long): Color = when {
    liveOffsetMs < -1L -> Color(0xFFFFCA28)
    liveEdgeSec < 0f -> Color(0xFFEF5350)
    abs(liveEdgeSec - targetSec) <= 5f -> Color(0xFF66BB6A)
    abs(liveEdgeSec - targetSec) <= 12f -> Color(0xFFFFCA28)
    else -> Color(0xFFEF5350)
}

/**
 * Uses ten cells and truncates: fill 0.57 gives 5 filled and 5 empty cells, and any fill above 1
 * is clamped to a full bar.
 */
private fun progressBar(fill: Float): String {
    val filled = (fill.coerceIn(0f, 1f) * 10f).toInt().coerceIn(0, 10)
    return "[" + "█".repeat(filled) + "░".repeat(10 - filled) + "]"
}

/**
 * Any value outside 1 to 4 prints as the number followed by "?".
 */
private fun stateName(playbackState: Int): String = when (playbackState) {
    1 -> "IDLE"
    2 -> "BUF"
    3 -> "READY"
    4 -> "ENDED"
    else -> "$playbackState?"
}

private fun stateWord(snap: HlsDebugSnapshot): String = when {
    snap.isPlaying -> "playing"
    snap.playWhenReady -> "buffering"
    else -> "paused"
}

/**
 * The monospace font keeps the bar characters column-aligned, and text beyond maxLines is cut.
 */
@Composable
private fun techLine(text: String, color: Color, fontSize: androidx.compose.ui.unit.TextUnit = 10.sp, maxLines: Int = 3) {
    Text(text, color = color, fontSize = fontSize, fontFamily = FontFamily.Monospace, maxLines = maxLines, modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp))
}

/**
 * Draws the window on 24 columns, from the oldest point on the left to the live edge on the right,
 * where col turns a distance behind the edge into a column. For a 60 s window, a 15 s offset and a
 * 6 s buffer, the playhead lands in column 18 and the buffer end in column 20. Columns 18 to 20
 * are filled, 21 to 23 are shaded, and column 18 gets the dot.
 */
private fun windowBar(snap: HlsDebugSnapshot): String {
    val width = 24
    val winMs = snap.windowDurationMs.coerceAtLeast(1L).toFloat()
    val edge = when {
        snap.liveOffsetMs >= 0 -> snap.liveOffsetMs.toFloat()
        // An offset below -1 uses its magnitude, capped at the window, while exactly -1 places the
        // playhead mid-window.
        snap.liveOffsetMs < -1L -> abs(snap.liveOffsetMs).toFloat().coerceAtMost(winMs)
        else -> winMs * 0.5f
    }
    val buf = if (snap.bufferAheadMs >= 0) snap.bufferAheadMs.toFloat() else 0f
    // A distance of 0 ms maps to width and is clamped to the last column, and the full window maps
    // to column 0.
    fun col(posMs: Float): Int = ((winMs - posMs) / winMs * width).toInt().coerceIn(0, width - 1)
    val edgeCol = col(edge)
    val bufCol = col((edge - buf).coerceAtLeast(0f))
    val cells = CharArray(width) { '·' }
    for (c in minOf(edgeCol, bufCol)..maxOf(edgeCol, bufCol)) cells[c] = '█'
    for (c in maxOf(edgeCol, bufCol) + 1 until width) cells[c] = '░'
    cells[edgeCol] = '●'
    return "[" + String(cells) + "]"
}
