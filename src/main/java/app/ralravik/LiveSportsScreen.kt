@file:JvmName("LiveSportsScreenKt")

package app.ralravik

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.player.ui.navigationBar
import app.image.CronetImageLoader
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import ralravik.SportEventItem
import ralravik.SportEventSection

/**
 * The live_sport destination: the sport events, sport TV channels and team channels of the
 * RalraVik feeds, by sport and league, under the navigation bar. Without a view model argument the
 * component's factory provides it (hiltViewModel). [onNavigateToPlayer] receives the player route of the chosen event or channel.
 */
@Composable
fun LiveSportsRoute(
    onNavigateToPlayer: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateHome: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToRenew: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    imageLoader: CronetImageLoader?,
    viewModel: RalraVikViewModel? = null,
) {
    // The component's view-model factory (ServiceProvider) builds it for the back-stack entry.
    val vm = viewModel ?: hiltViewModel<RalraVikViewModel>()
    LiveSportsScreen(
        onNavigateToPlayer, onBack, onNavigateHome, onNavigateToMyTv, onNavigateToLiveTv, onNavigateToMovies,
        onNavigateToSeries, onNavigateToLiveSports, onNavigateToStreams247, onNavigateToAdult, onNavigateToRenew,
        onNavigateToSearch, onNavigateToSettings, onNavigateToProfiles, imageLoader, vm,
    )
}

/** Tab keys of the screen, in FilterSelectionSync's order. */
private val SPORT_TABS = listOf("events" to "Events", "channels" to "Sport TV", "teams" to "Team channels")

@Composable
fun LiveSportsScreen(
    onNavigateToPlayer: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateHome: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToRenew: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    imageLoader: CronetImageLoader?,
    viewModel: RalraVikViewModel,
) {
    val context = LocalContext.current
    // The first forced refresh and the 10-minute auto-refresh run as long as the screen is shown.
    LaunchedEffect(viewModel) { SportRefreshLoop(viewModel, context) }

    val sports by viewModel.sportsFlow.collectAsState()
    val tvChannels by viewModel.tvChannelsFlow.collectAsState()
    val teamChannels by viewModel.teamChannelsFlow.collectAsState()
    val eventsLoaded by viewModel.sportEventsLoadedFlow.collectAsState()
    val tvLoaded by viewModel.tvChannelsLoadedFlow.collectAsState()
    val teamsLoaded by viewModel.teamChannelsLoadedFlow.collectAsState()
    val offAir by viewModel.offAirStore.collectAsState()
    val playMessage by viewModel.playMessageStore.collectAsState()

    val eventsEnabled = remember { mutableStateOf<Boolean?>(null) }
    val channelsEnabled = remember { mutableStateOf<Boolean?>(null) }
    val teamsEnabled = remember { mutableStateOf<Boolean?>(null) }
    eventsEnabled.value = eventsLoaded
    channelsEnabled.value = tvLoaded
    teamsEnabled.value = teamsLoaded
    val selectedTab = remember { mutableStateOf("events") }
    FilterSelectionSync(eventsEnabled, channelsEnabled, teamsEnabled, selectedTab)

    val sections: List<SportEventSection> = when (selectedTab.value) {
        "channels" -> tvChannels
        "teams" -> teamChannels
        else -> sports
    }
    // Each tab plays through its own lookup; the result is a player route or a message. The lookup
    // runs in the view model's scope: it resumes on the main thread, where the route is navigated.
    val play: (SportEventItem) -> Unit = { item ->
        viewModel.offAirStore.value = null
        viewModel.playMessageStore.value = null
        viewModel.viewModelScope.launch {
            when (selectedTab.value) {
                "channels" -> viewModel.playSportTvChannelByObject(item, onNavigateToPlayer)
                "teams" -> viewModel.playSportTeamByObject(item, onNavigateToPlayer)
                else -> viewModel.playSportEventByObject(item, onNavigateToPlayer)
            }
        }
    }
    val nowSec = System.currentTimeMillis() / 1000L

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF101010))) {
        // The twelve callbacks after onBack are the bar's slots in its order (the sixth, Sports
        // Events, is this destination's own), as NavRouteContent passes them to every screen.
        navigationBar(
            onNavigateToHome = onNavigateHome,
            onNavigateToMyTv = onNavigateToMyTv,
            onNavigateToLive = onNavigateToLiveTv,
            onNavigateToMovies = onNavigateToMovies,
            onNavigateToSeries = onNavigateToSeries,
            onNavigateToRalraVik = onNavigateToLiveSports,
            onNavigateToStreams247 = onNavigateToStreams247,
            onNavigateToAds = onNavigateToAdult,
            onNavigateToMessages = onNavigateToRenew,
            onNavigateToSearch = onNavigateToSearch,
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToRenew = onNavigateToProfiles,
            selectedTab = "Live Sports",
            focusRequesterHome = null,
        )
        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SPORT_TABS.forEach { (key, label) ->
                    val enabled = when (key) {
                        "channels" -> channelsEnabled.value == true
                        "teams" -> teamsEnabled.value == true
                        else -> eventsEnabled.value == true
                    }
                    if (enabled) {
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = if (selectedTab.value == key) Color(0xFF2E7D32) else Color(0xFF2A2A2A),
                            modifier = Modifier.clickable { selectedTab.value = key },
                        ) {
                            ChannelChip(label)
                        }
                    }
                }
            }
            offAir?.let { Text(it, color = Color(0xFFFFB74D), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
            playMessage?.let { msg ->
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    listOf(msg.line1, msg.line2, msg.line3).filter { it.isNotBlank() }.forEach {
                        Text(it, color = Color.White, fontSize = 13.sp)
                    }
                }
            }
            LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                sections.forEach { section ->
                    item(key = "sport_section_${selectedTab.value}_${section.sportName}") {
                        SectionHeader(title = section.sportName)
                    }
                    section.leagues.forEach { league ->
                        item(key = "sport_league_rail_${selectedTab.value}_${combineKeys(section.sportName, league.leagueName)}") {
                            Column {
                                SportTitle(league.leagueName)
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    items(league.events, key = { it.apiId }) { event ->
                                        val live = event.startEpochSec in 1..nowSec && nowSec < event.stopEpochSec
                                        Surface(
                                            shape = RoundedCornerShape(8.dp),
                                            color = Color(0xFF1E1E1E),
                                            modifier = Modifier.width(260.dp).clickable { play(event) },
                                        ) {
                                            EventCard(event, compact = selectedTab.value != "events", highlighted = false, live = live)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Sport name above its league rails. */
@Composable
fun SectionHeader(title: String) {
    Text(
        text = title,
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
    )
}

/** League name above its rail of cards. */
@Composable
fun SportTitle(text: String) {
    Text(
        text = text,
        color = Color(0xFFDDDDDD),
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(vertical = 6.dp),
    )
}

/** Label of one tab / filter chip. */
@Composable
fun ChannelChip(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
    )
}
