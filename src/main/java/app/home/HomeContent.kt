@file:JvmMultifileClass
@file:JvmName("HomeScreenKt")

package app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.CronetImageLoader
import app.player.ui.HeroAdCarousel
import com.drareza.data.model.HeroAd
import com.drareza.data.model.VodRailItem
import favorites.ContentType
import favorites.FavoriteItem

/**
 * The home screen's content, without its view model: the hero ad, the error or loading line,
 * last watched, continue watching (movies, then episodes), the favourites rail and the VOD rails. Every card is
 * focusable and clickable, so the remote's arrows move along a rail and between rails and OK opens
 * the card: a movie (onOpenMovie with its id), a series (onOpenSeries) or a channel
 * (onOpenChannel). A rail that gets shown asks for its items (onRailShown); focus on a rail's last card
 * asks for the next chunk (onRailEnd).
 */
@Composable
fun HomeContent(
    title: String,
    rails: List<CategoryRail>,
    continueMovies: List<ContinueWatchingItem>,
    continueEpisodes: List<ContinueWatchingItem>,
    lastWatched: List<LastWatchedItem> = emptyList(),
    favorites: List<FavoriteItem>,
    heroAds: List<HeroAd>,
    error: String?,
    loading: Boolean,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    onOpenChannel: (String) -> Unit,
    onRailShown: (Int) -> Unit,
    onRailEnd: (Int) -> Unit,
    modifier: Modifier = Modifier,
    imageLoader: CronetImageLoader? = null,
    heroIntervalMs: Long = 7000L,
) {
    val onRailItemClick: (VodRailItem) -> Unit = { item ->
        when (HomeRules.destinationOf(item.type)) {
            "series" -> onOpenSeries(item.id)
            "channel" -> onOpenChannel(item.id)
            else -> onOpenMovie(item.id)
        }
    }
    val onContinueClick: (ContinueWatchingItem) -> Unit = { item ->
        if (item.type == "episode") onOpenSeries(item.seriesId?.takeIf { it.isNotBlank() } ?: item.id) else onOpenMovie(item.id)
    }
    val onLastWatchedClick: (LastWatchedItem) -> Unit = { item ->
        when (item.contentType) {
            "episode" -> onOpenSeries(item.seriesId?.takeIf { it.isNotBlank() } ?: item.id)
            "live", "247" -> onOpenChannel(item.id)
            else -> onOpenMovie(item.id)
        }
    }
    val onFavoriteClick: (FavoriteItem) -> Unit = { openFavorite(it, onOpenMovie, onOpenSeries, onOpenChannel) }
    LazyColumn(
        modifier = modifier.fillMaxSize().background(HomeBackground).testTag("home"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item("title") {
            Text(title, color = Color.White, fontSize = 22.sp, modifier = Modifier.padding(16.dp, 12.dp, 16.dp, 0.dp))
        }
        if (heroAds.isNotEmpty()) {
            item("hero") {
                if (imageLoader != null) {
                    HeroAdCarousel(heroAds, imageLoader, heroIntervalMs, { openHeroAd(it, onOpenMovie, onOpenSeries, onOpenChannel) },
                        Modifier.fillMaxWidth().height(200.dp).testTag("hero"))
                } else {
                    HeroAdBanner(heroAds)
                }
            }
        }
        if (error != null) {
            item("error") { Text(error, color = Color(0xFFFF8A80), modifier = Modifier.padding(16.dp)) }
        } else if (loading && rails.isEmpty()) {
            item("loading") { Text("Loading…", color = Color.LightGray, modifier = Modifier.padding(16.dp)) }
        }
        if (lastWatched.isNotEmpty()) {
            item("last_watched") {
                CardRail("Last Watched", lastWatched, { "lw:" + it.contentType + ":" + it.id }, { it.title }, { it.progress }, onLastWatchedClick)
            }
        }
        if (continueMovies.isNotEmpty()) {
            item("cw_movies") {
                CardRail("Continue watching", continueMovies, { "cw:" + it.type + ":" + it.id }, { it.name }, { it.progress }, onContinueClick)
            }
        }
        if (continueEpisodes.isNotEmpty()) {
            item("cw_episodes") {
                CardRail("Continue watching: series", continueEpisodes, { "cw:" + it.type + ":" + it.id }, { episodeTitle(it) }, { it.progress }, onContinueClick)
            }
        }
        if (favorites.isNotEmpty()) {
            item("favorites") { renderFavoritesRail(favorites, "Favourites", onFavoriteClick) }
        }
        itemsIndexed(rails, key = { i, r -> "rail:" + i + ":" + r.chunk1Url }) { index, rail ->
            LaunchedEffect(rail.chunk1Url) { onRailShown(index) }
            @Suppress("UNCHECKED_CAST")
            val items = rail.items.filterIsInstance<VodRailItem>()
            if (items.isNotEmpty()) {
                CardRail(
                    rail.categoryName.ifBlank { "…" },
                    items,
                    { "rail:" + index + ":" + it.type + ":" + it.id },
                    { it.title },
                    { null },
                    onRailItemClick,
                    onLastFocused = { onRailEnd(index) },
                )
            }
        }
    }
}

/** The favourites rail: a card per favourite, OK opens it. */
@Composable
fun renderFavoritesRail(
    favorites: List<FavoriteItem>,
    title: String,
    onFavoriteClick: (FavoriteItem) -> Unit,
) {
    CardRail(title, favorites, { "fav:" + it.type.name + ":" + it.id }, { it.name }, { null }, onFavoriteClick)
}

private fun episodeTitle(item: ContinueWatchingItem): String {
    val s = item.seasonNumber
    val e = item.episodeNumber
    return if (s != null && e != null) item.name + " S" + s + "E" + e else item.name
}

@Composable
private fun <T> CardRail(
    title: String,
    items: List<T>,
    tagOf: (T) -> String,
    labelOf: (T) -> String,
    progressOf: (T) -> Float?,
    onClick: (T) -> Unit,
    onLastFocused: () -> Unit = {},
) {
    Column(Modifier.fillMaxWidth()) {
        Text(title, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 16.dp, bottom = 6.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(horizontal = 16.dp)) {
            itemsIndexed(items, key = { _, it -> tagOf(it) }) { i, item ->
                HomeCard(
                    label = labelOf(item),
                    progress = progressOf(item),
                    tag = tagOf(item),
                    onClick = { onClick(item) },
                    onFocused = { if (i == items.lastIndex) onLastFocused() },
                )
            }
        }
    }
}

@Composable
private fun HomeCard(label: String, progress: Float?, tag: String, onClick: () -> Unit, onFocused: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(width = 160.dp, height = 96.dp)
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocused() }
            .border(2.dp, if (focused) Color.White else Color.Transparent)
            .background(if (focused) CardFocused else CardColor)
            .clickable(onClick = onClick)
            .testTag(tag),
        contentAlignment = Alignment.BottomStart,
    ) {
        Text(label, color = Color.White, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
        if (progress != null && progress > 0f) {
            Row(Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomStart)) {
                Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(3.dp).background(Color(0xFFE53935)))
            }
        }
    }
}

/** The first hero ad's title and tagline (the carousel of app/player/ui cycles them when it is in). */
@Composable
private fun HeroAdBanner(ads: List<HeroAd>) {
    val ad = ads.first()
    Column(Modifier.fillMaxWidth().height(120.dp).background(Color(0xFF263238)).padding(16.dp).testTag("hero")) {
        Text(ad.title, color = Color.White, fontSize = 20.sp)
        ad.tagline?.let { Text(it, color = Color.LightGray, fontSize = 14.sp) }
    }
}

private val HomeBackground = Color(0xFF101418)
private val CardColor = Color(0xFF2A2F36)
private val CardFocused = Color(0xFF3D4652)

/** A favourite opens its detail (movie, series) or its channel (live, 24/7, sport). */
fun openFavorite(item: FavoriteItem, onOpenMovie: (String) -> Unit, onOpenSeries: (String) -> Unit, onOpenChannel: (String) -> Unit) {
    when (item.type) {
        ContentType.MOVIE -> onOpenMovie(item.tmdbId?.takeIf { it.isNotBlank() } ?: item.id)
        ContentType.SERIES -> onOpenSeries(item.tmdbId?.takeIf { it.isNotBlank() } ?: item.id)
        ContentType.LIVE_TV, ContentType.STREAM_247, ContentType.SPORT -> onOpenChannel(item.streamId?.takeIf { it.isNotBlank() } ?: item.id)
    }
}

/** A hero ad's call to action: its movie, series or channel (other action types open nothing here). */
fun openHeroAd(ad: HeroAd, onOpenMovie: (String) -> Unit, onOpenSeries: (String) -> Unit, onOpenChannel: (String) -> Unit) {
    val target = ad.actionTarget?.takeIf { it.isNotBlank() } ?: return
    when (ad.actionType) {
        "movie_detail" -> onOpenMovie(target)
        "series_detail" -> onOpenSeries(target)
        "live_channel" -> onOpenChannel(target)
    }
}
