/*
 * Renders a browse-and-search screen for age-gated titles that stays blank until the shared adult
 * access flag is granted. Once access is granted it loads the home rails through AdultViewModel
 * and refreshes them on every resume. It then shows a spinner, an error, a result grid or the home
 * rails, depending on uiState and on whether a query or tag filter is active. Chips, headers, "See
 * more" tiles and cards send their selections back to the view model through selectTag, or to
 * playAdultChannel. playAdultChannel builds a player URL and asks the access gate again before
 * navigating. Each focusable element handles D-pad centre and Enter on key-up itself, so it
 * responds to a remote.
 */
package app.adult

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.image.CronetImageLoader
import image.RemoteImage as NetworkImage
import app.navigation2.PlayerUrlBuilder
import app.player.ui.ResumeProgressBar
import app.player.ui.SearchField as SearchTextField
import app.player.ui.navigationBar as TopNavigationBar
import app.player.ui.VodCardProgress
import app.player.ui.adultAccessGranted
import app.player.ui.requestAdultAccess
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.XAdultHomeRail
import com.drareza.data.model.toLiveChannel
import kotlinx.coroutines.launch

val defaultIndex = 0
/**
 * Screen background behind the loading placeholder and the main column.
 */
val backgroundColor = Color(0xFF161717)
/**
 * Accent for selected chips, a focused section header and every progress spinner here.
 */
val selectedColor = Color(0xFF00A8E1)
/**
 * Fill colour of unselected chips, cards and the "See more" tile, so an unloaded image leaves this
 * colour showing.
 */
val borderColor = Color(0xFF242626)
/**
 * Colour of unfocused card titles and the "No titles" message.
 */
val secondaryTextColor = Color(0xFF9AA0A6)

/**
 * The nullable navigation callbacks are replaced by empty lambdas before they reach the navigation
 * bar, so a null one makes its tab do nothing. A view model can be passed in; otherwise one is
 * obtained from Hilt.
 */
@Composable
fun searchScreen(
    onNavigateToPlayer: (String) -> Unit,
    onBack: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToEpg: (() -> Unit)?,
    onNavigateToLive: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToFavorites: (() -> Unit)?,
    onNavigateToAccount: (() -> Unit)?,
    onNavigateToProfile: (() -> Unit)?,
    onNavigateToKids: (() -> Unit)?,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToHelp: (() -> Unit)?,
    imageLoader: CronetImageLoader?,
    viewModel: AdultViewModel? = null,
) {
    @Suppress("NAME_SHADOWING") val viewModel = viewModel ?: hiltViewModel<AdultViewModel>()
    // isUnlocked follows the shared access flag, while isReady is local and is only ever set to
    // true here, so once content is shown it stays shown for this composition.
    val isUnlocked by adultAccessGranted.collectAsState()
    var isReady by remember { mutableStateOf(false) }
    val uiState by viewModel.uiState.collectAsState()
    val navFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // Keyed on isUnlocked, so the gate is asked again each time the flag changes while it is still
    // false.
    LaunchedEffect(isUnlocked) {
        if (isUnlocked) {
            isReady = true
        } else {
            // Access is asked of the parental gate (PIN prompt when required); a refusal goes home.
            requestAdultAccess(onNavigateToHome, {}, true)
        }
    }
    // Runs when isReady first becomes true, which means the home rails are never requested before
    // access is granted.
    LaunchedEffect(isReady) {
        if (isReady) viewModel.ensureHomeLoaded()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // isReady is a key so the observer is rebuilt with the current value; without it the lambda
    // would keep the initial false and never refresh. After that, every ON_RESUME (for example on
    // return from the player) calls refresh.
    DisposableEffect(lifecycleOwner, isReady) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && isReady) viewModel.refresh()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops observers from piling up each time a key changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Nothing but the background is shown until access has been confirmed.
    if (!isReady) {
        Box(modifier = Modifier.fillMaxSize().background(backgroundColor))
        // The early return also skips the BackHandler below, so Back is not intercepted while the
        // screen is locked.
        return
    }

    // A whitespace-only query with no tag counts as no search, so the home rails are shown. A
    // selected tag alone counts as a search.
    val hasSearchQuery = uiState.query.isNotBlank() || uiState.selectedTag != null
    // Only active while a query or tag is set: the first Back clears both and returns focus to the
    // field. With neither set, Back is left to other handlers.
    BackHandler(enabled = hasSearchQuery) {
        viewModel.clearQuery()
        viewModel.clearTagFilter()
        searchFocusRequester.requestFocus()
    }
    Column(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
        // onAdultFocus moves focus into the search field from a coroutine, so focus leaves the
        // navigation bar for the search field.
        TopNavigationBar(
            onNavigateToHome = onNavigateToHome,
            onNavigateToMyTv = onNavigateToEpg ?: {},
            onNavigateToLive = onNavigateToLive,
            onNavigateToMovies = onNavigateToMovies,
            onNavigateToSeries = onNavigateToSeries,
            onNavigateToRalraVik = onNavigateToFavorites ?: {},
            onNavigateToStreams247 = onNavigateToAccount ?: {},
            onNavigateToAds = onNavigateToProfile ?: {},
            onNavigateToMessages = onNavigateToKids ?: {},
            onNavigateToSearch = onNavigateToSearch,
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToRenew = onNavigateToHelp ?: {},
            selectedTab = "18+",
            focusRequesterHome = navFocusRequester,
            onAdultFocus = { scope.launch { searchFocusRequester.requestFocus() } },
        )
        // Typing goes straight to setQuery, so the view model owns the text and the results.
        SearchBar(uiState.query, searchFocusRequester, viewModel::setQuery, viewModel::clearQuery)
        // The chip row is omitted entirely when there are no tags, rather than shown empty.
        if (uiState.tags.isNotEmpty()) {
            TagChipRow(uiState.tags.map { it.tag }, uiState.selectedTag, viewModel::selectTag, viewModel::clearTagFilter)
        }
        when {
            // Branch order matters: the home spinner and the home error appear only when no search
            // is active, so a search shows results even while the home load is running or has
            // failed. An error is shown only if there are no rails, so existing rails stay visible
            // through a failed refresh.
            uiState.isLoadingHome && !hasSearchQuery -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = selectedColor)
            }
            uiState.error != null && uiState.homeRails.isEmpty() && !hasSearchQuery -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = uiState.error ?: "Error", color = Color.White)
            }
            // Both this branch and the rails look up a saved resume position by streamId before
            // playback.
            hasSearchQuery -> ResultsList(
                label = uiState.resultLabel,
                total = uiState.resultTotal,
                loading = uiState.isLoadingResults,
                titles = uiState.resultTitles,
                imageLoader = imageLoader,
                progressFor = { streamId, duration -> viewModel.progressFor(streamId, duration) },
                onSelect = { channel -> playAdultChannel(channel, viewModel.resumePositionMs(channel.streamId), onNavigateToPlayer) },
            )
            else -> TagChipList(
                lastPlayed = uiState.lastPlayed,
                rails = uiState.homeRails,
                imageLoader = imageLoader,
                progressFor = { streamId, duration -> viewModel.progressFor(streamId, duration) },
                onTagClick = viewModel::selectTag,
                onChannelClick = { channel -> playAdultChannel(channel, viewModel.resumePositionMs(channel.streamId), onNavigateToPlayer) },
            )
        }
    }
}

@Composable
fun SearchBar(query: String, focusRequester: FocusRequester, onQueryChange: (String) -> Unit, onClear: () -> Unit) {
    // The placeholder ends in an ellipsis character, not three dots.
    SearchTextField(query, "Search titles & tags\u2026", focusRequester, onQueryChange, onClear)
}

/**
 * Heading choice: loading wins and shows "Searching…". With a label of "Comedy" and a total of 12
 * the heading is "Comedy · 12". Without a label it is "12 results".
 */
@Composable
fun ResultsList(
    label: String?,
    total: Int,
    loading: Boolean,
    titles: List<LiveChannel>,
    imageLoader: CronetImageLoader?,
    progressFor: (String, Int?) -> VodCardProgress?,
    onSelect: (LiveChannel) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        val heading = when {
            loading -> "Searching\u2026"
            label != null -> "$label \u00b7 $total"
            else -> "$total results"
        }
        Text(
            text = heading,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        when {
            // The spinner replaces the grid only when there is nothing to show yet. With earlier
            // titles present, they stay visible under the "Searching…" heading.
            loading && titles.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = selectedColor)
            }
            // An empty list that is not loading means the search returned nothing.
            titles.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "No titles", color = secondaryTextColor, fontSize = 16.sp)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Progress is worked out per card on each composition from its streamId and
                // durationSecs, and may be null.
                items(titles) { channel ->
                    ChannelCard(channel, imageLoader, progressFor(channel.streamId, channel.durationSecs), { onSelect(channel) })
                }
            }
        }
    }
}

/**
 * Selected takes precedence over focused for both fill and outline, so a focused selected chip
 * looks the same as an unfocused selected one.
 */
@Composable
fun TagChip(text: String, selected: Boolean, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    val containerColor = when {
        selected -> selectedColor
        isFocused -> Color(0xFF2A3A4F)
        else -> borderColor
    }
    val outlineColor = when {
        selected -> selectedColor
        isFocused -> Color.White
        else -> Color(0xFF3A4A5F)
    }
    // Focus state is tracked before focusable so the colours above follow D-pad movement.
    // Returning true consumes the key-up so it goes no further.
    Text(
        text = text,
        modifier = Modifier
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .background(containerColor, RoundedCornerShape(16.dp))
            .border(1.dp, outlineColor, RoundedCornerShape(16.dp))
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    )
}

/**
 * Tags are compared as plain strings. Pressing the selected tag clears the filter; pressing any
 * other tag replaces the selection.
 */
@Composable
fun TagChipRow(tags: List<String>, selectedTag: String?, onSelectTag: (String) -> Unit, onClearTag: () -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(24.dp, 4.dp, 24.dp, 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(tags) { tag ->
            TagChip(tag, tag == selectedTag) {
                if (tag == selectedTag) onClearTag() else onSelectTag(tag)
            }
        }
    }
}

/**
 * The last-played row, if any, comes first with no header. Each rail then adds a header and a row
 * of cards, and both lead to selectTag for that rail's tag, the same call the chip row makes.
 */
@Composable
fun TagChipList(
    lastPlayed: List<LiveChannel>,
    rails: List<XAdultHomeRail>,
    imageLoader: CronetImageLoader?,
    progressFor: (String, Int?) -> VodCardProgress?,
    onTagClick: (String) -> Unit,
    onChannelClick: (LiveChannel) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
        if (lastPlayed.isNotEmpty()) {
            item {
                ChannelLockRow(lastPlayed, imageLoader, progressFor, onChannelClick)
            }
        }
        items(rails) { rail ->
            SectionHeader(rail.tag, true) { onTagClick(rail.tag) }
            // Rail titles are converted to LiveChannel so they share the card and playback path
            // with search results.
            val channels = rail.titles.map { it.toLiveChannel() }
            // The tile count is the rail total minus the titles shown: a count of 40 with 12
            // titles gives "See 28 more". A result of zero or less hides the tile.
            ChannelLockRow(channels, imageLoader, progressFor, onChannelClick, rail.count - channels.size) {
                onTagClick(rail.tag)
            }
        }
    }
}

/**
 * Non-interactive headers get no focus handling, so isFocused stays false and the title stays
 * white.
 */
@Composable
fun SectionHeader(title: String, interactive: Boolean = false, onClick: () -> Unit = {}) {
    var isFocused by remember { mutableStateOf(false) }
    // Only the first character is title-cased: "comedy clips" becomes "Comedy clips", and a first
    // character that is not lower case is kept as is.
    val displayTitle = title.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    val interactionModifier = if (interactive) {
        // There is no clickable here, so an interactive header responds only to centre or Enter
        // key-up, not to a tap.
        Modifier
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
    } else {
        Modifier
    }
    Text(
        text = displayTitle,
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 8.dp).then(interactionModifier),
        color = if (isFocused) selectedColor else Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Cards here are always compact, and the optional tile is added after the last card when
 * seeMoreCount is positive.
 */
@Composable
fun ChannelLockRow(
    channels: List<LiveChannel>,
    imageLoader: CronetImageLoader?,
    progressFor: (String, Int?) -> VodCardProgress?,
    onChannelClick: (LiveChannel) -> Unit,
    seeMoreCount: Int = 0,
    onSeeMore: () -> Unit = {},
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(channels) { channel ->
            ChannelCard(channel, imageLoader, progressFor(channel.streamId, channel.durationSecs), { onChannelClick(channel) }, compact = true)
        }
        if (seeMoreCount > 0) {
            item {
                ShowMoreButton(seeMoreCount, onSeeMore)
            }
        }
    }
}

@Composable
fun ShowMoreButton(count: Int, onClick: () -> Unit) {
    // The tile uses the compact card size of 128 by 180 dp so it lines up with the cards in the
    // same row.
    var isFocused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(128.dp, 180.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(borderColor)
            .border(
                if (isFocused) 2.dp else 0.dp,
                if (isFocused) Color.White else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "See $count more",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Compact cards are 128 by 180 dp for rows, and full cards are 140 by 196 dp, matching the grid's
 * 140 dp adaptive column width.
 */
@Composable
fun ChannelCard(
    channel: LiveChannel,
    imageLoader: CronetImageLoader?,
    progress: VodCardProgress?,
    onClick: () -> Unit,
    compact: Boolean = false,
) {
    var isFocused by remember { mutableStateOf(false) }
    val cardWidth = if (compact) 128.dp else 140.dp
    val cardHeight = if (compact) 180.dp else 196.dp
    Column(modifier = Modifier.width(cardWidth)) {
        Box(
            modifier = Modifier
                .size(cardWidth, cardHeight)
                .clip(RoundedCornerShape(8.dp))
                .background(borderColor)
                .border(
                    if (isFocused) 2.dp else 0.dp,
                    if (isFocused) Color.White else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .onFocusChanged { isFocused = it.isFocused }
                .clickable(onClick = onClick)
                .focusable()
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                        onClick()
                        true
                    } else {
                        false
                    }
                },
        ) {
            // Without a loader no image is drawn, so the card shows only its fill, the progress
            // bar and the duration badge.
            if (imageLoader != null) NetworkImage(channel.streamIcon, channel.name, Modifier.fillMaxSize(), imageLoader, ContentScale.Crop)
            if (progress != null) {
                // The focus state is passed on so the bar can react to the card being focused.
                ResumeProgressBar(isFocused, progress, false)
            }
            val duration = channel.duration
            // The duration badge is drawn only when the channel has a duration string, and sits
            // over the image in the top-right corner.
            if (duration != null) {
                Text(
                    text = duration,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .background(Color(0xAA000000), RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Names longer than two lines are cut with an ellipsis, and they brighten to white while
        // the card is focused.
        Text(
            text = channel.name,
            color = if (isFocused) Color.White else secondaryTextColor,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * Playback is always requested as a non-live mp4 item of stream type "xxx" with no direct stream
 * URL. A saved position of 0 or less sends a null start position, so playback starts from the
 * beginning.
 */
fun playAdultChannel(channel: LiveChannel, lastPositionMs: Long, onNavigateToPlayer: (String) -> Unit) {
    val url = PlayerUrlBuilder.buildPlayerUrl(
        streamType = "xxx",
        streamId = channel.streamId,
        streamName = channel.name,
        streamUrl = null,
        isLive = false,
        rawIsLive = "adult_vod_forced_false",
        streamIcon = channel.streamIcon,
        extension = "mp4",
        startPosition = if (lastPositionMs > 0L) lastPositionMs else null,
    )
    // The access gate is asked again before every playback, and the navigation happens only in its
    // success callback. Null is passed where searchScreen passes onNavigateToHome.
    requestAdultAccess(null, { onNavigateToPlayer(url) }, true)
}
