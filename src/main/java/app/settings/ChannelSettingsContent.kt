package app.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.icons.PinIcon
import app.player.ui.TrackHeader
import app.settings2.SettingsViewModel

// The channel settings screen (route "channel_settings"): the parental card and the Live TV
// category cards, in source form (ParentalControlsContent.kt holds the compiled form of the card).

/** Colours of the channel settings screen. */
object ThemeColors {
    val Background: Color = Color(0xFF0D1117)
    val Primary: Color = Color(0xFF00A8E1)
    val Surface: Color = Color(0xFF161B22)
    val CardBackground: Color = Color(0xFF161B22)
    val CardBorder: Color = Color(0xFF30363D)
}

val LockWarningColor: Color = Color(0xFFFBBF24)
val DisabledIconColor: Color = Color(0xFF6E7681)
val SecondaryTextColor: Color = Color(0xFF9FB2C3)

@Composable
fun settingsSwitchColors(): SwitchColors = SwitchDefaults.colors(checkedTrackColor = ThemeColors.Primary)

/** The divider between a card's header row and its content. */
@Composable
fun CardDivider() {
    HorizontalDivider(color = ThemeColors.CardBorder, thickness = 1.dp)
}

/** The label row of a card header: the label, a lock icon while [locked]. */
@Composable
fun renderSelectionRow(
    label: String,
    rowIndex: Int,
    colIndex: Int,
    checked: Boolean,
    locked: Boolean,
    focusedState: MutableState<Boolean>,
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = if (checked) Color.White else DisabledIconColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        if (locked) {
            Icon(Icons.Filled.Lock, contentDescription = null, tint = SecondaryTextColor, modifier = Modifier.size(16.dp))
        }
    }
}

/** The label of the full-width focus button. */
@Composable
fun FocusableButtonLabel(focusedState: MutableState<Boolean>) {
    Text(
        "Continue",
        modifier = Modifier.padding(vertical = 12.dp).fillMaxWidth(),
        color = if (focusedState.value) Color.White else SecondaryTextColor,
        fontSize = 16.sp,
    )
}

/**
 * A settings row (the first one without the divider above it): the row of [TrackHeader], a 1.5 dp
 * white border while focused, the last row's bottom corners rounded. A disabled row ignores clicks;
 * the trailing control only mirrors the state.
 */
@Composable
fun SettingsToggle(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    trailing: @Composable () -> Unit,
    isFirst: Boolean,
    isLast: Boolean,
    enabled: Boolean = true,
) {
    val focused = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        if (!isFirst) CardDivider()
        Surface(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().onFocusChanged { focused.value = it.isFocused },
            shape = RoundedCornerShape(bottomStart = if (isLast) 12.dp else 0.dp, bottomEnd = if (isLast) 12.dp else 0.dp),
            color = if (focused.value) ThemeColors.Primary.copy(alpha = 0.35f) else ThemeColors.Surface,
            border = if (focused.value) BorderStroke(1.5.dp, Color.White) else null,
        ) {
            TrackHeader(enabled, icon, focused, title, subtitle, trailing)()
        }
    }
}

/** The parental card's banner while no PIN is set: its Set PIN opens the PIN set-up. */
@Composable
fun PinMissingEffect(onSetPin: () -> Unit) {
    SettingsToggle(
        PinIcon,
        "Set an Adult PIN to use Parental Controls",
        "These options stay locked until a PIN is created.",
        onSetPin,
        { Text("Set PIN", color = ThemeColors.Primary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) },
        true,
        false,
    )
}

/**
 * A region's card: the header shows "visible / total" with a switch for the whole region
 * (disabled while [locked]); the category rows follow.
 */
@Composable
fun RegionTableCard(
    name: String,
    visibleCount: Int,
    totalCount: Int,
    allVisible: Boolean,
    locked: Boolean,
    onToggleRegion: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().background(ThemeColors.CardBackground, RoundedCornerShape(12.dp))) {
        SettingsToggle(
            Icons.Filled.Face,
            name,
            "$visibleCount / $totalCount",
            onToggleRegion,
            { Switch(checked = allVisible, onCheckedChange = null, enabled = !locked, colors = settingsSwitchColors()) },
            true,
            false,
            !locked,
        )
        CardDivider()
        content()
    }
}

/** Remove-PIN confirmation: the PIN is cleared, the state refreshed, reported and pushed. */
@Composable
fun ConfirmDialogButton(viewModel: SettingsViewModel, showConfirmDialog: MutableState<Boolean>) {
    TextButton(onClick = {
        viewModel.removePin()
        showConfirmDialog.value = false
    }) { Text("Remove") }
}

@Composable
fun DismissDialogButton(showConfirmDialog: MutableState<Boolean>) {
    TextButton(onClick = { showConfirmDialog.value = false }) { Text("Cancel") }
}

@Composable
fun ConfirmDialogTitle() {
    Text("Remove Adult PIN")
}

@Composable
fun ConfirmDialogText() {
    Text("Adult content will be accessible without a PIN. Are you sure?")
}

/**
 * The "Parental Controls" card: show adult content, require PIN, hide adult from My TV (each
 * gated by [onCategoryToggle]'s PIN check and enabled only with a PIN), the Adult PIN row, and
 * while a PIN is set, Remove PIN and the adult session lock.
 */
fun parentalCardContent(
    onCategoryToggle: (() -> Unit) -> Unit,
    viewModel: SettingsViewModel,
    sessionUnlocked: State<Boolean>,
    pinSet: State<Boolean>,
    pinDialog: MutableState<Boolean>,
    showAdult: State<Boolean>,
    requirePin: State<Boolean>,
    hideAdult: State<Boolean>,
    removePinDialog: MutableState<Boolean>,
    unlockMinutes: State<Int>,
): @Composable LazyItemScope.() -> Unit = {
    SettingsTableCard("Parental Controls", Icons.Filled.Lock) {
        val hasPin = pinSet.value
        if (!hasPin) PinMissingEffect { pinDialog.value = true }
        SettingsToggle(
            Icons.Filled.Info,
            "Show Adult Content",
            "Display the adult section in Live TV. PIN is required to change this when a PIN is set.",
            { onCategoryToggle(SettingsToggleAction(viewModel, 3)) },
            { Switch(checked = showAdult.value, onCheckedChange = null, enabled = hasPin, colors = settingsSwitchColors()) },
            hasPin,
            false,
            hasPin,
        )
        SettingsToggle(
            Icons.Filled.Lock,
            "Require PIN to View Adult Content",
            "Ask for the PIN before any adult channel plays.",
            { onCategoryToggle(SettingsToggleAction(viewModel, 2)) },
            { Switch(checked = requirePin.value, onCheckedChange = null, enabled = hasPin, colors = settingsSwitchColors()) },
            false,
            false,
            hasPin,
        )
        SettingsToggle(
            Icons.Filled.DateRange,
            "Hide Adult Content from My TV",
            "Keep adult titles out of Continue Watching and Last Watched.",
            { onCategoryToggle(SettingsToggleAction(viewModel, 1)) },
            { Switch(checked = hideAdult.value, onCheckedChange = null, enabled = hasPin, colors = settingsSwitchColors()) },
            false,
            false,
            hasPin,
        )
        SettingsToggle(
            Icons.Filled.Lock,
            "Adult PIN",
            if (hasPin) "A PIN protects adult settings and playback." else "Set a PIN to unlock the parental controls above.",
            { onCategoryToggle { pinDialog.value = true } },
            { Text(if (hasPin) "Change" else "Set", color = SecondaryTextColor, fontSize = 14.sp) },
            false,
            !hasPin,
        )
        if (hasPin) {
            SettingsToggle(
                Icons.Filled.Delete,
                "Remove PIN",
                "Adult content becomes accessible without a PIN.",
                { onCategoryToggle { removePinDialog.value = true } },
                { Text("Remove", color = SecondaryTextColor, fontSize = 14.sp) },
                false,
                false,
            )
            val unlocked = sessionUnlocked.value
            SettingsToggle(
                if (unlocked) Icons.Filled.Info else Icons.Filled.Lock,
                "Adult Session",
                if (unlocked) "Unlocked for this session. Select to lock now." else "Locked. The PIN will be requested again.",
                { if (unlocked) viewModel.lockAdultSession() },
                { Text(if (unlocked) "${unlockMinutes.value} min" else "Locked", color = SecondaryTextColor, fontSize = 14.sp) },
                false,
                true,
            )
        }
    }
}
