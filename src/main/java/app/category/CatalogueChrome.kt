package app.category

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.image.CronetImageLoader
import app.player.ui.HeroAdCarousel
import app.player.ui.navigationBar
import com.drareza.data.model.HeroAd

/**
 * The app's navigation bar over a catalogue screen (movies / series), its tabs joined to the
 * section callbacks in NavRouteContent's slot order: Home (back to the one Home), My TV, Live TV,
 * Movies, Series, Live Sports, 24/7, 18+, Renew (italia, the bar's "messages" slot as the live TV
 * screen fills it), Search, Settings, and the profile button (profile_selector). DOWN on the
 * selected tab leads to [contentFocus], the screen's card.
 */
@Composable
internal fun CatalogueNavigationBar(
    selectedTab: String,
    onNavigateHomeRoot: () -> Unit,
    onNavigateToMyTv: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onNavigateToStreams247: () -> Unit,
    onNavigateToAdult: () -> Unit,
    onNavigateToItalia: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfileSelector: () -> Unit,
    contentFocus: FocusRequester,
) {
    val focusManager = LocalFocusManager.current
    navigationBar(
        onNavigateToHome = onNavigateHomeRoot,
        onNavigateToMyTv = onNavigateToMyTv,
        onNavigateToLive = onNavigateToLiveTv,
        onNavigateToMovies = onNavigateToMovies,
        onNavigateToSeries = onNavigateToSeries,
        onNavigateToRalraVik = onNavigateToLiveSports,
        onNavigateToStreams247 = onNavigateToStreams247,
        onNavigateToAds = onNavigateToAdult,
        onNavigateToMessages = onNavigateToItalia,
        onNavigateToSearch = onNavigateToSearch,
        onNavigateToSettings = onNavigateToSettings,
        onNavigateToRenew = onNavigateToProfileSelector,
        selectedTab = selectedTab,
        focusRequesterHome = null,
        // DOWN on the selected tab focuses the screen's card; with that card not composed, focus moves down.
        onAdultFocus = { if (runCatching { contentFocus.requestFocus() }.isFailure) focusManager.moveFocus(FocusDirection.Down) },
    )
}

/**
 * The hero panel of a catalogue screen: the screen's hero ads (HeroAdRepository, screen "movies" or
 * "series") in the carousel the home screen uses, rotating every [rotationMs]; nothing
 * while there are none. [onAdSelected] is the screen's click handler (movieHeroAdClick /
 * seriesHeroAdClick).
 */
@Composable
internal fun CatalogueHeroPanel(
    ads: List<HeroAd>,
    rotationMs: Long,
    imageLoader: CronetImageLoader,
    onAdSelected: (HeroAd) -> Unit,
) {
    if (ads.isEmpty()) return
    HeroAdCarousel(
        ads,
        imageLoader,
        rotationMs,
        onAdSelected,
        Modifier.fillMaxWidth().height(180.dp).testTag("hero"),
    )
}

/**
 * The focused title's details under the hero (movies: featuredMovie, series: the hero info): its
 * name, a line of facts (year, duration, rating) and the start of its plot.
 */
@Composable
internal fun CatalogueFocusedInfo(title: String, facts: String, plot: String?) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp, vertical = 8.dp).testTag("focused_info")) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        if (facts.isNotBlank()) Text(facts, color = Color.LightGray, fontSize = 13.sp)
        plot?.let { Text(it, color = Color.LightGray, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
    }
}
