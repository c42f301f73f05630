/*
 * Lays out one header row: an icon, a one-line title and an optional subtitle on the left, and a
 * caller-supplied trailing slot on the right. expandedState is read during composition, so
 * changing it recomposes the row. When it is true, the icon and text switch to white. Otherwise,
 * enabled decides whether the icon and title draw at full or 0.4 alpha. The trailing slot is
 * dimmed by enabled alone, whatever expandedState holds.
 */
package app.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import app.dispatch.ThemeColors

class TrackHeader(
    private val enabled: Boolean,
    private val icon: androidx.compose.ui.graphics.vector.ImageVector,
    private val expandedState: androidx.compose.runtime.MutableState<Boolean>,
    private val title: String,
    private val subtitle: String?,
    private val trailingContent: @Composable () -> Unit
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this inner row all the width the spacer and trailing box leave,
            // which keeps the trailing content pinned at the end.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Read once and reused for the icon, title and subtitle colours, so all three
                // switch together.
                val isExpanded = expandedState.value
                // Highlighted rows stay fully opaque; otherwise disabled rows are dimmed
                val iconColor = if (isExpanded) Color.White else UnfocusedIconColor.copy(alpha = if (enabled) 1f else 0.4f)
                // A null content description marks the icon as decorative; the title carries the
                // meaning.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = iconColor
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    // Example: with enabled false and expandedState false, the title uses
                    // ThemeColors.primary at alpha 0.4. Long titles are cut to one line with an
                    // ellipsis.
                    Text(
                        text = title,
                        color = if (isExpanded) Color.White else ThemeColors.primary.copy(alpha = if (enabled) 1f else 0.4f),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // The 2dp gap is added only when a subtitle exists, so a title-only row has no
                    // extra space.
                    if (subtitle != null) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = subtitle,
                            color = if (isExpanded) Color.White.copy(alpha = 0.85f) else ThemeColors.muted,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // When disabled, alpha(0.4f) dims the whole trailing slot, including anything it
            // draws.
            Box(
                modifier = if (enabled) Modifier else Modifier.alpha(0.4f),
                contentAlignment = Alignment.CenterEnd
            ) {
                trailingContent()
            }
        }
    }
}
