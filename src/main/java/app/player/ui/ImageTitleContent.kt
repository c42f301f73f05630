/*
 * Draws a padded, vertically centred row holding an optional tinted icon and then an optional
 * label, 6 dp apart. The label turns bold while selected holds true. Because selected.value is
 * read during composition, the row recomposes when that state changes.
 */
package app.player.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

@Composable
fun ImageTitleContent(
    ImageVector: ImageVector?,
    title: String?,
    image: String?,
    size: Float,
    tintColor: Color,
    selected: MutableState<Boolean>
) {Row(
    Modifier.padding(
        horizontal = 16.dp,
        vertical = 8.dp
    ),
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically
){
    // The image string becomes the icon's description only when there is no title, so a visible
    // label is not repeated as the description.
    if (ImageVector != null) {
        Icon(
            imageVector = ImageVector,
            contentDescription = if (image != null && title == null) image else null,
            modifier = Modifier.size(
                size.dp
            ),
            tint = tintColor
        )
    }
    // Either part may be absent; with both null the row only keeps its padding.
    if (title != null) {
        Text(
            text = title,
            color = ChipLabelColor,
            fontSize = 13.sp,
            fontWeight = (if (selected.value) FontWeight.Bold else FontWeight.Normal)
        )
    }
}}
