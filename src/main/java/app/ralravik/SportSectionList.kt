/*
 * Lays out sport sections as one lazy column, with a header item for each section followed by one
 * rail item for each of its leagues. A single counter numbers the rails across all sections, which
 * is how only the very first rail gets the initial focus requester and how shading alternates.
 * Each rail receives a category key built from its sport and league names. Item keys include the
 * current sport filter, so switching filters gives every item a new identity.
 */
package app.ralravik

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import app.navigation2.GridFocusTarget
import ralravik.SportEventItem
import ralravik.SportEventSection

@Composable
fun SportSectionList(
    sections: List<SportEventSection>,
    sportFilter: MutableState<String>,
    compact: Boolean,
    selectedLeagueId: GridFocusTarget?,
    railsFocusRequester: FocusRequester,
    listState: LazyListState,
    liveOnly: Boolean,
    vm: RalraVikViewModel,
    onNavigateToPlayer: (String) -> Unit,
    showHeaders: Boolean,
    showPill: MutableState<Boolean>,
    restoreFocus: MutableState<Boolean>,
    focusedEvent: MutableState<SportEventItem?>
) {
    // The context is read here in composition and passed down so the rails' click handlers can
    // save focus with it.
    val context = LocalContext.current
    LazyColumn(
        state = listState
    ) {
        // Rails are numbered across all sections, not per section.
        var railIndex = 0
        // This loop runs in the LazyColumn builder, not in composition, so it only registers items
        // whose content lambdas run later.
        sections.forEach { section ->
            item(key = "sport_section_${sportFilter.value}_${section.sportName}") {
                SectionHeader(title = section.sportName)
            }
            section.leagues.forEach { league ->
                val index = railIndex
                // This key is what the rail saves focus under and what a restored
                // GridFocusTarget's categoryId is compared against.
                val categoryKey = combineKeys(section.sportName, league.leagueName)
                // LazyColumn requires unique keys, so within one filter value no section may
                // repeat a league name.
                item(key = "sport_league_rail_${sportFilter.value}_${section.sportName}_${league.leagueName}") {
                    SportLeagueRail(
                        league = league,
                        index = index,
                        compact = compact,
                        selectedLeagueId = selectedLeagueId,
                        railsFocusRequester = railsFocusRequester,
                        categoryKey = categoryKey,
                        context = context,
                        listState = listState,
                        liveOnly = liveOnly,
                        vm = vm,
                        onNavigateToPlayer = onNavigateToPlayer,
                        showHeaders = showHeaders,
                        showPill = showPill,
                        restoreFocus = restoreFocus,
                        focusedEvent = focusedEvent
                    )
                }
                // Two sections with 2 and 3 leagues give rails 0 to 4, so only the first league of
                // the first section is rail 0.
                railIndex++
            }
        }
    }
}
