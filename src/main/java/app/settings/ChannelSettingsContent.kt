package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
 * A settings row: icon, title, optional subtitle and a trailing control. A disabled row
 * ignores clicks; the trailing control only mirrors the state.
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
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().onFocusChanged { focused.value = it.isFocused },
        shape = RoundedCornerShape(
            topStart = if (isFirst) 12.dp else 0.dp,
            topEnd = if (isFirst) 12.dp else 0.dp,
            bottomStart = if (isLast) 12.dp else 0.dp,
            bottomEnd = if (isLast) 12.dp else 0.dp,
        ),
        color = if (focused.value) ThemeColors.Primary.copy(alpha = 0.35f) else ThemeColors.Surface,
    ) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (enabled) Color.White else DisabledIconColor)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = if (enabled) Color.White else DisabledIconColor, fontSize = 16.sp)
                if (!subtitle.isNullOrBlank()) {
                    Text(subtitle, color = SecondaryTextColor, fontSize = 12.sp)
                }
            }
            trailing()
        }
    }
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

/** The PIN dialog's two uses. */
enum class PinDialogMode { VERIFY, SETUP }

/**
 * Four-digit PIN entry. VERIFY checks the PIN with [onVerify] and calls [onSuccess] when right;
 * SETUP hands a new PIN to [onPinSet] once entered twice alike.
 */
@Composable
fun PinDialog(
    mode: PinDialogMode,
    onVerify: (String) -> Boolean = { false },
    onSuccess: () -> Unit = {},
    onPinSet: (String) -> Unit = {},
    onDismiss: () -> Unit,
) {
    val pin = remember { mutableStateOf("") }
    val first = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val title = when {
        mode == PinDialogMode.VERIFY -> "Enter PIN"
        first.value == null -> "Set a 4-digit PIN"
        else -> "Confirm PIN"
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = pin.value,
                    onValueChange = { v -> if (v.length <= 4 && v.all { it.isDigit() }) pin.value = v },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                error.value?.let { Text(it, color = Color(0xFFFF6B6B), fontSize = 13.sp) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val entered = pin.value
                if (entered.length != 4) {
                    error.value = "Enter 4 digits"
                } else if (mode == PinDialogMode.VERIFY) {
                    if (onVerify(entered)) onSuccess() else {
                        error.value = "Wrong PIN"
                        pin.value = ""
                    }
                } else if (first.value == null) {
                    first.value = entered
                    pin.value = ""
                    error.value = null
                } else if (first.value == entered) {
                    onPinSet(entered)
                } else {
                    first.value = null
                    pin.value = ""
                    error.value = "The PINs did not match"
                }
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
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
    Text("Remove PIN?")
}

@Composable
fun ConfirmDialogText() {
    Text("Adult content becomes accessible without a PIN.")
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
        SettingsToggle(
            Icons.Filled.Info,
            "Show Adult Content",
            "Display the adult section in Live TV. PIN is required to change this when a PIN is set.",
            { onCategoryToggle(SettingsToggleAction(viewModel, 3)) },
            { Switch(checked = showAdult.value, onCheckedChange = null, enabled = hasPin, colors = settingsSwitchColors()) },
            true,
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
