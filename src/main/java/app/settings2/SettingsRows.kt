package app.settings2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spacing of the settings list. */
object Spacing {
    val XxLarge: Dp = 48.dp
}

// The row shape of a table card: the first row rounds the top corners, the last the bottom ones.
private fun rowShape(isFirst: Boolean, isLast: Boolean) = RoundedCornerShape(
    topStart = if (isFirst) 12.dp else 0.dp,
    topEnd = if (isFirst) 12.dp else 0.dp,
    bottomStart = if (isLast) 12.dp else 0.dp,
    bottomEnd = if (isLast) 12.dp else 0.dp,
)

/**
 * One row of a settings table card: icon, title with an optional [description], the [value] on
 * the right and a chevron when [showChevron]. With [onClick] the row is focusable and runs it on
 * OK; a disabled row ignores it.
 */
@Composable
fun SettingsRow(
    icon: ImageVector,
    title: String,
    value: String,
    description: String? = null,
    enabled: Boolean = true,
    showChevron: Boolean = false,
    onClick: (() -> Unit)? = null,
    isFirst: Boolean = false,
    isLast: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    var focused by remember { mutableStateOf(false) }
    val clickModifier = if (onClick != null) {
        Modifier
            .onFocusChanged { focused = it.isFocused }
            .clickable(enabled = enabled, onClick = onClick)
            .focusable(enabled)
    } else {
        Modifier
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(rowShape(isFirst, isLast))
            .background(if (focused) Color(0xFF2A3A4F) else Color(0xFF161B22))
            .then(clickModifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = Color(0xFF9FB2C3), modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = if (enabled) Color.White else Color.White.copy(alpha = 0.5f), fontSize = 16.sp, fontWeight = FontWeight.Medium)
            if (!description.isNullOrBlank()) {
                Text(description, color = Color(0xFF9FB2C3), fontSize = 12.sp)
            }
        }
        if (trailing != null) {
            trailing()
        } else {
            Text(value, color = Color.White.copy(alpha = 0.85f), fontSize = 15.sp)
        }
        if (showChevron) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = Color(0xFF9FB2C3))
        }
    }
}

/** A row that runs an action ([value] names it, e.g. "Clear"). */
@Composable
fun SettingsActionRow(
    icon: ImageVector,
    title: String,
    value: String,
    description: String? = null,
    onClick: () -> Unit,
    isFirst: Boolean = false,
    isLast: Boolean = false,
) {
    SettingsRow(
        icon = icon,
        title = title,
        value = value,
        description = description,
        showChevron = true,
        onClick = onClick,
        isFirst = isFirst,
        isLast = isLast,
    )
}

/** A row with a switch showing [checked]; the whole row toggles through [onClick]. */
@Composable
fun SettingsSwitchRow(
    icon: ImageVector,
    title: String,
    description: String? = null,
    checked: Boolean,
    isFirst: Boolean = false,
    isLast: Boolean = false,
    onClick: () -> Unit,
) {
    SettingsRow(
        icon = icon,
        title = title,
        value = "",
        description = description,
        onClick = onClick,
        isFirst = isFirst,
        isLast = isLast,
        trailing = { Switch(checked = checked, onCheckedChange = null) },
    )
}
