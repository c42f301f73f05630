package app.category

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.image.CronetImageLoader
import app.player.ui.HeroAdCarousel
import app.player.ui.navigationBar
import com.drareza.data.model.HeroAd

/**
 * The app's navigation bar over a catalogue screen (movies / series), its tabs joined to the
 * section callbacks the catalogue screens take by name: Home (back to the one Home), My TV
 * (NavRoute.Browse()), Live TV, Movies, Series, Live Sports, 24/7 (NavRoute.Epg), 18+
 * (NavRoute.AdultSearch), Renew (NavRoute.Sync, the bar's "messages" slot as the live TV screen
 * fills it), Search, Settings; the bar's last slot (its profile button) has only the plain Home.
 */
@Composable
internal fun CatalogueNavigationBar(
    selectedTab: String,
    onNavigateHomeRoot: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToLiveTv: () -> Unit,
    onNavigateToBrowse: () -> Unit,
    onNavigateToLiveSports: () -> Unit,
    onNavigateToEpg: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToSync: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAdultSearch: () -> Unit,
) {
    navigationBar(
        onNavigateToHome = onNavigateHomeRoot,
        onNavigateToMyTv = onNavigateToBrowse,
        onNavigateToLive = onNavigateToLiveTv,
        onNavigateToMovies = onNavigateToMovies,
        onNavigateToSeries = onNavigateToSeries,
        onNavigateToRalraVik = onNavigateToLiveSports,
        onNavigateToStreams247 = onNavigateToEpg,
        onNavigateToAds = onNavigateToAdultSearch,
        onNavigateToMessages = onNavigateToSync,
        onNavigateToSearch = onNavigateToSearch,
        onNavigateToSettings = onNavigateToSettings,
        onNavigateToRenew = onNavigateToHome,
        selectedTab = selectedTab,
        focusRequesterHome = null,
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
