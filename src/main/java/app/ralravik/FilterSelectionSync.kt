/*
 * Keeps the selected tab valid whenever any of the three enable flags changes, falling back to the
 * first enabled tab in the order events, channels, teams.
 */
package app.ralravik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
fun FilterSelectionSync(
    eventsEnabled: MutableState<Boolean?>,
    channelsEnabled: MutableState<Boolean?>,
    teamsEnabled: MutableState<Boolean?>,
    selectedTab: MutableState<String>
) {
    LaunchedEffect(eventsEnabled.value, channelsEnabled.value, teamsEnabled.value) {
        val enabledTabs = buildList {
            if (eventsEnabled.value == true) add("events")
            if (channelsEnabled.value == true) add("channels")
            if (teamsEnabled.value == true) add("teams")
        }
        // A null flag counts as disabled, and with no tab enabled the selection is left as is. For
        // example, with events false, channels true and "events" selected, the selection becomes
        // "channels".
        if (enabledTabs.isNotEmpty() && selectedTab.value !in enabledTabs) {
            selectedTab.value = enabledTabs.first()
        }
    }
}
