@file:JvmName("LiveTvScreens")

package app.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import app.player.ui.ProfileGate
import kotlinx.coroutines.flow.StateFlow
import app.epg.view.ProgramGridView
import android.content.Context
import app.home.ReadOrReminderAction
import app.image.CronetImageLoader
import app.navigation2.PlayerUrlBuilder
import app.player.ui.NowNextContent
import app.player.ui.PlayStream
import app.player.ui.navigationBar
import com.drareza.data.model.Category
import com.drareza.data.model.LiveChannel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** The "no row" index of the guide's focus memory (no channel row focused yet). */
const val NoneIndex: Int = -1

/** Category id of My Channels (favourites and watch history), shown before the catalog's categories. */
private const val MY_CHANNELS = "MY_CHANNELS"

/**
 * The livetv destination: the navigation bar, the region's categories with My Channels, the
 * focused channel's mini preview (its stream in the mini player, PlayStream) with its now/next, and the programme guide of the selected category
 * (ProgramGridView: channels by hours, moved through with the D-pad). Selecting a programme plays
 * its channel: [onNavigateToPlayer] receives the player route. A long press on a channel adds it to
 * My TV or removes it. Without a view model argument the component's factory provides it (hiltViewModel).
 * The twelve callbacks after [onBack] are the navigation bar's slots in its order (the third, TV
 * Channels, is this destination's own), as NavRouteContent passes them to every screen.
 */
@Composable
fun LiveTvScreen(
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
    viewModel: LiveTvViewModel? = null,
) {
    // The component's view-model factory (ServiceProvider) builds it for the back-stack entry.
    val vm = viewModel ?: hiltViewModel<LiveTvViewModel>()
    val scope = rememberCoroutineScope()
    LaunchedEffect(vm) {
        vm.onScreenOpened()
        vm.setWatchHistoryActive(true)
    }
    DisposableEffect(vm) { onDispose { vm.setWatchHistoryActive(false) } }

    val categories by vm.categories.collectAsState()
    val region by vm.regionView.collectAsState()
    val selectedCategoryId by vm.selectedCategoryId.collectAsState()
    val channels by vm.channels.collectAsState()
    val rowStates by vm.rowStates.collectAsState()
    val miniPlay by vm.miniPlayState.collectAsState()
    val nowSeconds by vm.nowSecondsView.collectAsState()
    val loading by vm.loadingView.collectAsState()
    val error by vm.errorView.collectAsState()
    @Suppress("UNCHECKED_CAST")
    val adultHidden by (ProfileGate.adultFlagFlow as StateFlow<Boolean>).collectAsState()
    @Suppress("UNCHECKED_CAST")
    val hiddenCategoryIds by (ProfileGate.profilesFlow as StateFlow<Set<String>>).collectAsState()

    val play: (LiveChannel) -> Unit = { channel ->
        vm.onChannelPlayed(channel)
        onNavigateToPlayer(
            PlayerUrlBuilder.playerUrl(
                "live",
                channel.streamId,
                channel.name,
                null,
                channel.isLive,
                channel.rawIsLiveLog,
                channel.streamIcon,
            ),
        )
    }
    val categoryFocus = remember { FocusRequester() }
    // The programme whose details popup is open (long press on a programme of the guide).
    val popup = remember { mutableStateOf<Pair<LiveChannel, MergedProgram>?>(null) }
    val popupShown = remember { mutableStateOf(false) }
    // The mini preview: the focused channel (in the selected category) is resolved to its play URL
    // (resolveMiniPreview), which PlayStream plays in the mini player.
    val previewStreamId = remember { mutableStateOf<String?>(null) }
    val previewSourceKey = remember { mutableStateOf<String?>(null) }
    val previewRequest = remember { mutableIntStateOf(0) }
    val previewUrl = remember { mutableStateOf<String?>(null) }
    val previewIsLive = remember { mutableStateOf(false) }
    val previewChannel = remember { mutableStateOf<LiveChannel?>(null) }
    val previewRawIsLive = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(previewStreamId.value, previewSourceKey.value, previewRequest.intValue) {
        resolveMiniPreview(vm, previewStreamId, previewSourceKey, previewRequest, previewUrl, previewIsLive, previewChannel, previewRawIsLive)
    }

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF161717))) {
        navigationBar(
            onNavigateToHome = onNavigateHome,
            onNavigateToMyTv = onNavigateToMyTv,
            onNavigateToLive = onNavigateToLiveTv,
            onNavigateToMovies = onNavigateToMovies,
            onNavigateToSeries = onNavigateToSeries,
            onNavigateToRalraVik = onNavigateToLiveSports,
            onNavigateToStreams247 = onNavigateToStreams247,
            onNavigateToAds = onNavigateToAdult,
            // The bar's "Renew" tab and its profile button take these two slots (as BrowseScreen's
            // onNavigateToItalia and onNavigateToProfileSelector).
            onNavigateToMessages = onNavigateToRenew,
            onNavigateToSearch = onNavigateToSearch,
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToRenew = onNavigateToProfiles,
            selectedTab = "Live TV",
            focusRequesterHome = null,
        )
        CategoryRow(
            region = region,
            // While adult content is hidden its categories are left out, and so are the ids the
            // parental settings hide (ProfileGate's flags, kept by the nav host's PinStateSyncJob).
            categories = categories.filter { category ->
                !(adultHidden && category.isAdultCat) && category.categoryId !in hiddenCategoryIds
            },
            selectedCategoryId = selectedCategoryId,
            focusRequester = categoryFocus,
            // An adult category opens only after the PIN (ProfileGate; AdultCategoryCheck's rule).
            onCategorySelected = { id -> ProfileGate.requestPin(null, { vm.selectCategory(id) }, vm.isAdultCategory(id)) },
        )
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp)) {
            val previewId = previewStreamId.value
            val url = previewUrl.value
            if (previewId != null && url != null) {
                PlayStream(
                    streamId = previewId,
                    streamUrl = url,
                    slotIndex = 0,
                    muted = previewIsLive.value,
                    isFullscreen = false,
                    caption = previewChannel.value?.name ?: "",
                    badge = previewRawIsLive.value ?: "",
                    modifier = Modifier.size(192.dp, 108.dp).padding(end = 12.dp).testTag("live_tv_mini_preview"),
                )
            }
            val state = miniPlay
            if (state != null) {
                NowNextContent(
                    state.channel.name,
                    state.now?.title ?: "",
                    state.next?.title ?: "",
                    state.now?.startTimestamp,
                    state.next?.startTimestamp,
                    Modifier.testTag("live_tv_now_next"),
                )
            } else {
                HintText(
                    when {
                        error != null -> error ?: ""
                        loading -> "Loading channels…"
                        channels.isEmpty() -> "No channels"
                        else -> ""
                    },
                )
            }
        }
        EpgGrid(
            channels = channels,
            rowStates = rowStates,
            now = nowSeconds,
            viewModel = vm,
            onProgramClick = play,
            onChannelFocused = { channel ->
                previewChannel.value = channel
                previewSourceKey.value = selectedCategoryId
                previewStreamId.value = channel.streamId
            },
            onNavigateUp = { categoryFocus.requestFocus() },
            onLoadMore = { scope.launch { vm.loadMoreChannels() } },
            onProgramLongPress = { channel, program ->
                popup.value = channel to program
                popupShown.value = true
            },
            modifier = Modifier.fillMaxSize().testTag("live_tv_guide"),
        )
    }
    val shown = popup.value
    if (popupShown.value && shown != null) {
        ProgramActionDialog(
            channel = shown.first,
            program = shown.second,
            viewModel = vm,
            shown = popupShown,
            onPlay = { popupShown.value = false; play(shown.first) },
        )
    }
}

/**
 * A programme's details (channel, title, times) with its actions: watch the channel, add or remove
 * the programme's reminder (ReadOrReminderAction: toast, then the popup closes), close.
 */
@Composable
fun ProgramActionDialog(
    channel: LiveChannel,
    program: MergedProgram,
    viewModel: LiveTvViewModel,
    shown: androidx.compose.runtime.MutableState<Boolean>,
    onPlay: () -> Unit,
) {
    val context = LocalContext.current
    val format = remember { SimpleDateFormat("EEE HH:mm", Locale.UK) }
    val reminderSet = viewModel.hasReminder(program.startTimestamp, channel.streamId)
    Box(modifier = Modifier.fillMaxSize().background(Color(0xAA000000)).testTag("program_popup")) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFF202020),
            modifier = Modifier.padding(48.dp),
        ) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(channel.name, color = Color(0xFFB0B0B0), fontSize = 13.sp)
                Text(program.title, color = Color.White, fontSize = 20.sp)
                Text(
                    format.format(Date(program.startTimestamp * 1000L)) + " - " +
                        format.format(Date(program.endTimestamp * 1000L)),
                    color = Color(0xFFB0B0B0),
                    fontSize = 13.sp,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ActionButton("Watch", onPlay)
                    ActionButton(if (reminderSet) "Remove Reminder" else "Add to My Reminders") {
                        ReadOrReminderAction(viewModel, program, channel, context, shown).invoke()
                    }
                    ActionButton("Close") { shown.value = false }
                }
            }
        }
    }
}

/** One button of the programme popup. */
@Composable
fun ActionButton(label: String, onClick: () -> Unit) {
    CategoryPill(label, false, onClick)
}

/** The region label, My Channels and the region's categories; the selected one is filled. */
@Composable
fun CategoryRow(
    region: String,
    categories: List<Category>,
    selectedCategoryId: String?,
    focusRequester: FocusRequester,
    onCategorySelected: (String) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp)) {
        if (region.isNotBlank()) {
            Text(region, color = Color(0xFFB0B0B0), fontSize = 13.sp, modifier = Modifier.padding(end = 12.dp, top = 6.dp))
        }
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.focusRequester(focusRequester).testTag("live_tv_categories"),
        ) {
            item(key = MY_CHANNELS) {
                CategoryPill("My Channels", selectedCategoryId == MY_CHANNELS) { onCategorySelected(MY_CHANNELS) }
            }
            items(categories, key = { it.categoryId }) { category ->
                CategoryPill(category.categoryName, selectedCategoryId == category.categoryId) {
                    onCategorySelected(category.categoryId)
                }
            }
        }
    }
}

/** One category chip; focus shows as a lighter fill. */
@Composable
fun CategoryPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = when {
            selected -> Color(0xFF00A8E1)
            focused.value -> Color(0xFF3A3A3A)
            else -> Color(0xFF262626)
        },
        modifier = Modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .focusable(),
    ) {
        Text(label, color = Color.White, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp))
    }
}

/** A one-line hint under the categories (loading, empty, error). */
@Composable
fun HintText(text: String) {
    Text(text, color = Color(0xFF9E9E9E), fontSize = 13.sp)
}

/**
 * The programme guide of the loaded channels: ProgramGridView fed with the channels, their EPG rows
 * and the clock; focus, selection, paging and favourites go to [viewModel].
 */
@Composable
fun EpgGrid(
    channels: List<LiveChannel>,
    rowStates: Map<String, EpgChannelData>,
    now: Long,
    viewModel: LiveTvViewModel,
    onProgramClick: (LiveChannel) -> Unit,
    onChannelFocused: (LiveChannel) -> Unit,
    onNavigateUp: () -> Unit,
    onLoadMore: () -> Unit,
    onProgramLongPress: (LiveChannel, MergedProgram) -> Unit,
    modifier: Modifier = Modifier,
) {
    val onLongPress by rememberUpdatedState(onProgramLongPress)
    val onClick by rememberUpdatedState(onProgramClick)
    val onFocused by rememberUpdatedState(onChannelFocused)
    val onUp by rememberUpdatedState(onNavigateUp)
    val onMore by rememberUpdatedState(onLoadMore)
    Box(modifier = modifier) {
        AndroidView(
            factory = { context ->
                ProgramGridView(context).apply {
                    this.onChannelFocused = { viewModel.onChannelFocused(it); onFocused(it) }
                    onProgramSelect = { channel, program -> viewModel.onProgrammeSelected(channel, program) }
                    this.onProgramClick = { onClick(it) }
                    onLongPressChannel = { viewModel.onChannelClicked(it) }
                    onLongPressProgram = { channel, program -> onLongPress(channel, program) }
                    onVisibleRowsChanged = { first, last ->
                        viewModel.firstVisibleIndex = first
                        viewModel.lastVisibleIndex = last
                        viewModel.prefetchAhead(last)
                        viewModel.scheduleViewportRefresh()
                    }
                    this.onNavigateUp = { onUp() }
                    this.onLoadMore = { onMore() }
                }
            },
            update = { grid ->
                grid.channels = channels
                grid.epgData = rowStates
                grid.currentTime = now
                grid.favorites = channels.filter { viewModel.isFavorite(it.streamId) }.map { it.streamId }.toSet()
                grid.canLoadMore = viewModel.canLoadMore()
            },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
