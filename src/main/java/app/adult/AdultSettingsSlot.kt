/*
 * Renders a settings card holding one always-enabled row that reuses the caller's icon and passes
 * taps straight to onClick.
 */
package app.adult

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.settings.SettingsTableCard
import app.settings2.SettingsRow

/** "Parental Controls" settings card with a single row that opens the parental controls. */
@Composable
internal fun AdultSettingsSlot(
    icon: ImageVector,
    onClick: () -> Unit,
) {
    SettingsTableCard(title = "Parental Controls", icon = icon) {
        // The row repeats the card's title and icon; its value text is the fixed "Open", so it
        // never reflects any current setting.
        SettingsRow(
            icon = icon,
            title = "Parental Controls",
            value = "Open",
            description = "Adult PIN, hide 18+, and Live TV category visibility.",
            enabled = true,
            showChevron = true,
            onClick = onClick,
        )
    }
}
