/*
 * Lays out a now-and-next panel: the channel name, a Now label with its programme row, then a Next
 * label with its row. NowNextContent passes each start time, title and fallback to ProgramTimeRow.
 * That row renders either one dimmed fallback line or a column with an optional time above the
 * title.
 */
@file:JvmName("NowNextSection")

package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * NOW_COLOR tints the Now label. NEXT_COLOR tints the Next label, every time line and the whole
 * Next row.
 */
val NOW_COLOR = Color(0xFF4CAF50)
val NEXT_COLOR = Color(0xFFB0B0B0)

@Composable
fun NowNextContent(
    channelName: String,
    nowTitle: String,
    nextTitle: String,
    nowStart: Long?,
    nextStart: Long?,
    modifier: Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            channelName,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 32.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Adds to the column's 10 dp spacing.
        Spacer(Modifier.height(4.dp))
        Text(
            "Now",
            color = NOW_COLOR,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
        )
        // With no time and a blank title, this row shows Live now.
        ProgramTimeRow(nowStart, nowTitle, "Live now")
        Spacer(Modifier.height(6.dp))
        Text(
            "Next",
            color = NEXT_COLOR,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
        )
        // The Next row falls back to an em dash and draws its title in NEXT_COLOR.
        ProgramTimeRow(nextStart, nextTitle, "\u2014", NEXT_COLOR)
    }
}

@Composable
fun ProgramTimeRow(
    utc: Long?,
    title: String?,
    fallback: String,
    textColor: Color = Color.White,
) {
    val timeText = formatTime(utc)
    // Trims the title and treats an empty result as missing, so "  " behaves like null.
    val titleText = title?.trim()?.takeIf { it.isNotEmpty() }

    // Only when both time and title are missing, the fallback shows at 70% of textColor's alpha.
    // For example, utc null with title " " gives this branch.
    if (timeText == null && titleText == null) {
        Text(
            fallback,
            color = textColor.copy(alpha = 0.7f),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        return
    }

    Column(
        modifier = Modifier.padding(end = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (timeText != null) {
            Text(
                timeText,
                color = NEXT_COLOR,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Reached when at least one part exists, so a time with no title still shows the fallback
        // beneath it.
        Text(
            titleText ?: fallback,
            color = textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 26.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
