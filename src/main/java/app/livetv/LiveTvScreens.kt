@file:JvmName("LiveTvScreens")

package app.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import app.navigation2.FocusMemory
import app.player.ui.NowNextContent
import app.player.ui.PlayStream
import app.player.ui.navigationBar
import app.settings.GuideLayoutBuilder
import com.drareza.data.model.Category
import com.drareza.data.model.EpgListing
import com.drareza.data.model.LiveChannel
import com.drareza.network.CronetManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** The "no row" index of the guide's focus memory (no channel row focused yet). */
const val NoneIndex: Int = -1

/** Category id of My Channels (favourites and watch history), shown before the catalog's categories. */
private const val MY_CHANNELS = "MY_CHANNELS"

/** The adult cards' top colour (ChannelInfoCard's gradient) and the colour of their "18+" mark. */
val CardGradientColor: Color = Color(0xFF161717)
val BulletColor: Color = Color(0xFFE91E63)

/**
 * The livetv destination: the navigation bar, the regions and the region's categories with My
 * Channels, the focused channel's mini preview (its stream in the mini player, PlayStream) with its
 * now/next, and the programme guide of the selected category (ProgramGridView built by
 * GuideLayoutBuilder: channels by hours with their logos, moved through with the D-pad), or for an
 * adult category its A-Z letter rails with Recently Watched (ChannelGroupList). OK on a channel
 * plays it (LiveChannelSelectAction: focus memory, watch history, the PIN for an adult channel):
 * [onNavigateToPlayer] receives the player route; back from the player the guide's cursor returns
 * to the channel played (tuneChannel). A long press on a programme opens its actions (My TV,
 * reminder, watch list). Without a view model argument the component's factory provides it
 * (hiltViewModel). The twelve callbacks after [onBack] are the navigation bar's slots in its order
 * (the third, TV Channels, is this destination's own), as NavRouteContent passes them to every screen.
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
    val context = LocalContext.current
    val loader = imageLoader ?: remember { CronetImageLoader(context.applicationContext, CronetManager.getInstance()) }
    val scope = rememberCoroutineScope()
    // The last played channel (region, category, row and time) comes back on entry.
    val memory = remember { FocusMemory.lastFocusState }
    LaunchedEffect(vm) {
        // Its category is selected again only when another one shows (a second selection while the
        // first loads would leave the list empty); otherwise an emptied list reloads.
        val apply = memory != null && memory.categoryId != vm.selectedCategoryId.value
        ApplyDataCoroutine(apply, vm, memory, null).invokeSuspend(Unit)
        if (memory != null && !apply) vm.reloadChannelsIfEmptyAfterPlayback()
    }
    DisposableEffect(vm) { onDispose { vm.setWatchHistoryActive(false) } }

    val categories by vm.categories.collectAsState()
    val sections by vm.sections.collectAsState()
    val region by vm.regionView.collectAsState()
    val selectedCategoryId by vm.selectedCategoryId.collectAsState()
    val channels by vm.channels.collectAsState()
    val channelGroups by vm.channelGroups.collectAsState()
    val rowStates by vm.rowStates.collectAsState()
    val miniPlay by vm.miniPlayState.collectAsState()
    val nowSeconds by vm.nowSecondsView.collectAsState()
    val loading by vm.loadingView.collectAsState()
    val error by vm.errorView.collectAsState()
    @Suppress("UNCHECKED_CAST")
    val adultHidden by (ProfileGate.adultFlagFlow as StateFlow<Boolean>).collectAsState()
    @Suppress("UNCHECKED_CAST")
    val hiddenCategoryIds by (ProfileGate.profilesFlow as StateFlow<Set<String>>).collectAsState()
    val adult = vm.isAdultCategory(selectedCategoryId)

    // A channel selected (OK in the guide, or on an adult card) goes through LiveChannelSelectAction;
    // the PIN gate's go-ahead leaves the player route in pendingPlayerUrl (LoadMessageStateAction).
    val gridView = remember { mutableStateOf<ProgramGridView?>(null) }
    val pendingPlayerUrl = remember { mutableStateOf<String?>(null) }
    val categoryState = remember(selectedCategoryId) { mutableStateOf(selectedCategoryId) }
    val regionState = remember(region) { mutableStateOf(region) }
    val select = LiveChannelSelectAction(
        false, !adult, gridView, vm,
        remember { mutableStateOf(false) }, pendingPlayerUrl, remember { mutableStateOf<String?>(null) },
        categoryState, regionState, remember { mutableStateOf<Number>(0L) },
        remember { mutableStateOf<EpgListing?>(null) }, remember { mutableStateOf(false) },
        remember { mutableStateOf<LiveChannel?>(null) }, remember { mutableStateOf<String?>(null) },
        remember { mutableStateOf<String?>(null) }, remember { mutableStateOf<EpgListing?>(null) },
        remember { mutableStateOf(false) }, remember { mutableIntStateOf(0) },
    )
    LaunchedEffect(pendingPlayerUrl.value) {
        val url = pendingPlayerUrl.value ?: return@LaunchedEffect
        pendingPlayerUrl.value = null
        onNavigateToPlayer(url)
    }
    // A new category starts at its first row, now; on entry the cursor goes to the first row, or
    // back to the channel played.
    val epgLoading = remember { mutableStateOf(false) }
    LaunchedEffect(selectedCategoryId) { ResetEpgCoroutine(gridView, epgLoading, null).invokeSuspend(Unit) }
    val hasPrefetched = remember { mutableStateOf(false) }
    val tuned = remember { mutableStateOf(false) }
    LaunchedEffect(channels) {
        initialFocus(false, channels, gridView, memory?.channelId, hasPrefetched)
        if (memory != null) {
            tuneChannel(
                memory.channelId, { id, index -> vm.loadUntilChannelPresent(id, index) }, memory.channelRowIndex,
                channels, gridView, memory.timeAnchorEpoch, 0L, memory.programStartEpoch, {}, tuned,
            )
        }
    }
    val categoryFocus = remember { FocusRequester() }
    // The programme whose actions are open (long press on a programme of the guide).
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
    val onChannelFocused: (LiveChannel) -> Unit = { channel ->
        previewChannel.value = channel
        previewSourceKey.value = selectedCategoryId
        previewStreamId.value = channel.streamId
    }
    val loadMore: () -> Unit = {
        scope.launch {
            vm.loadMoreChannels()
            // The adult letter rails are regrouped with the new chunk.
            if (vm.isAdultCategory(vm.selectedCategoryId.value)) vm.bumpLoadGeneration()
        }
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
            regions = sections.mapNotNull { it.region },
            region = region,
            onRegionSelected = { vm.selectRegion(it) },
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
        if (adult) {
            ChannelGroupList(
                groups = channelGroups,
                viewModel = vm,
                lastPlayedId = memory?.channelId,
                onItemClick = ChannelClickAction(select, 1),
                onSelect = { channel -> vm.onChannelFocused(channel); onChannelFocused(channel) },
                onLoadMore = loadMore,
                modifier = Modifier.fillMaxSize().testTag("live_tv_adult_rails"),
            )
        } else {
            val click = ChannelClickAction(select, 0)
            EpgGrid(
                channels = channels,
                rowStates = rowStates,
                now = nowSeconds,
                viewModel = vm,
                gridView = gridView,
                imageLoader = loader,
                onProgramClick = { click(it, NoneIndex) },
                onChannelFocused = onChannelFocused,
                onNavigateUp = { categoryFocus.requestFocus() },
                onLoadMore = loadMore,
                onLongPressChannel = ChannelFavoriteToggle(vm, context, categoryState, 1),
                onProgramLongPress = { channel, program ->
                    popup.value = channel to program
                    popupShown.value = true
                },
                modifier = Modifier.fillMaxSize().testTag("live_tv_guide"),
            )
        }
    }
    val shown = popup.value
    if (popupShown.value && shown != null) {
        ProgramActionDialog(channel = shown.first, program = shown.second, viewModel = vm, shown = popupShown)
        // Closed, the popup hands the focus back to the guide's programme once its removal is
        // done: the removal refocuses the window, whose entry (the bar) redirects to its tab.
        DisposableEffect(Unit) { onDispose { scope.launch { gridView.value?.requestFocus() } } }
    }
}

/**
 * A programme's actions (FavouriteActionsContent: its title, channel and times, then Add to or
 * Remove from My TV, the reminder, and Remove from Watch List for a watched channel), each with its
 * toast, after which the popup closes; Back closes it.
 */
@Composable
fun ProgramActionDialog(
    channel: LiveChannel,
    program: MergedProgram,
    viewModel: LiveTvViewModel,
    shown: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val format = remember { SimpleDateFormat("EEE HH:mm", Locale.UK) }
    val myTv = remember { FocusRequester() }
    val reminder = remember { FocusRequester() }
    val watchList = remember { FocusRequester() }
    // The hold of OK that opened the popup goes on here: its repeats and key-up would click the
    // focused row, so OK acts only after a fresh press (repeat count 0).
    val freshOk = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xAA000000)).testTag("program_popup").onPreviewKeyEvent {
            val ok = it.key == Key.DirectionCenter || it.key == Key.Enter || it.key == Key.NumPadEnter
            if (ok && it.type == KeyEventType.KeyDown && it.nativeKeyEvent.repeatCount == 0) freshOk.value = true
            ok && !freshOk.value
        },
        contentAlignment = Alignment.Center,
    ) {
        FavouriteActionsContent(
            title = program.title,
            subtitle = channel.name + "  " + format.format(Date(program.startTimestamp * 1000L)) + " - " +
                format.format(Date(program.endTimestamp * 1000L)),
            showWatchList = viewModel.isInWatchHistory(channel.streamId),
            isInMyTv = viewModel.isFavorite(channel.streamId),
            isReminderSet = viewModel.hasReminder(program.startTimestamp, channel.streamId),
            myTvModifier = myTv,
            reminderModifier = reminder,
            watchListModifier = watchList,
            backPressed = remember { mutableStateOf(false) },
            onMyTvClick = { shown.value = false },
            onReminderClick = { ReadOrReminderAction(viewModel, program, channel, context, shown).invoke() },
            onWatchListClick = { ChannelToggleAction(viewModel, channel, context, shown, 1).invoke() },
            onMyTvToggle = { ChannelToggleAction(viewModel, channel, context, shown, 0).invoke() },
        )
    }
    LaunchedEffect(Unit) { runCatching { myTv.requestFocus() } }
}

/** One action row of the programme actions: its icon and label; focus shows as a lighter fill. */
@Composable
fun ActionButton(
    icon: ImageVector,
    label: String,
    focusRequester: FocusRequester,
    upRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 4.dp)
            .background(if (focused.value) Color(0xFF3A3A3A) else Color.Transparent, RoundedCornerShape(8.dp))
            .focusRequester(focusRequester)
            .focusProperties {
                upRequester?.let { up = it }
                downRequester?.let { down = it }
            }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(16.dp))
        Text(label, color = Color.White, fontSize = 22.sp)
    }
}

/** The regions, then My Channels and the region's categories; the selected ones are filled. */
@Composable
fun CategoryRow(
    regions: List<String>,
    region: String,
    onRegionSelected: (String) -> Unit,
    categories: List<Category>,
    selectedCategoryId: String?,
    focusRequester: FocusRequester,
    onCategorySelected: (String) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp)) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(end = 16.dp).testTag("live_tv_regions"),
        ) {
            items(regions, key = { it }) { name ->
                CategoryPill(name, name == region) { onRegionSelected(name) }
            }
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
 * The programme guide of the loaded channels: ProgramGridView, built by GuideLayoutBuilder into
 * [gridView] (its channel logos through [imageLoader]), fed with the channels, their EPG rows and
 * the clock; focus, selection, paging and favourites go to [viewModel].
 */
@Composable
fun EpgGrid(
    channels: List<LiveChannel>,
    rowStates: Map<String, EpgChannelData>,
    now: Long,
    viewModel: LiveTvViewModel,
    gridView: MutableState<ProgramGridView?>,
    imageLoader: CronetImageLoader,
    onProgramClick: (LiveChannel) -> Unit,
    onChannelFocused: (LiveChannel) -> Unit,
    onNavigateUp: () -> Unit,
    onLoadMore: () -> Unit,
    onLongPressChannel: (Any?) -> Any?,
    onProgramLongPress: (LiveChannel, MergedProgram) -> Unit,
    modifier: Modifier = Modifier,
) {
    val onLongPress by rememberUpdatedState(onProgramLongPress)
    val onClick by rememberUpdatedState(onProgramClick)
    val onFocused by rememberUpdatedState(onChannelFocused)
    val onUp by rememberUpdatedState(onNavigateUp)
    val onMore by rememberUpdatedState(onLoadMore)
    val onChannelLongPress by rememberUpdatedState(onLongPressChannel)
    val scope = rememberCoroutineScope()
    // The rows the view model loads or hands on again (its warm after entry) reach the grid, whose
    // data the entry's reset (ResetEpgCoroutine) cleared.
    LaunchedEffect(viewModel) { viewModel.rowUpdates.collect { gridView.value?.epgData = viewModel.rowStates.value } }
    val factory = remember(imageLoader) {
        GuideLayoutBuilder(
            gridView,
            null,
            { onClick(it as LiveChannel) },
            { channel, program -> viewModel.onProgrammeSelected(channel as LiveChannel, program as EpgListing) },
            { viewModel.onChannelFocused(it as LiveChannel); onFocused(it) },
            { first, last ->
                viewModel.firstVisibleIndex = first as Int
                viewModel.lastVisibleIndex = last as Int
                viewModel.prefetchAhead(last)
                viewModel.scheduleViewportRefresh()
            },
            { onChannelLongPress(it) },
            { channel, program -> onLongPress(channel as LiveChannel, program as MergedProgram) },
            { onUp() },
            { onMore() },
            {},
            viewModel.canLoadMore(),
            scope,
            imageLoader,
        )
    }
    Box(modifier = modifier) {
        AndroidView(
            factory = factory,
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

/**
 * An adult category: its A-Z letter rails, Recently Watched first when there is one
 * (LiveTvViewModel.channelGroups), each a row of ChannelListItems cards (ThumbnailCard). Back from
 * the player the focus returns to the card played (ChannelCheckJob); the last rows near, the next
 * chunk loads (ProgressCollector).
 */
@Composable
fun ChannelGroupList(
    groups: List<ChannelGroup>,
    viewModel: LiveTvViewModel,
    lastPlayedId: String?,
    onItemClick: (LiveChannel, Int) -> Unit,
    onSelect: (LiveChannel) -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    val playedFocus = remember { FocusRequester() }
    val firstFocus = remember { FocusRequester() }
    val hasFocused = remember { mutableStateOf(false) }
    LaunchedEffect(groups) { ChannelCheckJob(lastPlayedId, groups, listState, playedFocus, {}, hasFocused).execute() }
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index to listState.layoutInfo.totalItemsCount }
            .collect(ProgressCollector(onLoadMore, true))
    }
    @Suppress("UNCHECKED_CAST")
    LazyColumn(state = listState, modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items(groups.size, key = AdultKeyMapper(groups, 1) as (Int) -> Any) { i ->
            val rail = groups[i]
            Column(modifier = Modifier.padding(horizontal = 24.dp)) {
                Text(rail.letter, color = Color.White, fontSize = 18.sp, modifier = Modifier.padding(bottom = 6.dp))
                val cards = ChannelListItems(
                    rail.channels, rail.channels.indexOfFirst { it.streamId == lastPlayedId }, playedFocus,
                    i == 0, firstFocus, { viewModel.isFavorite(it) }, onItemClick,
                    { viewModel.onChannelClicked(it) }, {}, onSelect, {},
                )
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(rail.channels.size, key = AdultKeyMapper(rail.channels, 0) as (Int) -> Any) { index -> cards(this, index) }
                }
            }
        }
    }
}

/**
 * One adult channel card (ChannelInfoCard: its name, "18+", the favourite mark). OK plays it, OK
 * held and focus select it, MENU adds it to My TV or removes it (MyTvKeyAction, with its toast).
 */
@Composable
fun ThumbnailCard(
    modifier: Modifier,
    name: String,
    favorite: Boolean,
    onClick: () -> Unit,
    onFavorite: () -> Any?,
    onSelect: () -> Any?,
    onLongPress: () -> Any?,
    onFocused: (() -> Unit)?,
) {
    val context = LocalContext.current
    val focused = remember { mutableStateOf(false) }
    val held = remember { mutableStateOf(false) }
    val onKey = MyTvKeyAction(null, onLongPress, onClick, onFavorite, favorite, context, held)
    Column(
        modifier = modifier
            .size(220.dp, 124.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(2.dp, if (focused.value) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
            .onFocusChanged {
                focused.value = it.isFocused
                if (it.isFocused) {
                    onSelect()
                    onFocused?.invoke()
                }
            }
            .onKeyEvent { onKey.invoke(it) as Boolean }
            .clickable(onClick = onClick)
            .focusable(),
    ) {
        ChannelInfoCard(favorite, name).invoke(this)
    }
}
