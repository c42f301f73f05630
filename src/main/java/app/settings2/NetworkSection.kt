/*
 * Renders a single switch row for secure DNS; the click is passed straight to onToggleSecureDns.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun NetworkSection(
    secureDnsState: MutableState<Boolean>,
    secureDnsApplied: Boolean,
    onToggleSecureDns: () -> Unit,
) {
    // secureDnsApplied changes only the wording: on and applied, on but waiting for a restart, or
    // off. The checked state follows secureDnsState alone.
    SettingsSwitchRow(
        icon = Icons.Filled.Settings,
        title = "Secure DNS",
        description = if (secureDnsState.value && secureDnsApplied) {
            "On — DNS is routed through a secure tunnel."
        } else if (secureDnsState.value) {
            "On — takes effect after you restart the app."
        } else {
            "Off — turn on only if live channels fail to load."
        },
        checked = secureDnsState.value,
        isFirst = true,
        isLast = true,
        onClick = onToggleSecureDns
    )
}
