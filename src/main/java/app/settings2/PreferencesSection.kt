/*
 * Renders the preferences rows of the settings screen. The watch history and favorites rows clear
 * nothing themselves; each only sets its MutableState flag to true, so acting on a tap depends on
 * whatever reads those flags. The subtitles switch shows subtitlesState but writes through
 * profile.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Preferences rows: watch history, favorites and subtitles.
 */
@Composable
fun PreferencesSection(
    profile: SettingsViewModel,
    watchHistoryState: MutableState<Boolean>,
    favoritesState: MutableState<Boolean>,
    subtitlesState: MutableState<Boolean>,
) {
    // Clear Watch History row
    SettingsActionRow(
        icon = Icons.Filled.DateRange,
        title = "Watch History",
        value = "Clear",
        description = "Remove all watch progress for this profile.",
        isFirst = true,
        onClick = {
            watchHistoryState.value = true
        }
    )

    // Clear Favorites row
    SettingsActionRow(
        icon = Icons.Filled.Favorite,
        title = "Favorites",
        value = "Clear",
        description = "Remove everything from My List.",
        onClick = {
            favoritesState.value = true
        }
    )

    // Subtitles default ON/OFF
    val subtitlesOn = subtitlesState.value
    // The new value is the negation of profile.loadSubtitlesEnabled(), not of subtitlesOn, so the
    // shown state changes only when subtitlesState is brought in line.
    SettingsSwitchRow(
        icon = Icons.Filled.Info,
        title = "Subtitles",
        checked = subtitlesOn,
        description = "On by default. New streams start with subtitles when a track exists. MENU in the player also changes this.",
        isLast = true,
        onClick = {
            profile.setSubtitlesEnabled(!profile.loadSubtitlesEnabled())
        }
    )
}
