/*
 * Renders a single switch row for slow mode, whose checked state and wording follow slowModeState.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LegacyDeviceSection(
    profile: SettingsViewModel,
    slowModeState: MutableState<Boolean>,
) {
    // The click flips the value read from profile, not slowModeState, so the switch moves only
    // once slowModeState is updated to match.
    SettingsSwitchRow(
        icon = Icons.Filled.Settings,
        title = "Slow Mode",
        description = if (slowModeState.value) {
            "On — safer on 2018 hardware. Restart the app after changing."
        } else {
            "Off — faster but may freeze on 2018 hardware. Restart after changing."
        },
        checked = slowModeState.value,
        isFirst = true,
        isLast = true,
        onClick = {
            profile.setSlowMode(!profile.isSlowMode())
        }
    )
}
