/*
 * Builds one summary row: an icon, a bold label, a "visible / total" count and a trailing
 * indicator. With 3 of 10 visible, the count reads "3 / 10". enabled is only read, to dim the icon
 * and the count, and is never written here. The trailing element is a small lock icon when
 * useCategoryIcon is true. Otherwise it is a read-only switch showing locked.
 */
package app.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Summary row: leading icon, label, "visible / total" count and either a lock
 * indicator or a read-only switch.
 */
fun summaryCardContent(
    label: String,
    visibleCount: Int,
    totalCount: Int,
    useCategoryIcon: Boolean,
    locked: Boolean,
    enabled: MutableState<Boolean>
): @Composable () -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Filled.Tv,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (enabled.value) Color.White else DisabledIconColor
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) makes the label take the remaining width, which pushes the count and the
        // trailing control to the end of the row.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // When enabled is false, the count dims to SecondaryTextColor while the label stays white.
        Text(
            "$visibleCount / $totalCount",
            modifier = Modifier.padding(end = 12.dp),
            color = if (!enabled.value) SecondaryTextColor else Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        if (useCategoryIcon) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = SecondaryTextColor.copy(alpha = 0.5f)
            )
        } else {
            // With enabled set to false and no change handler, the switch is display-only; it is
            // scaled to 75%.
            Switch(
                checked = locked,
                onCheckedChange = null,
                modifier = Modifier.scale(0.75f),
                enabled = false,
                colors = settingsSwitchColors()
            )
        }
    }
}
