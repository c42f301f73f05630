/*
 * Renders a channel tile as Compose UI: a vertical-gradient card with an accent bar on its start
 * edge, the channel name as one scrolling line, and two detail lines for the current and the next
 * programme. renderChannelCard lays out the card and calls renderDetailLine twice. Each call turns
 * an epoch-seconds time into a short clock label through formatTime and places it before the
 * programme text. Everything shown comes from parameters and the shared subtitleColor.
 */
@file:JvmName("ChannelUi")

package app.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar

/**
 * Accent colour shared by the channel name, the start-edge bar and the current line's time label,
 * so all three change together.
 */
val subtitleColor: Color = Color(0xFF4CAF50)

/**
 * Shows one programme line as an optional time and separator followed by the label text. Blank
 * label text counts as absent, so a line with a time but blank text shows the time, the separator
 * and an empty scrolling cell.
 */
@Composable
fun renderDetailLine(
    rawTimeSeconds: Long?,
    fallbackTimeText: String?,
    labelColor: Color,
    dividerColor: Color,
    modifier: Modifier = Modifier
) {
    val formattedTime = formatTime(rawTimeSeconds)
    val fallbackText = fallbackTimeText
        ?.trim()
        ?.takeIf { it.isNotEmpty() }

    // Nothing to show: keep the line's height with an empty spacer.
    if (formattedTime == null && fallbackText == null) {
        Spacer(modifier.height(16.dp))
        return
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (formattedTime != null) {
            Text(
                text = formattedTime,
                color = dividerColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1
            )
            Text(
                text = " · ",
                color = dividerColor.copy(alpha = 0.55f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
        // weight(1f) gives the label the row width left after the time, and basicMarquee scrolls
        // it instead of wrapping, so long titles stay on one line; Clip overflow keeps an ellipsis
        // out of the scrolling text.
        Text(
            text = fallbackText ?: "",
            modifier = Modifier.weight(1f).basicMarquee(),
            color = labelColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1
        )
    }
}

@Composable
fun renderChannelCard(
    channelName: String,
    programme: String?,
    nextShow: String?,
    startTime: Long?,
    nextTime: Long?,
    modifier: Modifier = Modifier
) {
    val configBuilder = Brush.verticalGradient(
        listOf(
            Color(0xFF132018),
            Color(0xFF0A0E0C)
        )
    )

    val cardModifier = modifier
        .fillMaxSize()
        .background(configBuilder)

    Box(
        modifier = cardModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Thin accent bar along the card's start edge.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(3.dp)
                .fillMaxHeight()
                .background(
                    Brush.verticalGradient(
                        listOf(subtitleColor, subtitleColor.copy(alpha = 0.25f))
                    )
                )
        )
        // Arrangement.Bottom pushes the name and both detail lines to the card's lower edge,
        // leaving the space above them empty.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 10.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            val trimmed = channelName.trim()
            // A blank or whitespace-only name shows a single ellipsis so the name row is never
            // visually empty.
            Text(
                text = if (trimmed.isBlank()) "…" else trimmed,
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(),
                color = subtitleColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Current line: start time and programme title, nearly opaque; the next line's
                // colours are dimmer, so the upcoming show reads as secondary.
                renderDetailLine(
                    rawTimeSeconds = startTime,
                    fallbackTimeText = programme,
                    labelColor = Color.White.copy(alpha = 0.95f),
                    dividerColor = subtitleColor.copy(alpha = 0.95f)
                )
                renderDetailLine(
                    rawTimeSeconds = nextTime,
                    fallbackTimeText = nextShow,
                    labelColor = Color.White.copy(alpha = 0.72f),
                    dividerColor = Color.White.copy(alpha = 0.45f)
                )
            }
        }
    }
}

// Formats epoch seconds as a 12-hour time such as "9am" or "9:05pm"; null for missing or non-positive input.
fun formatTime(rawSeconds: Long?): String? {
    if (rawSeconds == null || rawSeconds <= 0L) return null
    val millis = rawSeconds * 1000L
    // Uses the device's default time zone, so the same epoch value gives different labels in
    // different zones.
    val calendar = Calendar.getInstance().apply { timeInMillis = millis }
    // Calendar field 11 is HOUR_OF_DAY (0–23) and field 12 is MINUTE.
    val hour24 = calendar.get(11)
    val minute = calendar.get(12)
    // Maps 0–23 onto 1–12: hour24 0 gives (11 % 12) + 1 = 12, so midnight reads "12am"; 12 gives
    // 12 ("12pm"); 13 gives (24 % 12) + 1 = 1.
    val hour12 = ((hour24 + 11) % 12) + 1
    val amPm = if (hour24 < 12) "am" else "pm"
    // Minutes are zero-padded and left out on the hour: 14:07 gives "2:07pm", 14:00 gives "2pm".
    return if (minute == 0) "$hour12$amPm" else "$hour12" + ":" + "$minute".padStart(2, '0') + amPm
}
