/*
 * Registers the app's navigation destinations on a NavGraphBuilder, turning each route pattern and
 * its typed arguments into a composable destination. The constructor collects the shared objects
 * (controller, states, preferences, image loader, callbacks, launcher), and invoke gives each
 * route only the subset it needs. Most content lambdas build a small content object from those
 * fields and call it at once with the animated scope and the back stack entry. Nothing is drawn
 * until the controller shows that destination. Several routes share one content class and are told
 * apart only by a trailing integer.
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.player.ui.RouteContentBuilder
import app.image.CronetImageLoader

/**
 * As a (NavGraphBuilder) -> Unit, an instance can be passed where a graph builder function is
 * expected. isPreparing and startRoute are MutableState objects passed by reference to the
 * welcome, login and preparing routes, so any write made there is seen by every holder.
 * needsPreparing is a plain value fixed at construction.
 */
class NavGraphSetup(
    val needsPreparing: Boolean,
    val navController: NavHostController,
    val isPreparing: MutableState<Boolean>,
    val startRoute: MutableState<String>,
    val prefs: SharedPreferences,
    val imageLoader: CronetImageLoader,
    val onLoginDone: () -> Unit,
    val context: Context,
    val playerLauncher: ActivityResultLauncher<Intent>,
    val initialQuery: String,
    val onSearch: () -> Unit,
) : (NavGraphBuilder) -> Unit {
    /**
     * Each composable call only records a route, its argument list and its content lambda. The
     * lambdas run later, inside composition, and read the fields at that time.
     */
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
                        // welcome and login pass identical arguments to WelcomeRouteContent and
                        // differ only in the trailing 0 versus 1.
                        navGraphBuilder.composable(
                            route = "welcome",
                        ) { entry ->
                            WelcomeRouteContent(
                                needsPreparing,
                                navController,
                                isPreparing,
                                startRoute,
                                0,
                            ).invoke(this, entry)
                        }
                        // preparing uses SearchRouteContent's four-argument form with prefs and
                        // the preparation states, unlike the search routes further down. It is the
                        // only route given prefs.
                        navGraphBuilder.composable(
                            route = "preparing",
                        ) { entry ->
                            SearchRouteContent(
                                prefs,
                                navController,
                                isPreparing,
                                startRoute,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "login",
                        ) { entry ->
                            WelcomeRouteContent(
                                needsPreparing,
                                navController,
                                isPreparing,
                                startRoute,
                                1,
                            ).invoke(this, entry)
                        }
                        // update and renewing take prebuilt content lambdas held on FocusMemory
                        // instead of building a content object here, so the same lambda objects
                        // serve every visit.
                        navGraphBuilder.composable("update", content = FocusMemory.updateRouteContent)
                        navGraphBuilder.composable("renewing", content = FocusMemory.renewingRouteContent)
                        // The NavRouteContent routes share navController and imageLoader, so the
                        // trailing number is the only thing that tells them apart: home 5, livetv
                        // 6, live_sport 7, adult 8, movies 0, series 1, movie_detail 2,
                        // actor_detail 3, series_detail 4. Each route must keep its own value.
                        navGraphBuilder.composable(
                            route = "home",
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 5).invoke(this, entry)
                        }
                        // my_tv is the only route called with named arguments. onLoginDone becomes
                        // the screen's onBack, which is the same callback the settings route
                        // receives.
                        navGraphBuilder.composable(
                            route = "my_tv",
                        ) {
                            // A new MyTvScreen is built each time this lambda runs. Its remembered
                            // callbacks live in the composition, not in the object, so they
                            // survive the rebuild.
                            MyTvScreen(
                                navController = navController,
                                onBack = onLoginDone,
                                sessionState = imageLoader,
                            ).invoke(this, it)
                        }
                        navGraphBuilder.composable(
                            route = "livetv",
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 6).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "live_sport",
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 7).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "streams_247",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                imageLoader,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "adult",
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 8).invoke(this, entry)
                        }
                        // categoryId is an optional, nullable query argument with a null default.
                        // Navigating to "movies" gives null, and "movies?categoryId=12" gives the
                        // string "12".
                        navGraphBuilder.composable(
                            route = "movies?categoryId={categoryId}",
                            arguments = listOf(navArgument("categoryId") { type = NavType.StringType; defaultValue = null; nullable = true }),
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 0).invoke(this, entry)
                        }
                        // This takes the same optional categoryId as movies, so "series" alone
                        // yields null.
                        navGraphBuilder.composable(
                            route = "series?categoryId={categoryId}",
                            arguments = listOf(navArgument("categoryId") { type = NavType.StringType; defaultValue = null; nullable = true }),
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 1).invoke(this, entry)
                        }
                        // movieId is a required path segment with no default, so a bare
                        // "movie_detail" does not match this route.
                        navGraphBuilder.composable(
                            route = "movie_detail/{movieId}",
                            arguments = listOf(navArgument("movieId") { type = NavType.StringType }),
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 2).invoke(this, entry)
                        }
                        // personId is parsed as an Int and personName fills a path segment. A name
                        // containing "/" must be URL-encoded, as in actor_detail/42/A%2FB, or it
                        // adds a segment and the route no longer matches.
                        navGraphBuilder.composable(
                            route = "actor_detail/{personId}/{personName}",
                            arguments = listOf(
                                navArgument("personId") { type = NavType.IntType },
                                navArgument("personName") { type = NavType.StringType },
                            ),
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 3).invoke(this, entry)
                        }
                        // seriesId, like movieId, is a string, so ids that look numeric arrive as
                        // text.
                        navGraphBuilder.composable(
                            route = "series_detail/{seriesId}",
                            arguments = listOf(navArgument("seriesId") { type = NavType.StringType }),
                        ) { entry ->
                            NavRouteContent(navController, imageLoader, 4).invoke(this, entry)
                        }
                        // Only streamType and streamId are required path segments; every other
                        // argument is an optional query parameter. Query values, streamUrl in
                        // particular, must be URL-encoded because they can contain "/", "?" and
                        // "&". Omitting isLive yields true (rawIsLive is text), and omitting
                        // startPosition yields 0.
                        navGraphBuilder.composable(
                            route = "player/{streamType}/{streamId}?streamName={streamName}&streamUrl={streamUrl}&catalogTemplate={catalogTemplate}&isLive={isLive}&rawIsLive={rawIsLive}&streamIcon={streamIcon}&seriesId={seriesId}&extension={extension}&startPosition={startPosition}&releaseYear={releaseYear}&contentDuration={contentDuration}&rating={rating}&seasonNumber={seasonNumber}&episodeNumber={episodeNumber}&tmdbId={tmdbId}&returnRoute={returnRoute}",
                            arguments = listOf(
                                navArgument("streamType") { type = NavType.StringType },
                                navArgument("streamId") { type = NavType.StringType },
                                navArgument("streamName") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("streamUrl") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("catalogTemplate") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("isLive") { type = NavType.BoolType; defaultValue = true },
                                navArgument("rawIsLive") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("streamIcon") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("seriesId") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("extension") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("startPosition") { type = NavType.LongType; defaultValue = 0L },
                                navArgument("releaseYear") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("contentDuration") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("rating") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("seasonNumber") {
                                    // seasonNumber has the same settings as its neighbouring
                                    // optional text arguments, so an omitted value arrives as ""
                                    // rather than null. returnRoute behaves the same way here,
                                    // while AutoPlayGate replaces a blank returnRoute extra on its
                                    // intent with "home". The destination renders through
                                    // RouteContentBuilder with context and playerLauncher.
                                    type = NavType.StringType
                                    defaultValue = ""
                                    nullable = true
                                },
                                navArgument("episodeNumber") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("tmdbId") { type = NavType.StringType; defaultValue = ""; nullable = true },
                                navArgument("returnRoute") { type = NavType.StringType; defaultValue = ""; nullable = true },
                            ),
                        ) { entry ->
                            RouteContentBuilder(
                                context,
                                1,
                                playerLauncher,
                            ).invoke(this, entry)
                        }
                        // search?query= and plain search both build SearchRouteContent from
                        // initialQuery, onSearch, navController and imageLoader, and differ only
                        // in the trailing 0 versus 1. query is non-nullable with an empty default
                        // and is not read here; it is reachable only through the entry passed to
                        // invoke.
                        navGraphBuilder.composable(
                            route = "search?query={query}",
                            arguments = listOf(navArgument("query") { type = NavType.StringType; defaultValue = "" }),
                        ) { entry ->
                            SearchRouteContent(
                                initialQuery,
                                onSearch,
                                navController,
                                imageLoader,
                                0,
                            ).invoke(this, entry)
                        }
                        // This is a separate destination with no arguments, given the trailing 1.
                        navGraphBuilder.composable("search") { entry ->
                            SearchRouteContent(
                                initialQuery,
                                onSearch,
                                navController,
                                imageLoader,
                                1,
                            ).invoke(this, entry)
                        }
                        // settings uses RouteContentBuilder's other form, with onLoginDone first
                        // and navController last. The player route passes context and
                        // playerLauncher around the number instead, so the argument order differs
                        // between the two forms.
                        navGraphBuilder.composable(
                            route = "settings",
                        ) { entry ->
                            RouteContentBuilder(
                                onLoginDone,
                                2,
                                navController,
                            ).invoke(this, entry)
                        }
                        // These ChannelRouteContent routes differ only in the trailing number, 0
                        // through 6. streams_247 uses a separate constructor that takes
                        // imageLoader instead.
                        navGraphBuilder.composable(
                            route = "content_fault_debug",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                0,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "italia",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                1,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "channel_settings",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                2,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "profile_selector",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                3,
                            ).invoke(this, entry)
                        }
                        // profile_edit/{profileId} and plain profile_edit are two destinations, 4
                        // and 5, so editing with and without an id reaches different content.
                        // profileId has no default, so the first route needs the segment.
                        navGraphBuilder.composable(
                            route = "profile_edit/{profileId}",
                            arguments = listOf(navArgument("profileId") { type = NavType.StringType }),
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                4,
                            ).invoke(this, entry)
                        }
                        navGraphBuilder.composable(
                            route = "profile_edit",
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                5,
                            ).invoke(this, entry)
                        }
                        // channelName and streamId are query arguments but declare neither a
                        // default nor nullable, so a link must carry both, as in
                        // off_air?channelName=News&streamId=101. A value containing "&" or "="
                        // needs URL encoding.
                        navGraphBuilder.composable(
                            route = "off_air?channelName={channelName}&streamId={streamId}",
                            arguments = listOf(
                                navArgument("channelName") { type = NavType.StringType },
                                navArgument("streamId") { type = NavType.StringType },
                            ),
                        ) { entry ->
                            ChannelRouteContent(
                                navController,
                                6,
                            ).invoke(this, entry)
                        }
    }
}
