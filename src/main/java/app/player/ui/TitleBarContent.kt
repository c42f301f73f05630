/*
 * Lays out a padded horizontal row for a title bar entry in one of two forms. With showTitle and
 * an icon, only the icon is drawn, sized by the padding parameter, and its accessibility
 * description comes from titleText or placeholder. Otherwise a fixed 15 dp icon, when given, is
 * followed by the placeholder as a single unwrapped, clipped line that is bold when centered.
 */
package app.player.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Title bar item: either the icon alone, or an optional small icon followed by a one-line label
@Composable
fun TitleBarContent(
    showTitle: Boolean,
    title: ImageVector?,
    placeholder: String,
    titleText: String?,
    padding: Dp,
    centered: Boolean
) {
    Row(
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showTitle && title != null) {
            // Fallback order: with titleText null, a placeholder of "   " gives "Home" and a
            // placeholder of "Search" gives "Search".
            val displayText = titleText ?: if (placeholder.isBlank()) "Home" else placeholder
            Icon(
                imageVector = title,
                contentDescription = displayText,
                modifier = Modifier.size(padding),
                tint = Color.White
            )
        } else {
            // Without an icon the row holds only the text; with neither, it is empty apart from
            // its padding.
            if (title != null) {
                Icon(
                    imageVector = title,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color.White
                )
            }
            // This uses isNotEmpty rather than isBlank, so a whitespace-only placeholder still
            // produces a Text here, while the icon branch above treats it as absent.
            if (placeholder.isNotEmpty()) {
                Text(
                    text = placeholder,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = if (centered) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
    }
}
