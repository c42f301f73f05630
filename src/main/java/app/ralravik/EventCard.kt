/*
 * Draws one sport event as a fixed-height card in either a full or a compact layout, and derives
 * every colour, size and visible row from the compact, highlighted and live flags. The full layout
 * adds a kickoff row with at most one badge and can show the trimmed event id. The compact layout
 * drops both and gives the title two lines instead of one. A single secondary alpha drives both
 * the broadcaster line and the id label, so changing it shifts both.
 */
package app.ralravik

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ralravik.SportEventItem

@Composable
fun EventCard(
    event: SportEventItem,
    compact: Boolean,
    highlighted: Boolean,
    live: Boolean
) {
    val textPrimary = Color.White
    // Compact wins over live, and live wins over highlighted. A compact live card still gets 0.65,
    // while a full live card gets 0.85 and a full highlighted card gets 0.5.
    val secondaryAlpha = when {
        compact -> 0.65f
        live -> 0.85f
        highlighted -> 0.5f
        else -> 0.65f
    }
    val textSecondary = textPrimary.copy(alpha = secondaryAlpha)
    // Compact cards prefer the second sport line and fall back to the broadcaster.
    val broadcasterText = if (compact) {
        // Blank strings count as absent, so when both fields are blank the result is null and the
        // bottom row can be skipped.
        event.sportLine2?.takeIf { it.isNotBlank() } ?: event.broadcaster.takeIf { it.isNotBlank() }
    } else {
        event.broadcaster.takeIf { it.isNotBlank() }
    }
    // Trimming makes a whitespace-only id count as blank and keeps padding out of the label;
    // compact cards never show the id.
    val rawEventId = event.apiId.trim()
    val showId = rawEventId.isNotBlank() && !compact
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (compact) 88.dp else 110.dp)
            .padding(horizontal = 14.dp, vertical = if (compact) 10.dp else 12.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // Only the full layout has a kickoff row, so compact cards never show a live or highlight
        // badge.
        if (!compact) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = event.kickoffLabel,
                    color = if (live) {
                        textPrimary
                    } else if (highlighted) {
                        Color(0xFFCF8A8A)
                    } else {
                        KickoffLabelColor
                    },
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )
                // Live takes precedence, so a card that is both live and highlighted gets only the
                // live badge; a card that is neither gets no badge.
                when {
                    live -> {
                        Surface(shape = RoundedCornerShape(4.dp), color = LiveBadgeColor) {
                            LiveBadgeLabel()
                        }
                    }
                    highlighted -> {
                        Surface(shape = RoundedCornerShape(4.dp), color = HighlightBadgeColor) {
                            HighlightBadgeLabel()
                        }
                    }
                }
            }
        }
        // Highlighted titles are dimmed to 0.82 alpha, while live and plain titles stay fully
        // white.
        Text(
            text = event.title,
            color = if (highlighted) textPrimary.copy(alpha = 0.82f) else textPrimary,
            fontSize = if (compact) 14.sp else 13.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = if (compact) 18.sp else 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (compact) 2 else 1
        )
        // The bottom row appears when there is broadcaster text or an id to show. With only an id,
        // the empty text takes no width, and SpaceBetween pushes the id to the right edge.
        if (broadcasterText != null || showId) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // fill = false lets the broadcaster text shrink to its content, so it ellipsizes
                // only when it and the id together do not fit.
                Text(
                    text = broadcasterText ?: "",
                    color = textSecondary,
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f, fill = false)
                )
                if (showId) {
                    // The id alpha scales the secondary alpha, and only full-layout alphas apply
                    // here, e.g. 0.9 × 0.85 = 0.765 on a live card and 0.9 × 0.5 = 0.45 on a
                    // highlighted one.
                    Text(
                        text = "event id: $rawEventId",
                        color = textPrimary.copy(alpha = 0.9f * secondaryAlpha),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }
    }
}
