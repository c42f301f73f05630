/*
 * Builds a search screen. SearchScreen collects every result list, loading flag and error from
 * SearchViewModel, drops adult channels when the parental setting is on, and lays the result
 * sections out in a LazyColumn ordered by result count. Each section goes through SectionHeader,
 * which emits a header item and then either LoadingRow or a horizontal row of focusable cards
 * (ContentRow, CategoryList, CategoryGrid or ItemRow). Movie, series and channel cards share one
 * key scheme: a short select press clicks, while a held select fires a second callback once and
 * swallows the release. Playback navigation sets a flag so focus goes back to the Back button on
 * resume, and buildLogoUrl turns a channel into a player route that carries a square logo URL.
 */
package app.catalog2

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.parental.ParentalControls
import app.components.ActionButton as ToolbarButton
import app.components.VoiceSearchTrigger
import app.components.formatEventTime
import app.components.rememberVoiceSearchLauncher
import app.remoteconfig.RemoteConfigHolder
import app.events.eventEndEpoch
import app.events.isEventEnded
import app.catalog.LogoUrls as LogoConfig
import app.navigation2.PlayerUrlBuilder
import app.theme.AccentColor
import app.theme.BackgroundTop
import theme.AppColors.TextPrimary
import theme.AppColors.TextSecondary
import app.theme.TopBarColor
import app.image.CronetImageLoader
import favorites.ContentType
import app.player.ui.VodCardProgress
import com.drareza.config.RemoteConfig
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SearchApiPerson
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.player.SearchDirectPlayStore
import kotlinx.coroutines.launch

/**
 * Default container color for movie, series and person cards, and for channel cards that are
 * neither live now nor ended.
 */
private val ColorSurfaceDark = Color(0xFF242626)

private val ColorAccentBlue = Color(0xFF00A8E1)

/**
 * Background of the round heart badge drawn by FavoriteHeader.
 */
private val ColorLightGrey = Color(0xFFE91E63)

/**
 * Container color of an event card whose event is running now.
 */
private val ColorCardBackground = Color(0xFF1E7E4D)

/**
 * Thin border color that marks a running event while the card is not focused.
 */
private val ColorHighlight = Color(0xFF3FD37F)

/**
 * Container color of an event card whose event has ended.
 */
private val ColorTextMuted = Color(0xFF2E2226)

/**
 * Horizontal row of live channel cards.
 */
@Composable
fun ContentRow(
    list: List<LiveChannel>,
    title: String,
    compactCards: Boolean = false,
    showLogos: Boolean = false,
    isEventRow: Boolean = false,
    viewModel: SearchViewModel,
    kind: ContentType,
    onClick: (LiveChannel) -> Unit,
    onLongClick: (LiveChannel) -> Unit,
) {
    // Each channel becomes one LiveChannelCard. compactCards switches to the variable-height
    // layout and hides the subtitle, and isEventRow turns on the live and ended checks. The row's
    // title string is shown as each card's subtitle. Only eventStartEpoch is passed as a time, so
    // the card's end check goes through eventEndEpoch with no stop time.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // onClick fires on a normal select or tap. onLongClick is handed to the card as onFocus,
        // which the card calls only when select is held down.
        items(list) { channel ->
            LiveChannelCard(
                streamId = channel.streamId,
                name = channel.name,
                isLive = compactCards,
                showLogo = showLogos,
                isEvent = isEventRow,
                startTime = channel.eventStartEpoch,
                endTime = null,
                status = null,
                subtitle = title,
                title = null,
                eventStart = null,
                eventEnd = null,
                isEnded = false,
                onClick = { onClick(channel) },
                onFocus = { onLongClick(channel) },
            )
        }
    }
}

/**
 * Centered spinner with a loading message.
 */
@Composable
fun LoadingRow(text: String) {
    // Spinner and text sit side by side, centered across the full width, with the same 24 dp side
    // padding as the card rows.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color(0xFF00A8E1),
                strokeWidth = 2.dp,
            )
            Text(text = text, color = TextSecondary, fontSize = 14.sp)
        }
    }
}

/**
 * Horizontal row of person cards.
 */
@Composable
fun ItemRow(list: List<SearchApiPerson>, r: CronetImageLoader, onClick: (SearchApiPerson) -> Unit) {
    // Person cards are 140 dp wide at 2:3, narrower than the 200 dp content cards, with a 12 dp
    // gap between them.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(list) { person ->
            PersonCard(person = person, r = r, onClick = { onClick(person) })
        }
    }
}

/**
 * Horizontal row of movie cards with favorite and progress state.
 */
@Composable
fun CategoryList(
    list: List<VodMovie>,
    r: CronetImageLoader,
    viewModel: SearchViewModel,
    map: Map<String, VodCardProgress>,
    set: Set<String>,
    onClick: (VodMovie) -> Unit,
) {
    // Progress and favorite state are looked up by the movie's streamId as a string, so the map
    // and set must be keyed the same way.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(list) { movie ->
            val id = movie.streamId.toString()
            // A missing key yields null, which hides the bar and passes no progress to the card.
            val progress = map[id]
            // A short press opens the movie through onClick. Holding select calls
            // toggleMovieFavorite through the card's onFocus.
            MovieCard(
                movie = movie,
                r = r,
                isFavorite = id in set,
                showProgress = progress != null,
                progress = progress,
                onClick = { onClick(movie) },
                onFocus = { viewModel.toggleMovieFavorite(movie) },
            )
        }
    }
}

/**
 * Horizontal row of series cards with favorite and progress state.
 */
@Composable
fun CategoryGrid(
    list: List<SeriesItem>,
    r: CronetImageLoader,
    viewModel: SearchViewModel,
    map: Map<String, VodCardProgress>,
    set: Set<String>,
    onClick: (SeriesItem) -> Unit,
) {
    // Works like CategoryList, but keyed by seriesId, and a held select calls
    // toggleSeriesFavorite.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(list) { item ->
            val id = item.seriesId.toString()
            val progress = map[id]
            SeriesCard(
                item = item,
                r = r,
                isFavorite = id in set,
                showProgress = progress != null,
                progress = progress,
                onClick = { onClick(item) },
                onFocus = { viewModel.toggleSeriesFavorite(item) },
            )
        }
    }
}

/**
 * Adds a result section: a header, then either a loading row or the content when there are results.
 */
fun LazyListScope.SectionHeader(
    title: String,
    count: Int,
    isLoading: Boolean,
    subtitle: String,
    content: @Composable () -> Unit,
) {
    // The header shows the count only after loading ends with at least one result. For example,
    // title X with count 3 reads "X (3)", while a loading or empty section reads just "X".
    item {
        HeaderText(if (isLoading || count == 0) title else "$title ($count)")
    }
    // Loading takes priority over content: a section still loading shows only LoadingRow with the
    // subtitle text. A finished section with zero results leaves the header with nothing under it.
    if (isLoading) {
        item { LoadingRow(subtitle) }
    } else if (count > 0) {
        // The whole row is a single LazyColumn item, so the column scrolls by section and each row
        // scrolls its own cards.
        item { content() }
    }
}

/**
 * Renders the toolbar, then either an empty prompt or the result sections, all driven by view
 * model state. value is an initial query applied once per distinct value. cardContent is the image
 * loader handed down to the movie, series and person rows.
 */
@Composable
fun SearchScreen(
    value: String?,
    onInitialQueryConsumed: () -> Unit,
    onNavigateToPlayer: (String, String) -> Unit,
    onNavigateToMovieDetail: (VodMovie) -> Unit,
    onNavigateToSeriesDetail: (SeriesItem) -> Unit,
    onNavigateToPerson: (Int, String) -> Unit,
    onBack: () -> Unit,
    cardContent: CronetImageLoader,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    // Each flow is collected as Compose state, so any new emission recomposes the screen.
    val query by viewModel.query.collectAsState()
    val liveResults by viewModel.liveChannels.collectAsState()
    val eventResults by viewModel.eventChannels.collectAsState()
    val channels247Results by viewModel.channels247.collectAsState()
    val teamChannelResults by viewModel.teamChannels.collectAsState()
    // The parental setting is read once per Context and remembered. A change made while the screen
    // is shown is picked up only when the Context changes or the screen is rebuilt.
    val hideAdult = LocalContext.current.let { remember(it) { ParentalControls(it).isAdultHidden() } }

    // Adult channels are dropped from every live list while the parental filter is on.
    val liveChannels = remember(liveResults, hideAdult) {
        // Only channels with isAdult equal to 1 are removed; any other value keeps the channel.
        if (hideAdult) liveResults.filter { it.isAdult != 1 } else liveResults
    }
    val eventChannels = remember(eventResults, hideAdult) {
        if (hideAdult) eventResults.filter { it.isAdult != 1 } else eventResults
    }
    val channels247 = remember(channels247Results, hideAdult) {
        if (hideAdult) channels247Results.filter { it.isAdult != 1 } else channels247Results
    }
    val teamChannels = remember(teamChannelResults, hideAdult) {
        if (hideAdult) teamChannelResults.filter { it.isAdult != 1 } else teamChannelResults
    }

    val movieResults by viewModel.movies.collectAsState()
    val seriesResults by viewModel.series.collectAsState()
    val movieProgress by viewModel.vodProgress.collectAsState()
    val seriesProgress by viewModel.vodProgressByKey.collectAsState()
    // Favorite ids are recomputed on every recomposition. A movie is checked by tmdbId when
    // present, falling back to streamId, but the set stores streamId because that is what
    // CategoryList looks up.
    val movieFavoriteIds = movieResults.filter { viewModel.isFavorite(it.tmdbId ?: it.streamId, ContentType.MOVIE) }.map { it.streamId }.toSet()
    // Series favorites are checked and stored by seriesId alone.
    val seriesFavoriteIds = seriesResults.filter { viewModel.isFavorite(it.seriesId, ContentType.SERIES) }.map { it.seriesId }.toSet()
    val peopleResults by viewModel.people.collectAsState()
    val isLiveLoading by viewModel.liveLoading.collectAsState()
    val isEventsLoading by viewModel.eventsLoading.collectAsState()
    val isMoviesLoading by viewModel.moviesLoading.collectAsState()
    val isSeriesLoading by viewModel.seriesLoading.collectAsState()
    val isChannels247Loading by viewModel.channels247Loading.collectAsState()
    val isTeamChannelsLoading by viewModel.teamLoading.collectAsState()
    val isPeopleLoading by viewModel.peopleLoading.collectAsState()
    val message by viewModel.searchError.collectAsState()
    // True while any of the seven searches is running; together with a blank query, it decides
    // whether the empty prompt is shown.
    val isSearching = isLiveLoading || isEventsLoading || isMoviesLoading || isSeriesLoading || isChannels247Loading || isTeamChannelsLoading || isPeopleLoading
    // A missing value becomes an empty string. It is shown as the subtitle text on every channel
    // card and passed to each ChannelAdultCheckHandler.
    val liveLogoOspNumber = viewModel.credentialsManager.liveLogoOspNumber.orEmpty()

    val context = LocalContext.current
    // Keyed on the message, so each new error shows one toast. A null message returns early, and
    // clearMessage is called only after a toast has been shown.
    LaunchedEffect(message) {
        val text = message ?: return@LaunchedEffect
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        viewModel.clearMessage()
    }

    // One requester puts focus in the search field, at start and from the voice launcher's second
    // lambda. The other puts focus on the Back button after a return from the player.
    val searchFocusRequester = remember { FocusRequester() }
    val backFocusRequester = remember { FocusRequester() }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Set only by onPlayRoute and read by the resume observer below.
    val returnedFromPlayer = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // System back calls onBack directly; the key handler on the root Box also calls onBack on a
    // Back key-up.
    BackHandler { onBack() }

    // Restores focus when the screen resumes after playback.
    DisposableEffect(lifecycleOwner) {
        // Only a resume that follows a player launch moves focus; other resumes leave focus where
        // it was.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && returnedFromPlayer.value) {
                returnedFromPlayer.value = false
                // Focus is requested from a coroutine rather than inside the observer callback, so
                // it runs after the callback returns.
                scope.launch { backFocusRequester.requestFocus() }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a replaced lifecycle owner, or a screen that has
        // been left, from calling into this composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Hiding the keyboard and clearing focus before submitQuery takes the cursor out of the field,
    // so D-pad navigation can move on to the results.
    val onSearch = {
        keyboardController?.hide()
        focusManager.clearFocus()
        viewModel.submitQuery()
    }
    // Voice input only fills the query through updateQuery; it does not call submitQuery.
    val onVoiceResult: (String) -> Unit = { text ->
        viewModel.updateQuery(text)
        keyboardController?.hide()
        focusManager.clearFocus()
    }
    // The second lambda, run by rememberVoiceSearchLauncher, puts focus in the search field and
    // opens the soft keyboard.
    val launchVoiceSearch = rememberVoiceSearchLauncher(onVoiceResult) {
        searchFocusRequester.requestFocus()
        keyboardController?.show()
    }
    // rememberUpdatedState lets the global handler call the latest launcher without re-running the
    // effect below.
    val currentVoiceSearch by rememberUpdatedState(launchVoiceSearch)
    DisposableEffect(Unit) {
        // VoiceSearchTrigger.handler is a shared global, set on entry and cleared to null on
        // dispose.
        VoiceSearchTrigger.handler = { currentVoiceSearch() }
        onDispose { VoiceSearchTrigger.handler = null }
    }

    // Sets the return flag before navigating, and passes the current query along with the player
    // route (a channel row's OK builds it in ChannelAdultCheckHandler, after the PIN for an adult
    // channel).
    val onPlayRoute: (Any) -> Unit = { route ->
        returnedFromPlayer.value = true
        onNavigateToPlayer(route as String, query)
    }
    // A team channel plays through the sport team lookup (SearchViewModel.playTeamChannel); a
    // failed lookup shows searchError instead.
    val onPlayTeamChannel: (LiveChannel) -> Unit = { channel ->
        viewModel.playTeamChannel(channel, onPlayRoute)
    }

    // Runs whenever value changes. A null or blank value does nothing; otherwise the query is
    // filled, submitted, and only then is onInitialQueryConsumed called.
    LaunchedEffect(value) {
        if (!value.isNullOrBlank()) {
            viewModel.updateQuery(value)
            viewModel.submitQuery()
            onInitialQueryConsumed()
        }
    }
    // The search field takes focus once, when the screen first composes.
    LaunchedEffect(Unit) {
        searchFocusRequester.requestFocus()
    }

    // onPreviewKeyEvent sees keys before any focused child, so a Back key-up is consumed here even
    // while the text field has focus. All other keys return false and pass on.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                    onBack()
                    true
                } else {
                    false
                }
            }
            .background(Brush.verticalGradient(listOf(BackgroundTop, Color(0xFF0A0F1C)))),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(TopBarColor)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // This button carries backFocusRequester, the target of the focus restore on
                // resume.
                ToolbarButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.CenterStart),
                    label = "Back",
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    focusRequester = backFocusRequester,
                )
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Field focus drives the border and background colors of the decoration box
                    // below.
                    var searchFieldFocused by remember { mutableStateOf(false) }
                    val borderColor = if (searchFieldFocused) AccentColor else Color(0xFF3A4A5F)
                    val fieldBackground = if (searchFieldFocused) Color(0xFF1E2D3D) else Color(0xFF2A3A4F)
                    // Each keystroke goes straight to updateQuery. The IME Search action runs
                    // onSearch, the same as the Search button.
                    BasicTextField(
                        value = query,
                        onValueChange = viewModel::updateQuery,
                        modifier = Modifier
                            .widthIn(min = 240.dp, max = 360.dp)
                            .focusRequester(searchFocusRequester)
                            .onFocusChanged { searchFieldFocused = it.isFocused },
                        textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                        singleLine = true,
                        cursorBrush = SolidColor(AccentColor),
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier
                                    .background(fieldBackground, RoundedCornerShape(8.dp))
                                    .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                                    .padding(horizontal = 14.dp, vertical = 10.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // The placeholder and innerTextField share one box, so the hint
                                // shows under the cursor while the query is empty and disappears
                                // with the first character.
                                if (query.isEmpty()) Text("Search Live TV, Movies and Series", color = TextSecondary, fontSize = 14.sp, maxLines = 1); innerTextField()
                            }
                        },
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The Voice button calls the launcher directly; VoiceSearchTrigger reaches the
                    // same launcher through currentVoiceSearch.
                    ToolbarButton(
                        onClick = launchVoiceSearch,
                        label = "Voice",
                        contentDescription = "Voice search",
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    ToolbarButton(
                        onClick = { onSearch() },
                        label = "Search",
                        icon = Icons.Default.Search,
                        contentDescription = "Search",
                    )
                }
            }

            // The prompt appears only when nothing is loading and the query is blank. Any
            // non-blank text switches to the section list, even before a search is submitted.
            if (!isSearching && query.isBlank()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = TextSecondary,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(text = "Enter a search term", color = TextSecondary, fontSize = 16.sp)
                    }
                }
            } else {
                // The order is recomputed only when a list size or a loading flag changes, since
                // the sort reads nothing else.
                val sections = remember(
                    movieResults.size,
                    seriesResults.size,
                    channels247.size,
                    teamChannels.size,
                    liveChannels.size,
                    eventChannels.size,
                    peopleResults.size,
                    isMoviesLoading,
                    isSeriesLoading,
                    isChannels247Loading,
                    isTeamChannelsLoading,
                    isLiveLoading,
                    isEventsLoading,
                    isPeopleLoading,
                ) {
                    // Sections are sorted by result count, highest first. sortedByDescending is
                    // stable, so ties keep this listed order. For example, movies 3, series 0,
                    // live 5 and all others 0 give LIVE_TV, MOVIES, SERIES, EVENTS, TEAM_CHANNELS,
                    // CHANNELS_247, PEOPLE.
                    listOf(
                        SearchSection.MOVIES to SectionSummary(movieResults.size, isMoviesLoading),
                        SearchSection.SERIES to SectionSummary(seriesResults.size, isSeriesLoading),
                        SearchSection.LIVE_TV to SectionSummary(liveChannels.size, isLiveLoading),
                        SearchSection.EVENTS to SectionSummary(eventChannels.size, isEventsLoading),
                        SearchSection.TEAM_CHANNELS to SectionSummary(teamChannels.size, isTeamChannelsLoading),
                        SearchSection.CHANNELS_247 to SectionSummary(channels247.size, isChannels247Loading),
                        SearchSection.PEOPLE to SectionSummary(peopleResults.size, isPeopleLoading),
                    ).sortedByDescending { it.second.count }
                        .map { it.first }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 16.dp),
                ) {
                    // Every section is emitted, including empty ones; SectionHeader decides
                    // whether anything appears below the header.
                    sections.forEach { section ->
                        when (section) {
                            SearchSection.MOVIES -> SectionHeader(
                                section.title, movieResults.size, isMoviesLoading, section.loadingText,
                            ) {
                                // Movie progress comes from vodProgress, and the favorite set
                                // holds movie streamIds.
                                CategoryList(
                                    movieResults, cardContent, viewModel, movieProgress, movieFavoriteIds,
                                    onNavigateToMovieDetail,
                                )
                            }
                            SearchSection.SERIES -> SectionHeader(
                                section.title, seriesResults.size, isSeriesLoading, section.loadingText,
                            ) {
                                // Series progress comes from vodProgressByKey, and the favorite
                                // set holds seriesIds.
                                CategoryGrid(
                                    seriesResults, cardContent, viewModel, seriesProgress, seriesFavoriteIds,
                                    onNavigateToSeriesDetail,
                                )
                            }
                            // Live channel cards use the default 16:9 size with no event timing.
                            SearchSection.LIVE_TV -> SectionHeader(
                                section.title, liveChannels.size, isLiveLoading, section.loadingText,
                            ) {
                                // Holding select on a card toggles the channel in My TV, and its
                                // release is swallowed rather than opening the player.
                                ContentRow(
                                    list = liveChannels,
                                    title = liveLogoOspNumber,
                                    viewModel = viewModel,
                                    kind = ContentType.LIVE_TV,
                                    onClick = ChannelAdultCheckHandler(0, liveLogoOspNumber, onPlayRoute),
                                    onLongClick = ChannelClickHandler(viewModel, 0),
                                )
                            }
                            SearchSection.EVENTS -> SectionHeader(
                                section.title, eventChannels.size, isEventsLoading, section.loadingText,
                            ) {
                                // Event cards are compact and run the live and ended checks, so
                                // each shows its running, ended or start-time state.
                                ContentRow(
                                    list = eventChannels,
                                    title = liveLogoOspNumber,
                                    compactCards = true,
                                    isEventRow = true,
                                    viewModel = viewModel,
                                    kind = ContentType.SPORT,
                                    onClick = ChannelAdultCheckHandler(2, liveLogoOspNumber, onPlayRoute),
                                    onLongClick = ChannelClickHandler(viewModel, 3),
                                )
                            }
                            SearchSection.TEAM_CHANNELS -> SectionHeader(
                                section.title, teamChannels.size, isTeamChannelsLoading, section.loadingText,
                            ) {
                                // Team channels show logos and play through onPlayTeamChannel
                                // rather than ChannelAdultCheckHandler.
                                ContentRow(
                                    list = teamChannels,
                                    title = liveLogoOspNumber,
                                    showLogos = true,
                                    viewModel = viewModel,
                                    kind = ContentType.SPORT,
                                    onClick = onPlayTeamChannel,
                                    onLongClick = ChannelClickHandler(viewModel, 4),
                                )
                            }
                            SearchSection.CHANNELS_247 -> SectionHeader(
                                section.title, channels247.size, isChannels247Loading, section.loadingText,
                            ) {
                                // 24/7 channels use the default card layout, with
                                // ContentType.STREAM_247 as the kind.
                                ContentRow(
                                    list = channels247,
                                    title = liveLogoOspNumber,
                                    viewModel = viewModel,
                                    kind = ContentType.STREAM_247,
                                    onClick = ChannelAdultCheckHandler(1, liveLogoOspNumber, onPlayRoute),
                                    onLongClick = ChannelClickHandler(viewModel, 1),
                                )
                            }
                            SearchSection.PEOPLE -> SectionHeader(
                                section.title, peopleResults.size, isPeopleLoading, section.loadingText,
                            ) {
                                // A tap on a person card navigates with that person's id and name.
                                ItemRow(peopleResults, cardContent) { person ->
                                    onNavigateToPerson(person.id, person.name)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A focusable 16:9 movie card that grows on focus and shows the title, an optional progress bar
 * and a favorite badge. onClick handles a normal selection through clickable, and onFocus is
 * called once for each held select press.
 */
@Composable
fun MovieCard(
    movie: VodMovie,
    r: CronetImageLoader,
    isFavorite: Boolean,
    showProgress: Boolean,
    progress: VodCardProgress?,
    onClick: () -> Unit,
    onFocus: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    val longPressHandled = remember { mutableStateOf(false) }
    // graphicsLayer scaling does not change layout, so neighbouring cards keep their positions.
    // zIndex draws the focused card above them, so its enlarged edge is not hidden.
    val scale = if (focused.value) 1.15f else 1.0f
    // Without progress data there is no VodCardProgress, and the bar below is not drawn.
    val cardProgress = if (progress != null) VodCardProgress(progress.positionMs, progress.durationMs) else null
    // Falls back to 0 when there is no progress, though the bar is not drawn in that case.
    val progressFraction = cardProgress?.fraction() ?: 0f
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .zIndex(if (focused.value) 1f else 0f)
            .width(200.dp)
            .aspectRatio(16f / 9f)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                // A held select key counts as a long press; its release must not also click.
                if (event.key != Key.DirectionCenter && event.key != Key.Enter) {
                    false
                } else if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0) {
                    // Holding select sends KeyDown with repeat 0, then repeats 1, 2 and so on,
                    // then KeyUp. Repeat 0 passes on, repeat 1 calls onFocus, and later repeats
                    // are consumed without calling it again.
                    if (!longPressHandled.value) {
                        longPressHandled.value = true
                        onFocus()
                    }
                    true
                } else if (event.type == KeyEventType.KeyUp && longPressHandled.value) {
                    // Clearing the flag on release lets the next hold fire again. A short press
                    // never sets the flag, so its KeyUp returns false and the click goes through.
                    longPressHandled.value = false
                    true
                } else {
                    false
                }
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ColorSurfaceDark),
        border = if (focused.value) BorderStroke(4.dp, Color.White) else null,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Text(
                text = movie.name,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 2,
            )
            // Needs both the caller's flag and a built progress; CategoryList derives showProgress
            // from the same null check.
            if (showProgress && cardProgress != null) {
                LinearProgressIndicator(
                    progress = { progressFraction },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(3.dp),
                )
            }
            // The badge aligns to the card's top-end corner through the BoxScope receiver.
            if (isFavorite) {
                FavoriteHeader()
            }
        }
    }
}

/**
 * Series version of MovieCard, with the same size, focus scaling, held-select handling and badge,
 * showing item.name.
 */
@Composable
fun SeriesCard(
    item: SeriesItem,
    r: CronetImageLoader,
    isFavorite: Boolean,
    showProgress: Boolean,
    progress: VodCardProgress?,
    onClick: () -> Unit,
    onFocus: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    val longPressHandled = remember { mutableStateOf(false) }
    val scale = if (focused.value) 1.15f else 1.0f
    // A null progress leaves cardProgress null, so the bar stays hidden.
    val cardProgress = if (progress != null) VodCardProgress(progress.positionMs, progress.durationMs) else null
    val progressFraction = cardProgress?.fraction() ?: 0f
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .zIndex(if (focused.value) 1f else 0f)
            .width(200.dp)
            .aspectRatio(16f / 9f)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                // A held select key counts as a long press; its release must not also click.
                if (event.key != Key.DirectionCenter && event.key != Key.Enter) {
                    false
                } else if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0) {
                    // The first repeat fires onFocus, which CategoryGrid wires to
                    // toggleSeriesFavorite; later repeats and the release are swallowed.
                    if (!longPressHandled.value) {
                        longPressHandled.value = true
                        onFocus()
                    }
                    true
                } else if (event.type == KeyEventType.KeyUp && longPressHandled.value) {
                    // Cleared on release, so the next hold can fire again and a plain press still
                    // clicks.
                    longPressHandled.value = false
                    true
                } else {
                    false
                }
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ColorSurfaceDark),
        border = if (focused.value) BorderStroke(4.dp, Color.White) else null,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Text(
                text = item.name,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 2,
            )
            if (showProgress && cardProgress != null) {
                LinearProgressIndicator(
                    progress = { progressFraction },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(3.dp),
                )
            }
            if (isFavorite) {
                FavoriteHeader()
            }
        }
    }
}

/**
 * A channel card whose size, color, border and text lines depend on isLive (the compact layout)
 * and isEvent (the live-now and ended checks). Event times are epoch seconds, matching a clock of
 * milliseconds divided by 1000.
 */
@Composable
fun LiveChannelCard(
    streamId: String,
    name: String,
    isLive: Boolean,
    showLogo: Boolean,
    isEvent: Boolean,
    startTime: Long?,
    endTime: Long?,
    status: String?,
    subtitle: String?,
    title: String?,
    eventStart: Long?,
    eventEnd: Long?,
    isEnded: Boolean,
    onClick: () -> Unit,
    onFocus: () -> Unit,
) {
    val focused = remember { mutableStateOf(false) }
    val longPressHandled = remember { mutableStateOf(false) }
    // Focus enlarges this card less than movie cards, by 1.05 instead of 1.15.
    val scale = if (focused.value) 1.05f else 1.0f
    val context = LocalContext.current
    // Throwaway channel that only carries the event times for the live/ended checks.
    val channel = remember(startTime, endTime, status) {
        LiveChannel(
            streamId = streamId,
            name = "probe",
            eventStartEpoch = startTime,
            eventStopEpoch = endTime,
        )
    }
    // Only event cards with a positive start can be live, and now must fall in [start, end), with
    // end taken from eventEndEpoch. For example, start 1000, end 4600 and now 2000 give true,
    // while now 4600 gives false.
    val isLiveNow = if (isEvent) {
        // The clock is read during composition, so the card's state changes only when it
        // recomposes, not when the clock passes start or end.
        val now = System.currentTimeMillis() / 1000
        val start = channel.eventStartEpoch ?: 0L
        if (start > 0L) {
            val end = eventEndEpoch(channel)
            now >= start && now < end
        } else {
            false
        }
    } else {
        false
    }
    // Non-event cards are never ended; event cards ask isEventEnded with the same seconds clock.
    val eventEnded = isEvent && isEventEnded(channel, System.currentTimeMillis() / 1000)
    val startsLabel = if (isEvent) {
        // When formatEventTime returns null, no start label is shown.
        formatEventTime(startTime)?.let { "Starts $it" }
    } else {
        null
    }
    // Compact cards have a 112 dp minimum height and grow with their text; the others are a fixed
    // 200 dp wide at 16:9.
    val sizeModifier = if (isLive) {
        Modifier
            .width(200.dp)
            .heightIn(min = 112.dp)
            .wrapContentHeight()
    } else {
        Modifier
            .width(200.dp)
            .aspectRatio(16f / 9f)
    }
    // The live-now color takes priority over the ended color; a card that is neither keeps the
    // default surface.
    val cardColor = if (isLiveNow) ColorCardBackground else if (eventEnded) ColorTextMuted else ColorSurfaceDark
    // The white focus border overrides the live-now highlight border.
    val border = if (focused.value) {
        BorderStroke(3.dp, Color.White)
    } else if (isLiveNow) {
        BorderStroke(1.dp, ColorHighlight)
    } else {
        null
    }
    Card(
        modifier = Modifier
            .zIndex(if (focused.value) 1f else 0f)
            .then(sizeModifier)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                // A held select key counts as a long press; its release must not also click.
                if (event.key != Key.DirectionCenter && event.key != Key.Enter) {
                    false
                } else if (event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0) {
                    // The first repeat of a held select calls onFocus, which ContentRow wires to
                    // its onLongClick; later repeats do nothing more.
                    if (!longPressHandled.value) {
                        longPressHandled.value = true
                        onFocus()
                    }
                    true
                } else if (event.type == KeyEventType.KeyUp && longPressHandled.value) {
                    longPressHandled.value = false
                    true
                } else {
                    false
                }
            },
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(containerColor = cardColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (focused.value) 16.dp else 4.dp),
        border = border,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.padding(10.dp)) {
                Text(text = name, color = Color.White, fontSize = 14.sp, maxLines = 2)
                // The second text line appears only on logo cards that are given a title.
                if (showLogo && title != null) {
                    Text(text = title, color = TextSecondary, fontSize = 12.sp, maxLines = 1)
                }
                // Compact cards drop the subtitle line.
                if (subtitle != null && !isLive) {
                    Text(text = subtitle, color = TextSecondary, fontSize = 12.sp, maxLines = 1)
                }
                // The start label shows only before the event, and is hidden while it is live and
                // after it has ended.
                if (startsLabel != null && !isLiveNow && !eventEnded) {
                    Text(text = startsLabel, color = TextSecondary, fontSize = 12.sp, maxLines = 1)
                }
            }
            // isEnded is the caller's flag, separate from the computed eventEnded, and it draws
            // the heart badge.
            if (isEnded) {
                FavoriteHeader()
            }
        }
    }
}

/**
 * A portrait person card with no long-press handling. Its key handler calls onClick itself on a
 * select key-up and consumes that key.
 */
@Composable
fun PersonCard(person: SearchApiPerson, r: CronetImageLoader, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    val scale = if (focused.value) 1.15f else 1.0f
    Card(
        modifier = Modifier
            .zIndex(if (focused.value) 1f else 0f)
            .width(140.dp)
            .aspectRatio(2f / 3f)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .focusable()
            .onKeyEvent { event ->
                if ((event.key == Key.DirectionCenter || event.key == Key.Enter) &&
                    event.type == KeyEventType.KeyUp
                ) {
                    onClick()
                    true
                } else {
                    false
                }
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ColorSurfaceDark),
        border = if (focused.value) BorderStroke(4.dp, Color.White) else null,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Text(
                text = person.name,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp),
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 2,
            )
        }
    }
}

/**
 * Small heart badge in the top-end corner of a card.
 */
@Composable
fun BoxScope.FavoriteHeader() {
    // A 20 dp badge with 10 dp corner radius is clipped to a circle, and 3 dp of inner padding
    // leaves a 14 dp heart.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(6.dp)
            .size(20.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(ColorLightGrey)
            .padding(3.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = "Favorite",
            modifier = Modifier.fillMaxSize(),
            tint = Color.White,
        )
    }
}

@Composable
fun HeaderText(text: String) {
    // A bold section title with the same 24 dp side padding as the rows beneath it.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = TextPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Remembers the channel for direct play and builds its player route with the square logo URL.
 */
fun buildLogoUrl(channel: LiveChannel, logoUrl: String, eventLogoUrl: String?): String {
    // The channel is recorded for direct play before the route is built, on every call.
    SearchDirectPlayStore.remember(channel.streamId, null)
    val streamId = channel.streamId
    val name = channel.name
    val live = channel.isLive
    val rawIsLiveLog = channel.rawIsLiveLog
    // A rawIsLiveLog of "absent" is passed on as null; any other value goes through unchanged.
    val liveLog = if (rawIsLiveLog != "absent") rawIsLiveLog else null
    val logoStreamId = channel.streamId
    // The logo size follows LogoConfig.isHighDensity: 160 when true, otherwise 107.
    val size = if (LogoConfig.isHighDensity()) 160 else 107
    val config: RemoteConfig = RemoteConfigHolder.config
    val baseUrl = config.cdn.channelLogos
    val variant = LogoConfig.getLogoDensity()
    // eventLogoUrl is used as the osp number in the logo path, with "1" when it is null.
    val ospNumber = eventLogoUrl ?: "1"
    val variantAgain = LogoConfig.getLogoDensity()
    // For example, base B, variant V, size 160, osp 1 and streamId 42 give
    // B/logos_square_V_160/osp1-42_square_V_160.webp.
    val squareLogoUrl = "$baseUrl/logos_square_${variant}_$size/osp$ospNumber-${logoStreamId}" +
        "_square_${variantAgain}_$size.webp"
    // The returned route comes from PlayerUrlBuilder with logoUrl first, then the channel's id,
    // name and live flags, and the square logo as streamIcon.
    return PlayerUrlBuilder.buildPlayerUrl(logoUrl, streamId, name, null, isLive = live, rawIsLive = liveLog, streamIcon = squareLogoUrl)
}
