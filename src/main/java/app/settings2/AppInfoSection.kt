/*
 * Builds the app-information rows of the settings screen: a fixed version label, a device key row
 * only when account info is loaded, an update check and a cache-clear request. The clear-cache row
 * only sets cacheState to true and clears nothing itself. The update check runs through
 * checkForUpdates with the given activity.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun AppInfoSection(
    accountState: MutableState<SettingsUserInfo?>,
    cacheState: MutableState<Boolean>,
    context: Context,
    activity: Activity,
) {
    val user = accountState.value

    // App Version row
    SettingsRow(
        icon = Icons.Filled.Info,
        title = "App Version",
        value = "10.0.0280 Teal Drift",
        isFirst = true
    )

    // Device Key row (if available)
    if (user != null) {
        // A null result from formatDeviceCode shows a dash.
        val deviceDisplay = formatDeviceCode(user.deviceKey) ?: "—"
        // Tapping passes the whole user to copyDeviceKey, not the formatted text.
        SettingsRow(
            icon = Icons.Filled.Lock,
            title = "Device Key",
            value = deviceDisplay,
            description = "Support ID for this Fire TV stick.",
            onClick = { copyDeviceKey(context, user) }
        )
    }

    // Check update row
    SettingsActionRow(
        icon = Icons.Filled.SystemUpdate,
        title = "Software Update",
        value = "Check",
        description = "Check for a newer app version.",
        onClick = { checkForUpdates(activity) }
    )

    // Clear cache row
    SettingsActionRow(
        icon = Icons.Filled.Settings,
        title = "Clear Cache",
        value = "Clear",
        description = "Frees storage. Login and settings are kept.",
        onClick = { cacheState.value = true },
        isLast = true
    )
}
