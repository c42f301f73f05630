/*
 * Renders the episodes section of a series detail screen for D-pad input: a row of season tabs
 * above a horizontally scrolling row of episode cards. SeriesDetailBody lays out the heading,
 * SeasonTabRow and SeasonEpisodes, and each episode becomes an EpisodeItem wrapping an
 * EpisodeCard. Pressing an episode either opens the player route built by buildEpisodeItem or,
 * when saved progress is above zero and below the 0.93 fraction, first shows ResumeDialog. Both
 * paths record the series, episode and season through saveFocusMemory before navigating. Up and
 * down focus moves use FocusRequesters supplied by the caller, and a remembered episode id scrolls
 * its card into view and focuses it.
 */
package app.seriesdetail

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.components.EpisodeProgress
import app.components.RowContainer
import app.components.WatchProgressOverlay
import image.RemoteImage
import app.navigation2.PlayerUrlBuilder
import app.thumbnails.episodeThumbnailUrl
import app.image.CronetImageLoader as ImageLoader
import com.drareza.data.api.SeriesEpisodeProgressItem
import com.drareza.data.model.Episode
import com.drareza.data.model.Season
import com.drareza.data.model.SeriesInfo

/**
 * Shared accent: it colours the "min left" text, the focused card border, the selected season tab
 * fill and the focused unselected tab border.
 */
internal val ProgressAccentColor = Color(0xFF00A8E1)

internal val WhiteColor = Color(0xFFFFFFFF)
internal val MutedTextColor = Color(0xFF8197A4)
private val CardBackgroundColor = Color(0xFF242626)
/**
 * Fill of a season tab that has focus but is not the selected season.
 */
internal val FocusColor = Color(0xFF2A3A4F)
private val TabOutlineColor = Color(0xFF3A4A5F)
/**
 * Tints the play icon only while its card is focused, when the icon sits on a white circle.
 */
internal val PlayButtonColor = Color(0xFF161717)

/**
 * One focusable episode column of card, title, meta line, optional remaining-time line and plot.
 * Local focus state drives both the scale-up and the card highlight, and Center or Enter key-down
 * calls onPlayClick.
 */
@Composable
internal fun EpisodeItem(
    episode: Episode,
    index: Int,
    seriesId: String,
    seriesName: String,
    imageUrl: String?,
    playUrl: String,
    imageLoader: ImageLoader,
    isWatched: Boolean,
    watchedAgo: String?,
    progressItem: SeriesEpisodeProgressItem?,
    onPlayClick: () -> Unit,
    modifier: Modifier
) {
    var focused by remember { mutableStateOf(false) }
    // The 3% enlargement is applied in graphicsLayer, so it is drawn larger without changing the
    // measured 280 dp width, and neighbouring cards do not shift.
    val scale = if (focused) 1.03f else 1f

    Column(
        modifier = modifier
            .width(280.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged {
                focused = it.isFocused
            }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
                    onPlayClick()
                    true
                } else {
                    false
                }
            }
    ) {
        EpisodeCard(
            episode = episode,
            imageUrl = imageUrl,
            index = index,
            playUrl = playUrl,
            imageLoader = imageLoader,
            isFocused = focused,
            isWatched = isWatched,
            watchedAgo = watchedAgo,
            progressItem = progressItem
        )

        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = episode.title ?: "Episode ${episode.episodeNum}",
            color = WhiteColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // First non-null wins: the episode's duration string, its seconds, then the same two
        // fields on info. Seconds use integer division, so 2700 gives "45 min", 90 gives "1 min"
        // and 45 gives "45s".
        val durationStr = episode.duration
            ?: episode.durationSecs?.let { secs ->
                if (secs >= 60) "${secs / 60} min" else "${secs}s"
            }
            ?: episode.info?.duration
            ?: episode.info?.durationSecs?.let { secs ->
                if (secs >= 60) "${secs / 60} min" else "${secs}s"
            }
        // Reformats a yyyy-MM-dd air date into day, short month and two-digit year. If parsing
        // throws, the raw string is kept. If parse returns null, the date is dropped from the meta
        // line.
        val airDate = episode.info?.airDate?.let {
            try {
                val inputFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                val outputFormat = java.text.SimpleDateFormat("d MMM yy", java.util.Locale.US)
                inputFormat.parse(it)?.let { date -> outputFormat.format(date) }
            } catch (_: Exception) { it }
        }
        // The "Episode N" part is always present, so the line is never empty; missing duration or
        // date parts are skipped along with their separators.
        val metaLine = listOfNotNull("Episode ${episode.episodeNum}", durationStr, airDate).joinToString(" \u00b7 ")
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = metaLine,
            color = MutedTextColor,
            fontSize = 11.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Show "X min left" for partially-watched episodes
        val progress = progressFraction(progressItem)
        // Shown only for partly watched episodes with a known duration; the strict 0.93 bound
        // matches the cut-off at which EpisodeCard treats an episode as watched.
        if (progress > 0f && progress < 0.93f && progressItem != null && progressItem.durationMs > 0L) {
            // Whole minutes are floored, and a value of at least one is forced. For example,
            // 2,700,000 ms duration and 2,400,000 ms position give 5 min, and anything under a
            // minute still reads 1 min left.
            val remainingMin = ((progressItem.durationMs - progressItem.positionMs) / 60000L).toInt().coerceAtLeast(1)
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = "${remainingMin} min left",
                color = ProgressAccentColor,
                fontSize = 11.sp
            )
        }

        // A blank plot counts as missing, so it falls back to info.plot; if both are blank or
        // null, no plot text or spacer is added.
        val plot = episode.plot?.ifBlank { null }
            ?: episode.info?.plot?.ifBlank { null }
        if (plot != null) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = plot,
                color = MutedTextColor,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 10
            )
        }
    }
}

/**
 * Horizontal row of the given season's episodes. It owns the pending resume-dialog choice and
 * restores focus to restoreEpisodeId when that episode is present.
 */
@Composable
internal fun SeasonEpisodes(
    seriesId: String,
    info: SeriesInfo,
    season: Season?,
    imageLoader: ImageLoader,
    onNavigateToPlayer: (String) -> Unit,
    isEpisodeWatched: (String, Int, Int) -> Boolean,
    getEpisodeWatchedAgo: (String) -> String?,
    episodeFocusRequesters: Map<String, FocusRequester>,
    episodeProgressMap: Map<String, SeriesEpisodeProgressItem>,
    restoreEpisodeId: String?,
    onEpisodeFocused: (String, Int, Int) -> Unit,
    episodesFocusRequester: FocusRequester,
    seasonTabFocusRequester: FocusRequester,
    belowEpisodesFocusRequester: FocusRequester
) {
    val context = LocalContext.current
    // A null season yields an empty list, so the row renders no items and no restore happens.
    val episodes = season?.episodes ?: emptyList()
    val gridState = rememberLazyListState()
    // Attached only to the item whose id equals restoreEpisodeId, so requesting it focuses that
    // card.
    val restoreFocusRequester = remember { FocusRequester() }

    // Scroll back to the remembered episode and give it focus
    LaunchedEffect(restoreEpisodeId, episodes.size) {
        // Keyed on the episode count as well, so the restore reruns once episodes arrive. Episodes
        // with a null id never match. The scroll comes first so the target item is composed and
        // its requester attached. runCatching swallows the exception that requestFocus throws if
        // the requester is still not attached.
        val restoreIndex = episodes.indexOfFirst { it.id != null && it.id == restoreEpisodeId }
        if (restoreIndex >= 0) {
            gridState.scrollToItem(restoreIndex)
            runCatching { restoreFocusRequester.requestFocus() }
        }
    }

    // Non-null means the dialog is showing for that episode; every dialog action resets it to
    // null.
    var resumeDialog by remember { mutableStateOf<ResumeDialogState?>(null) }
    // Copied to a local val because a delegated var cannot be smart-cast, and the callbacks then
    // see this same non-null value.
    val dialogState = resumeDialog
    if (dialogState != null) {
        ResumeDialog(
            title = dialogState.episodeLabel,
            positionMs = dialogState.positionMs,
            onResume = {
                resumeDialog = null
                saveFocusMemory(context, seriesId, season, dialogState.episode)
                onNavigateToPlayer(dialogState.routeWithPosition)
            },
            onStartOver = {
                resumeDialog = null
                saveFocusMemory(context, seriesId, season, dialogState.episode)
                onNavigateToPlayer(dialogState.routeFromStart)
            },
            onDismiss = { resumeDialog = null }
        )
    }

    RowContainer(0.dp, 0.dp) {
        LazyRow(
            state = gridState,
            modifier = Modifier
                .focusRequester(episodesFocusRequester)
                .focusProperties {
                    up = seasonTabFocusRequester
                    down = belowEpisodesFocusRequester
                },
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            contentPadding = PaddingValues(horizontal = 48.dp)
        ) {
            itemsIndexed(episodes) { episodeIndex, episode ->
                val episodeId = episode.id
                val seasonNumber = season?.seasonNumber ?: 1
                val progressItem = episodeId?.let { episodeProgressMap[it] }

                var itemModifier: Modifier = Modifier
                // An item may carry two requesters, its entry from episodeFocusRequesters and the
                // restore requester, so either one can focus it.
                episodeId?.let { id -> episodeFocusRequesters[id] }?.let { itemModifier = itemModifier.focusRequester(it) }
                if (episodeId != null && episodeId == restoreEpisodeId) {
                    itemModifier = itemModifier.focusRequester(restoreFocusRequester)
                }

                EpisodeItem(
                    episode = episode,
                    index = episodeIndex,
                    seriesId = seriesId,
                    seriesName = info.name ?: "",
                    imageUrl = info.cover,
                    playUrl = buildEpisodeItem(info, seriesId, episode, seasonNumber),
                    imageLoader = imageLoader,
                    isWatched = episodeId != null && isEpisodeWatched(episodeId, seasonNumber, episode.episodeNum),
                    watchedAgo = episodeId?.let(getEpisodeWatchedAgo),
                    progressItem = progressItem,
                    onPlayClick = {
                        val startOverUrl = buildEpisodeItem(info, seriesId, episode, seasonNumber)
                        val positionMs = progressItem?.positionMs ?: 0L
                        if (positionMs > 0L && progressFraction(progressItem) < 0.93f) {
                            // Holds both routes up front: one with the saved position as start
                            // position, and one without a start position.
                            resumeDialog = ResumeDialogState(
                                episode,
                                episode.title ?: "Episode ${episode.episodeNum}",
                                positionMs,
                                buildEpisodeItem(info, seriesId, episode, seasonNumber, positionMs),
                                startOverUrl
                            )
                        } else {
                            saveFocusMemory(context, seriesId, season, episode)
                            onNavigateToPlayer(startOverUrl)
                        }
                    },
                    modifier = itemModifier
                        .onFocusChanged {
                            if (it.isFocused && episodeId != null) {
                                onEpisodeFocused(episodeId, seasonNumber, episode.episodeNum)
                            }
                        }
                )
            }
        }
    }
}

/**
 * Stores a single focus-memory slot, so each call overwrites the previous series, episode id and
 * season. It returns without writing when the episode id is null or either id is blank, and a null
 * season is saved as 1. apply() writes asynchronously.
 */
internal fun saveFocusMemory(
    context: Context,
    seriesId: String,
    season: Season?,
    episode: Episode
) {
    val epId = episode.id ?: return
    val sn = season?.seasonNumber ?: 1
    if (seriesId.isBlank() || epId.isBlank()) return

    context.applicationContext.getSharedPreferences("series_detail_focus_memory", Context.MODE_PRIVATE)
        .edit()
        .putString("series_id", seriesId)
        .putString("episode_id", epId)
        .putInt("season_number", sn)
        .apply()
}

/**
 * Thumbnail with a centred play badge, an optional duration badge and the watch-progress overlay.
 * Inside the 280 dp column its 157.5 dp height gives a 16:9 frame, since 280 × 9 / 16 = 157.5.
 */
@Composable
internal fun EpisodeCard(
    episode: Episode,
    imageUrl: String?,
    index: Int,
    playUrl: String,
    imageLoader: ImageLoader,
    isFocused: Boolean,
    isWatched: Boolean,
    watchedAgo: String?,
    progressItem: SeriesEpisodeProgressItem?
) {
    // The 0.93 limit is the complement of the "< 0.93" checks in EpisodeItem and SeasonEpisodes,
    // so an episode is either resumable or treated as watched, never both.
    val progress = progressItem?.let { EpisodeProgress(it.positionMs, it.durationMs) }
    // Almost fully played episodes count as watched
    val effectiveWatched = isWatched || (progress?.fraction ?: 0f) >= 0.93f
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(157.5.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (isFocused) Modifier.border(3.dp, ProgressAccentColor, RoundedCornerShape(8.dp)) else Modifier
            )
    ) {
        RemoteImage(
            episodeThumbnailUrl(index, episode.episodeNum, imageUrl),
            episode.title,
            Modifier.fillMaxSize(),
            imageLoader,
            ContentScale.Crop
        )
        // A 24 dp corner on a 48 dp box makes a circle. Focus inverts the badge colours to a white
        // circle with a dark icon.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(if (isFocused) WhiteColor else Color.Black.copy(alpha = 0.7f))
        ) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = "Play",
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(28.dp),
                tint = if (isFocused) PlayButtonColor else WhiteColor
            )
        }
        // Only the raw duration string is shown here, not the seconds-based fallbacks used in the
        // meta line.
        val duration = episode.duration
        if (duration != null) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.Black.copy(alpha = 0.8f)
            ) {
                Text(
                    text = duration,
                    color = WhiteColor,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
        WatchProgressOverlay(isFocused, progress, effectiveWatched, watchedAgo, 10.sp, 8.dp)
    }
}

/**
 * Modal choice between resuming at positionMs and starting over. Dismissing only calls onDismiss,
 * which in SeasonEpisodes clears the dialog without navigating.
 */
@Composable
internal fun ResumeDialog(
    title: String,
    positionMs: Long,
    onResume: () -> Unit,
    onStartOver: () -> Unit,
    onDismiss: () -> Unit
) {
    // Minutes are not split into hours: 754,000 ms gives "12m 34s", 3,725,000 ms gives "62m 5s",
    // and 45,000 ms gives "45s".
    val totalSeconds = (positionMs / 1000).toInt()
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    val positionText = if (minutes > 0) "${minutes}m ${seconds}s" else "${seconds}s"
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(12.dp)) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Button(onClick = onResume) {
                    Text(text = "Resume from $positionText")
                }
                Button(onClick = onStartOver) {
                    Text(text = "Start over")
                }
            }
        }
    }
}

/**
 * Pill-shaped season tab. Selection sets the fill, and focus adds a border: accent when
 * unselected, faint white when selected. Text turns white when the tab is either selected or
 * focused.
 */
@Composable
internal fun SeasonTab(
    season: Season,
    isSelected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester
) {
    var focused by remember { mutableStateOf(false) }
    val containerColor = when {
        isSelected -> ProgressAccentColor
        focused -> FocusColor
        else -> Color.Transparent
    }
    val border = when {
        focused && !isSelected -> BorderStroke(2.dp, ProgressAccentColor)
        focused && isSelected -> BorderStroke(2.dp, Color.White.copy(alpha = 0.35f))
        else -> null
    }
    Surface(
        onClick = onClick,
        modifier = Modifier
            .defaultMinSize(minHeight = 40.dp)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Every tab shares the same up and down targets, so vertical moves leave the row
                // from any tab.
                up = upFocusRequester
                down = downFocusRequester
            }
            .onFocusChanged {
                focused = it.isFocused
            }
            .focusable(),
        shape = RoundedCornerShape(20.dp),
        color = containerColor,
        border = border
    ) {
        Text(
            text = "Season ${season.seasonNumber}",
            color = if (isSelected || focused) WhiteColor else MutedTextColor,
            fontWeight = FontWeight.Medium,
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)
        )
    }
}

/**
 * Selection is matched by seasonNumber rather than object identity, and clicks report only the
 * number to onSelectSeason.
 */
@Composable
internal fun SeasonTabRow(
    seasons: List<Season>,
    selectedSeason: Season?,
    onSelectSeason: (Int) -> Unit,
    tabFocusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester
) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(end = 48.dp)
    ) {
        items(seasons) { seasonItem ->
            val isSelected = selectedSeason?.seasonNumber == seasonItem.seasonNumber
            SeasonTab(
                season = seasonItem,
                isSelected = isSelected,
                onClick = { onSelectSeason(seasonItem.seasonNumber) },
                focusRequester = if (isSelected) tabFocusRequester else null,
                upFocusRequester = upFocusRequester,
                downFocusRequester = downFocusRequester
            )
        }
    }
}

/**
 * Emits its spacers, the heading-and-tabs column and the episode row straight into the caller's
 * layout. Focus is chained from aboveSeasonTabs to the tabs, then to the episodes, then to
 * belowEpisodes, and up from the episodes returns to the selected tab.
 */
@Composable
internal fun SeriesDetailBody(
    seriesId: String,
    info: SeriesInfo,
    season: Season?,
    imageLoader: ImageLoader,
    onNavigateToPlayer: (String) -> Unit,
    onSelectSeason: (Int) -> Unit,
    isEpisodeWatched: (String, Int, Int) -> Boolean,
    getEpisodeWatchedAgo: (String) -> String?,
    episodeFocusRequesters: Map<String, FocusRequester>,
    episodeProgressMap: Map<String, SeriesEpisodeProgressItem>,
    restoreEpisodeId: String?,
    onEpisodeFocused: (String, Int, Int) -> Unit,
    seasonTabFocusRequester: FocusRequester,
    aboveSeasonTabsFocusRequester: FocusRequester,
    episodesFocusRequester: FocusRequester,
    belowEpisodesFocusRequester: FocusRequester
) {
    Spacer(modifier = Modifier.height(8.dp))
    // The 48 dp start padding matches the episode row's 48 dp content padding, so the heading,
    // tabs and first card line up.
    Column(modifier = Modifier.padding(start = 48.dp)) {
        Text(
            text = "Episodes",
            color = WhiteColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Null seasons give an empty tab row while the episode row still renders the given season.
        val seasons = info.seasons ?: emptyList()
        SeasonTabRow(
            seasons = seasons,
            selectedSeason = season,
            onSelectSeason = onSelectSeason,
            tabFocusRequester = seasonTabFocusRequester,
            upFocusRequester = aboveSeasonTabsFocusRequester,
            downFocusRequester = episodesFocusRequester
        )
    }

    Spacer(modifier = Modifier.height(16.dp))

    SeasonEpisodes(
        seriesId = seriesId,
        info = info,
        season = season,
        imageLoader = imageLoader,
        onNavigateToPlayer = onNavigateToPlayer,
        isEpisodeWatched = isEpisodeWatched,
        getEpisodeWatchedAgo = getEpisodeWatchedAgo,
        episodeFocusRequesters = episodeFocusRequesters,
        episodeProgressMap = episodeProgressMap,
        restoreEpisodeId = restoreEpisodeId,
        onEpisodeFocused = onEpisodeFocused,
        episodesFocusRequester = episodesFocusRequester,
        seasonTabFocusRequester = seasonTabFocusRequester,
        belowEpisodesFocusRequester = belowEpisodesFocusRequester
    )
}

/**
 * Builds the player route through PlayerUrlBuilder. A null startPositionMs gives the start-over
 * route, and a position gives the resume route.
 */
internal fun buildEpisodeItem(
    info: SeriesInfo,
    seriesId: String,
    episode: Episode,
    seasonNumber: Int?,
    startPositionMs: Long? = null
): String {
    // Missing parts still leave the separator: a null series name and null title for episode 3
    // give " - Episode 3".
    val episodeSeriesTitle = "${info.name ?: ""} - ${episode.title ?: "Episode ${episode.episodeNum}"}"
    return PlayerUrlBuilder.buildPlayerUrl(
        streamType = "episode",
        streamId = episode.id,
        streamName = episodeSeriesTitle,
        streamUrl = episode.playUrlTemplate,
        streamIcon = info.cover,
        seriesId = seriesId,
        extension = episode.containerExtension,
        startPosition = startPositionMs,
        seasonNumber = seasonNumber,
        episodeNumber = episode.episodeNum,
        tmdbId = info.tmdbId
    )
}

/**
 * Saved progress as a 0 to 1 fraction, or 0 for null. With unknown duration, any positive position
 * returns 0.01, so callers treat it as partly watched. For example, 1,350,000 of 2,700,000 ms
 * gives 0.5, and a position past the duration is clamped to 1.
 */
internal fun progressFraction(item: SeriesEpisodeProgressItem?): Float {
    if (item == null) return 0f
    if (item.durationMs <= 0L) {
        return if (item.positionMs > 0L) 0.01f else 0f
    }
    return (item.positionMs.toFloat() / item.durationMs.toFloat()).coerceIn(0f, 1f)
}

/**
 * Accepts only colon-separated H:M:S or M:S. "1:02:03" gives (3600 + 120 + 3) × 1000 = 3,723,000
 * ms, and "45:30" gives 2,730,000 ms. A single number, four parts, or any part that is not an
 * integer (including one with spaces) gives null.
 */
internal fun parseDurationMs(duration: String?): Long? {
    if (duration.isNullOrBlank()) return null
    val parts = duration.split(":")
    return when (parts.size) {
        3 -> {
            val h = parts[0].toLongOrNull() ?: return null
            val m = parts[1].toLongOrNull() ?: return null
            val s = parts[2].toLongOrNull() ?: return null
            (h * 3600 + m * 60 + s) * 1000L
        }
        2 -> {
            val m = parts[0].toLongOrNull() ?: return null
            val s = parts[1].toLongOrNull() ?: return null
            (m * 60 + s) * 1000L
        }
        else -> null
    }
}
