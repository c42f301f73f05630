@file:JvmName("LiveSportsScreenKt")

package app.ralravik

import androidx.compose.foundation.background
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import app.browse.HomeRowItemContent
import app.navigation2.FocusMemory
import app.navigation2.GridFocusTarget
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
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
    // The event focused before the player (EventClickHandler saved it) is focused again: its rail
    // scrolls into view (OuterScrollJob), it becomes the focused and shown event (SelectSectionJob)
    // and its card takes focus (sportsTabContent); with none saved the first card takes focus
    // (DelayedPrefetchJob). The focused event shows once focus rests 400 ms (SyncSelectionJob).
    val listState = rememberLazyListState()
    val railsFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val selection = remember { savedSportFocus(context) }
    val sectionsState = remember { mutableStateOf(sections) }
    sectionsState.value = sections
    val outerScrolled = remember { mutableStateOf(false) }
    val showPill = remember { mutableStateOf(true) }
    val restoreFocus = remember { mutableStateOf(selection != null) }
    val focusedEvent = remember { mutableStateOf<SportEventItem?>(null) }
    val shownEvent = remember { mutableStateOf<SportEventItem?>(null) }
    LaunchedEffect(sections) {
        OuterScrollJob(selection, outerScrolled, sectionsState, listState)
        SelectSectionJob(selection, sectionsState, focusedEvent, shownEvent)
    }
    LaunchedEffect(sections.isNotEmpty()) { if (sections.isNotEmpty()) DelayedPrefetchJob(selection, railsFocusRequester) }
    LaunchedEffect(focusedEvent.value) {
        if (focusedEvent.value?.apiId == selection?.itemId) restoreFocus.value = false
        SyncSelectionJob(focusedEvent, shownEvent)
    }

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
            // DOWN on the tab focuses the first event card; with that card not composed, focus moves down.
            onAdultFocus = { if (runCatching { railsFocusRequester.requestFocus() }.isFailure) focusManager.moveFocus(FocusDirection.Down) },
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
            shownEvent.value?.let { event ->
                Text(
                    listOf(event.title, event.kickoffLabel, event.broadcaster).filter { it.isNotBlank() }.joinToString(" · "),
                    color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp).testTag("shown_event"),
                )
            }
            playMessage?.let { msg ->
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    listOf(msg.line1, msg.line2, msg.line3).filter { it.isNotBlank() }.forEach {
                        Text(it, color = Color.White, fontSize = 13.sp)
                    }
                }
            }
            Box(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                SportSectionList(
                    sections, selectedTab, selectedTab.value != "events", selection, railsFocusRequester, listState,
                    selectedTab.value == "channels", viewModel, onNavigateToPlayer, selectedTab.value == "teams",
                    showPill, restoreFocus, focusedEvent,
                )
            }
        }
    }
}

/** The event card to focus again: the one EventClickHandler saved before the player (category = its rail's key). */
private fun savedSportFocus(context: Context): GridFocusTarget? {
    val prefs = FocusMemory.focusPrefs(context, "live_sport")
    val categoryId = prefs.getString("category_id", null) ?: return null
    val itemId = prefs.getString("item_id", null) ?: return null
    return GridFocusTarget(prefs.getInt("column_index", 0), prefs.getInt("column_offset", 0), categoryId, itemId)
}

/**
 * One league rail: its title over a row of event cards on a dark or plain band ([dark]), the
 * events not over yet; a league with none left shows the empty-league card. OK on a card calls
 * [onItemClick], focus on it [onFocusItem]; [showPill] shows the LIVE badge of events on air. The
 * first rail's first card takes [initialFocusRequester]; the card of [initialFocusedItemId] (the
 * event focused before the player) takes focus itself (DelayedFlushJob).
 */
@Composable
fun sportsTabContent(
    title: String,
    dark: Boolean,
    items: List<SportEventItem>,
    isFirst: Boolean,
    showPill: Boolean,
    compact: Boolean,
    initialFocusRequester: FocusRequester?,
    initialFocusedItemId: String?,
    onItemClick: (SportEventItem) -> Unit,
    onFocusItem: (SportEventItem) -> Unit,
) {
    val nowSec = System.currentTimeMillis() / 1000L
    val events = items.filter { it.stopEpochSec <= 0L || it.stopEpochSec > nowSec }
    val restoreIndex = events.indexOfFirst { it.apiId == initialFocusedItemId }
    val restoreRequester = remember { FocusRequester() }
    val rowState = rememberLazyListState(initialFirstVisibleItemIndex = restoreIndex.coerceAtLeast(0))
    LaunchedEffect(restoreIndex) { if (restoreIndex >= 0) DelayedFlushJob(restoreRequester) }
    Column(modifier = Modifier.fillMaxWidth().background(if (dark) Color(0xFF181818) else Color.Transparent)) {
        SportTitle(title)
        LazyRow(state = rowState, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (events.isEmpty()) {
                item(key = "empty_$title") {
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF1E1E1E), modifier = Modifier.width(260.dp).height(96.dp)) {
                        HomeRowItemContent(title, 2)(this)
                    }
                }
            }
            itemsIndexed(events, key = { _, event -> event.apiId }) { index, event ->
                val live = showPill && event.startEpochSec in 1..nowSec && nowSec < event.stopEpochSec
                // One requester a card (the one that changes keeps the card's modifiers, and its focus).
                val ownRequester = remember { FocusRequester() }
                val requester = when {
                    index == restoreIndex -> restoreRequester
                    isFirst && index == 0 && initialFocusRequester != null -> initialFocusRequester
                    else -> ownRequester
                }
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0xFF1E1E1E),
                    modifier = Modifier.width(260.dp)
                        .focusRequester(requester)
                        .onFocusChanged { if (it.isFocused) onFocusItem(event) }
                        .testTag("event_${event.apiId}")
                        .clickable { onItemClick(event) },
                ) {
                    EventCard(event, compact = compact, highlighted = false, live = live)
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
