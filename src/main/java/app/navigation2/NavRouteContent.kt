/*
 * Picks one Compose screen per navigation destination from an integer screen id, reads that
 * destination's arguments from the back-stack entry, and connects the screens' callbacks to
 * NavController calls. NavRoute builds the route strings those calls navigate to, so its formats
 * must match the argument keys invoke reads back: categoryId, movieId, seriesId, personId and
 * personName. Player callbacks either build a route with NavRoute.Player, which can append an
 * encoded returnRoute, or hand the route to NavRouteAction with a number. Each list screen gets
 * the same positional run of section callbacks, and the slot for the screen's own section is
 * either a no-op or a fresh navigation to that same section.
 */
package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.adult.searchScreen
import app.browse.MainScreen
import app.browse.moviesScreen
import app.browse.seriesScreen
import app.catalog.StartupTracer
import app.category.CategoryScreen
import app.content.PersonDetailScreen
import app.image.CronetImageLoader
import app.ralravik.LiveSportsRoute
import app.livetv.LiveTvScreen
import app.moviedetail.MovieDetailContent
import app.remoteconfig.RemoteConfigHolder
import app.series.SeriesScreen as SeriesCategoryScreen
import app.seriesdetail.SeriesDetailScreen
import java.net.URLDecoder

/**
 * Content of one navigation destination. [screenId] picks the screen; the
 * route arguments are read from the [NavBackStackEntry] and the screen's
 * callbacks navigate with [navController].
 */
internal class NavRouteContent(
    private val navController: NavController,
    private val appState: CronetImageLoader,
    private val screenId: Int,
) {
    /**
     * Runs on every recomposition of the destination. screenId is fixed for the instance, so one
     * NavRouteContent always takes the same branch, while the arguments are read fresh from
     * backStackEntry each time.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Ids 0 to 4 are handled inline, and ids 5, 6 and 7 go to helpers. Go by what the helpers
        // render: homeContent renders MainScreen, browseContent renders LiveTvScreen and
        // detailContent renders LiveSportsRoute. Any id outside 0 to 7, negative ones included,
        // falls through to the adult search screen.
        when (screenId) {
            // Movies, optionally narrowed to one category
            0 -> {
                @Suppress("UNUSED_VARIABLE") val config = RemoteConfigHolder.config
                // A route built by NavRoute.CategoryMovies("42"), which is "movies?categoryId=42",
                // yields "42" here and takes the category branch. Plain "movies" yields null and
                // shows the full movie list.
                val categoryId = backStackEntry.arguments?.getString("categoryId")
                if (categoryId == null) {
                    // The arguments are positional. After the detail and back callbacks come
                    // twelve section callbacks in a fixed order: Home, Browse, LiveTv, Movies,
                    // Series, LiveSports, Epg, AdultSearch, Sync, Search, Settings and
                    // ProfileSelector. Every list screen in this class uses the same order, so
                    // moving one slot shifts all the later ones. The Home callback pops up to Home
                    // inclusively before pushing it. A stack of home, movies and movie_detail
                    // therefore ends as a single fresh home rather than growing.
                    moviesScreen(
                        { id -> navController.navigate(NavRoute.MovieDetail(id)) },
                        { navController.popBackStack() },
                        { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
                        { navController.navigate(NavRoute.Browse()) },
                        { navController.navigate(NavRoute.LiveTv) },
                        { navController.navigate(NavRoute.Movies) },
                        { navController.navigate(NavRoute.Series) },
                        { navController.navigate(NavRoute.LiveSports) },
                        { navController.navigate(NavRoute.Epg) },
                        { navController.navigate(NavRoute.AdultSearch) },
                        { navController.navigate(NavRoute.Sync) },
                        { navController.navigate(NavRoute.Search) },
                        { navController.navigate(NavRoute.Settings) },
                        { navController.navigate(NavRoute.ProfileSelector) },
                        appState,
                        null,
                        // A continue-watching episode's player route, back to Movies after.
                        onPlay = { route -> navController.navigate(NavRoute.Player(route, returnRoute = NavRoute.Movies)) },
                    )
                } else {
                    // The category is read again under the same key, so it equals the non-null
                    // categoryId checked above. The screen receives the id itself, not the whole
                    // route.
                    CategoryScreen(
                        backStackEntry.arguments?.getString("categoryId"),
                        { id -> navController.navigate(NavRoute.MovieDetail(id)) },
                        { navController.popBackStack() },
                        { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
                        { navController.navigate(NavRoute.Browse()) },
                        { navController.navigate(NavRoute.LiveTv) },
                        { navController.navigate(NavRoute.Movies) },
                        { navController.navigate(NavRoute.Series) },
                        { navController.navigate(NavRoute.LiveSports) },
                        { navController.navigate(NavRoute.Epg) },
                        { navController.navigate(NavRoute.AdultSearch) },
                        { navController.navigate(NavRoute.Sync) },
                        { navController.navigate(NavRoute.Search) },
                        { navController.navigate(NavRoute.Settings) },
                        { navController.navigate(NavRoute.ProfileSelector) },
                        appState,
                        null,
                        null,
                    )
                }
            }
            // Series, optionally narrowed to one category
            1 -> {
                @Suppress("UNUSED_VARIABLE") val config = RemoteConfigHolder.config
                val categoryId = backStackEntry.arguments?.getString("categoryId")
                // Same split as the movies branch. A categoryId argument selects the per-category
                // series screen, imported under the SeriesCategoryScreen alias, and its absence
                // selects the full series list. Both of them open series_detail for a chosen id.
                if (categoryId == null) {
                    seriesScreen(
                        { id -> navController.navigate(NavRoute.SeriesDetail(id)) },
                        { navController.popBackStack() },
                        { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
                        { navController.navigate(NavRoute.Browse()) },
                        { navController.navigate(NavRoute.LiveTv) },
                        { navController.navigate(NavRoute.Movies) },
                        { navController.navigate(NavRoute.Series) },
                        { navController.navigate(NavRoute.LiveSports) },
                        { navController.navigate(NavRoute.Epg) },
                        { navController.navigate(NavRoute.AdultSearch) },
                        { navController.navigate(NavRoute.Sync) },
                        { navController.navigate(NavRoute.Search) },
                        { navController.navigate(NavRoute.Settings) },
                        { navController.navigate(NavRoute.ProfileSelector) },
                        appState,
                        null,
                    )
                } else {
                    SeriesCategoryScreen(
                        backStackEntry.arguments?.getString("categoryId"),
                        { id -> navController.navigate(NavRoute.SeriesDetail(id)) },
                        { navController.popBackStack() },
                        { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
                        { navController.navigate(NavRoute.Browse()) },
                        { navController.navigate(NavRoute.LiveTv) },
                        { navController.navigate(NavRoute.Movies) },
                        { navController.navigate(NavRoute.Series) },
                        { navController.navigate(NavRoute.LiveSports) },
                        { navController.navigate(NavRoute.Epg) },
                        { navController.navigate(NavRoute.AdultSearch) },
                        { navController.navigate(NavRoute.Sync) },
                        { navController.navigate(NavRoute.Search) },
                        { navController.navigate(NavRoute.Settings) },
                        { navController.navigate(NavRoute.ProfileSelector) },
                        appState,
                        null,
                    )
                }
            }
            // Movie detail
            2 -> {
                // A missing argument becomes an empty string instead of null. The same-movie check
                // below then compares against that empty string.
                val movieId = backStackEntry.arguments?.getString("movieId") ?: ""
                // Computed once per back-stack entry.
                val currentRoute = remember(backStackEntry) {
                    // Resolves to null when the controller has no current entry. A null route adds
                    // no returnRoute to the player route.
                    navController.currentBackStackEntry?.let { FocusMemory.currentRoute(it) }
                }
                // Picking the movie already shown is ignored, which avoids pushing a duplicate
                // detail entry. Playing an id is a trace through NavRoute.Player: given id "42"
                // with a null currentRoute, it builds "player/vod/42?startPosition=-1". With a
                // route present, "&returnRoute=" and the URL-encoded route are appended.
                MovieDetailContent(
                    movieId,
                    { id -> if (id != movieId) navController.navigate(NavRoute.MovieDetail(id, currentRoute)) },
                    { id -> navController.navigate(NavRoute.Player(id, returnRoute = currentRoute)) },
                    { id -> navController.navigate(NavRoute.SeriesDetail(id)) },
                    { personId, personName -> navController.navigate(NavRoute.PersonDetail(personId, personName)) },
                    { navController.popBackStack() },
                    appState,
                    // A cast member without a TMDB id: a search for the name.
                    onSearch = { query -> NavRouteAction(navController, 11).invoke(query) },
                )
            }
            // Person detail; the name arrives URL-encoded
            3 -> {
                // If the arguments bundle is null, the id falls back to 0. A missing name falls
                // back to "", which decodes to "".
                val personId = backStackEntry.arguments?.getInt("personId") ?: 0
                val encodedName = backStackEntry.arguments?.getString("personName") ?: ""
                // Reverses the URLEncoder.encode done in NavRoute.PersonDetail with the same UTF-8
                // charset. For example, "Jane+Doe" decodes back to "Jane Doe".
                val decodedName = URLDecoder.decode(encodedName, "UTF-8")
                PersonDetailScreen(
                    personId,
                    decodedName,
                    { id -> navController.navigate(NavRoute.MovieDetail(id)) },
                    { id -> navController.navigate(NavRoute.SeriesDetail(id)) },
                    { navController.popBackStack() },
                    appState,
                    null,
                )
            }
            // Series detail
            4 -> {
                // Defaults to "" when absent, like movieId. The later same-series check compares
                // against this value.
                val seriesId = backStackEntry.arguments?.getString("seriesId") ?: ""
                // Remembered per back-stack entry, as in the movie branch. The episode player
                // route is given returnRoute = currentRoute and vodType "series". The vodType only
                // matters when the screen hands over a bare id, because a route that already
                // starts with "player/" is kept as it is and only returnRoute is appended.
                val currentRoute = remember(backStackEntry) {
                    navController.currentBackStackEntry?.let { FocusMemory.currentRoute(it) }
                }
                // Selecting the series already on screen does nothing.
                SeriesDetailScreen(
                    seriesId,
                    // The screen hands over the player route of the episode (with its position).
                    { route -> navController.navigate(NavRoute.Player(route, vodType = "series", returnRoute = currentRoute)) },
                    { navController.popBackStack() },
                    appState,
                    { id -> navController.navigate(NavRoute.MovieDetail(id)) },
                    { id ->
                        if (id != seriesId) {
                            // This callback passes the remembered route.
                            navController.navigate(NavRoute.SeriesDetail(seriesId = id, currentRoute = currentRoute))
                        }
                    },
                    { personId, personName -> navController.navigate(NavRoute.PersonDetail(personId, personName)) },
                    // A cast member without a TMDB id: a search for the name.
                    { query -> NavRouteAction(navController, 11).invoke(query) },
                )
            }
            // The helper names do not describe what they render. homeContent renders MainScreen.
            5 -> homeContent(scope, backStackEntry)
            6 -> browseContent(scope, backStackEntry)
            7 -> detailContent(scope, backStackEntry)
            // Adult search
            else -> {
                // The AdultSearch slot is {} because this branch is already that screen. The
                // player route goes to NavRouteAction(navController, 14) rather than being built
                // with NavRoute.Player.
                searchScreen(
                    // The screen hands over the player route; the breadcrumb is "adult".
                    { route -> NavRouteAction(navController, 14).invoke(route) },
                    { navController.popBackStack() },
                    { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
                    { navController.navigate(NavRoute.Browse()) },
                    { navController.navigate(NavRoute.LiveTv) },
                    { navController.navigate(NavRoute.Movies) },
                    { navController.navigate(NavRoute.Series) },
                    { navController.navigate(NavRoute.LiveSports) },
                    { navController.navigate(NavRoute.Epg) },
                    {},
                    { navController.navigate(NavRoute.Sync) },
                    { navController.navigate(NavRoute.Search) },
                    { navController.navigate(NavRoute.Settings) },
                    { navController.navigate(NavRoute.ProfileSelector) },
                    appState,
                    null,
                )
            }
        }
    }

    /**
     * Shows MainScreen, wrapped in startup timing. Its own Home slot is a no-op.
     */
    @Composable
    private fun homeContent(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The token returned here must go back to logEnd together with the identical label.
        // Without remember, the timing covers every composition of this function, not only the
        // first one.
        val t0 = StartupTracer.startTiming("DrareZaNavHost.route.HOME")
        // A movie opened from here passes NavRoute.Home as its currentRoute. The id-taking Browse
        // callback turns an id into "series_detail/<id>" through NavRoute.Browse. For
        // continue-watching, a handed-over route such as "player/series/7?startPosition=120"
        // becomes "player/series/7?startPosition=120&returnRoute=home". Because the suffix starts
        // with "&", the handed-over route needs to carry its own "?" query already.
        MainScreen(
            { id ->
                navController.navigate(NavRoute.MovieDetail(id, currentRoute = NavRoute.Home))
            },
            { id -> navController.navigate(NavRoute.Browse(id)) },
            { navController.popBackStack() },
            {},
            { navController.navigate(NavRoute.Browse()) },
            { navController.navigate(NavRoute.LiveTv) },
            { navController.navigate(NavRoute.Movies) },
            { navController.navigate(NavRoute.Series) },
            { navController.navigate(NavRoute.LiveSports) },
            { navController.navigate(NavRoute.Epg) },
            { navController.navigate(NavRoute.AdultSearch) },
            { navController.navigate(NavRoute.Sync) },
            { navController.navigate(NavRoute.Search) },
            { navController.navigate(NavRoute.Settings) },
            { navController.navigate(NavRoute.ProfileSelector) },
            appState,
            null,
            // A continue-watching episode's player route, back to Home after.
            onPlay = { route -> navController.navigate(NavRoute.Player(route, returnRoute = NavRoute.Home)) },
        )
        // Logs the end of the span opened by startTiming for the same label, after the MainScreen
        // call has returned.
        StartupTracer.logEnd(t0, "DrareZaNavHost.route.HOME")
    }

    /**
     * Shows LiveTvScreen. Its LiveTv slot is {} because that section is already on screen.
     */
    @Composable
    private fun browseContent(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The channel's player route goes through NavRouteAction(navController, 6), so no
        // returnRoute is added here.
        LiveTvScreen(
            // The screen hands over the player route of the channel; the breadcrumb is "livetv".
            { route -> NavRouteAction(navController, 6).invoke(route) },
            { navController.popBackStack() },
            { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
            { navController.navigate(NavRoute.Browse()) },
            {},
            { navController.navigate(NavRoute.Movies) },
            { navController.navigate(NavRoute.Series) },
            { navController.navigate(NavRoute.LiveSports) },
            { navController.navigate(NavRoute.Epg) },
            { navController.navigate(NavRoute.AdultSearch) },
            { navController.navigate(NavRoute.Sync) },
            { navController.navigate(NavRoute.Search) },
            { navController.navigate(NavRoute.Settings) },
            { navController.navigate(NavRoute.ProfileSelector) },
            appState,
            null,
        )
    }

    /**
     * Shows LiveSportsRoute, and its player route goes through NavRouteAction(navController, 23).
     */
    @Composable
    private fun detailContent(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The slot that other screens use for LiveSports is a no-op here. Selecting an item opens
        // RalraVik with its id and title.
        LiveSportsRoute(
            // The screen hands over the player route of the event; the breadcrumb is "live_sport".
            { route -> NavRouteAction(navController, 23).invoke(route) },
            { navController.popBackStack() },
            { navController.navigate(NavRoute.Home) { popUpTo(NavRoute.Home) { inclusive = true } } },
            { navController.navigate(NavRoute.Browse()) },
            { navController.navigate(NavRoute.LiveTv) },
            { navController.navigate(NavRoute.Movies) },
            { navController.navigate(NavRoute.Series) },
            {},
            { navController.navigate(NavRoute.Epg) },
            { navController.navigate(NavRoute.AdultSearch) },
            { navController.navigate(NavRoute.Sync) },
            { navController.navigate(NavRoute.Search) },
            { navController.navigate(NavRoute.Settings) },
            { navController.navigate(NavRoute.ProfileSelector) },
            appState,
            null,
        )
    }
}

/**
 * The routes of NavGraphSetup the screens' callbacks navigate to. Browse, Epg and Sync name the
 * graph's my_tv, streams_247 and italia destinations (the graph has no other routes for them).
 * A player callback may hand over a whole player route (player/...) or an id only.
 */
internal object NavRoute {
    /**
     * Every value here must equal a route registered in the navigation graph.
     * NavController.navigate throws IllegalArgumentException when no destination matches the
     * string.
     */
    const val Home = "home"
    const val Movies = "movies"
    const val Series = "series"
    const val LiveTv = "livetv"
    const val LiveSports = "live_sport"
    const val Epg = "streams_247"
    const val Search = "search"
    const val Sync = "italia"
    const val Settings = "settings"
    const val AdultSearch = "adult"
    const val ProfileSelector = "profile_selector"

    // With an id (a series card on Home) it opens that series; without one, the My TV rails.
    fun Browse(id: String? = null): String = if (id != null) SeriesDetail(id) else "my_tv"

    /**
     * Builds just "movie_detail/<id>", so MovieDetail("123", "home") gives "movie_detail/123".
     * That is the path whose movieId argument the movie detail branch reads.
     */
    @Suppress("UNUSED_PARAMETER")
    fun MovieDetail(movieId: String, currentRoute: String? = null): String = "movie_detail/$movieId"

    /**
     * Gives "series_detail/<id>" in the same way. NavRoute.Browse with an id also returns this
     * same string.
     */
    @Suppress("UNUSED_PARAMETER")
    fun SeriesDetail(seriesId: String, currentRoute: String? = null): String = "series_detail/$seriesId"

    /**
     * The personId is inserted with toString, and the name is form-encoded so that spaces and
     * slashes cannot break the path. For example, PersonDetail(287, "Jane Doe") gives
     * "actor_detail/287/Jane+Doe", and the person branch decodes that name again.
     */
    fun PersonDetail(personId: Any, personName: String): String =
        "actor_detail/$personId/${java.net.URLEncoder.encode(personName, "UTF-8")}"

    /**
     * The categoryId is inserted without encoding. An id containing "&" or "#" would therefore
     * change the query string that the movies branch reads back.
     */
    fun CategoryMovies(categoryId: String): String = "movies?categoryId=$categoryId"

    // An id alone is a movie (type vod, as the detail page saves its progress) with startPosition
    // -1: PlayerLaunchJob then puts no start, and PlayerActivity resumes from the saved progress.
    // returnRoute is where the player's result leads back to (RestoreBreadcrumb).
    fun Player(idOrRoute: String, vodType: String = "vod", returnRoute: String? = null): String =
        (if (idOrRoute.startsWith("player/")) idOrRoute else "player/$vodType/$idOrRoute?startPosition=-1") +
            (returnRoute?.let { "&returnRoute=" + java.net.URLEncoder.encode(it, "UTF-8") } ?: "")
}
