/*
 * Runs one of a fixed set of navigation callbacks on a NavController. The branch is fixed at
 * construction by index, and the argument arrives as p0. Most branches cast p0 to an id and open a
 * movie_detail or series_detail route, and two of them encode a search query. Four branches store
 * a section name in FocusMemory.pendingBreadcrumb, then navigate single-top with that name added
 * as returnRoute. Index 22 registers the controller in FocusMemory and returns a disposal handle,
 * and any index outside 0–23 stores a NavigationAction in FocusMemory and returns
 * ClearNavigationHandler(). The navigating branches return Unit.
 */
package app.navigation2

import androidx.navigation.NavController
import androidx.compose.runtime.DisposableEffectResult
import java.lang.ref.WeakReference

/**
 * Navigation callbacks, the one to run is picked by [index].
 */
class NavRouteAction(
    private val navController: NavController,
    private val index: Int,
    ) : (Any?) -> Any? {
    /**
     * Every branch except 22 and else casts p0 to String, so a null or non-String argument throws
     * before any navigation happens.
     */
    override fun invoke(p0: Any?): Any? {
        return when (index) {
            0 -> {
                val movieId = p0 as String
                // This is the only detail branch that passes NavLambda(9) as the navigate options
                // block, while the other detail routes use the default options.
                navController.navigate("movie_detail/$movieId", NavLambda(9))
            }
            1 -> {
                val query = p0 as String
                // A space is sent as "%20", not form encoding's "+", which navigation keeps as a
                // "+". For example, "star wars" is sent as "search?query=star%20wars".
                val encodedQuery = java.net.URLEncoder.encode(query, java.nio.charset.StandardCharsets.UTF_8.toString()).replace("+", "%20")
                navController.navigate("search?query=$encodedQuery")
            }
            2 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            3 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            4 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            5 -> {
                val cbItemId = p0 as String
                navController.navigate("movie_detail/$cbItemId")
            }
            6 -> {
                val route = p0 as String
                // The breadcrumb is set before navigating so it is already in place when the
                // destination opens. The route must already carry a query string, because only
                // "&returnRoute=" is added. For example, "player/live/5?streamName=x" becomes
                // "player/live/5?streamName=x&returnRoute=livetv".
                FocusMemory.pendingBreadcrumb = "livetv"
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode("livetv", "UTF-8")}") { launchSingleTop = true }
            }
            7 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            8 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            9 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            10 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            11 -> {
                val query = p0 as String
                // Uses the same space-as-"%20" encoding as index 1.
                val encodedQuery = java.net.URLEncoder.encode(query, java.nio.charset.StandardCharsets.UTF_8.toString()).replace("+", "%20")
                navController.navigate("search?query=$encodedQuery")
            }
            12 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            13 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            14 -> {
                val route = p0 as String
                // Same pattern as index 6, but with the "adult" section. Encoding that name leaves
                // it unchanged.
                FocusMemory.pendingBreadcrumb = "adult"
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode("adult", "UTF-8")}") { launchSingleTop = true }
            }
            15 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            16 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            17 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            18 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            19 -> {
                val route = p0 as String
                // Same pattern as index 6, but with "my_tv". The underscore passes through
                // URLEncoder unchanged.
                FocusMemory.pendingBreadcrumb = "my_tv"
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode("my_tv", "UTF-8")}") { launchSingleTop = true }
            }
            20 -> {
                val movieId = p0 as String
                navController.navigate("movie_detail/$movieId")
            }
            21 -> {
                val seriesId = p0 as String
                navController.navigate("series_detail/$seriesId")
            }
            // This branch ignores p0 and returns a DisposableEffectResult instead of navigating,
            // so its caller is expected to hand the result to a dispose hook.
            22 -> {
                // Keep a weak reference to the current nav controller
                FocusMemory.navControllerRef = WeakReference(navController)
                // On dispose the reference is dropped if it still names this controller.
                object : DisposableEffectResult {
                    override fun dispose() {
                        // The identity check means that if a later call has already registered a
                        // different controller, that newer reference is kept.
                        if (FocusMemory.navControllerRef?.get() === navController) FocusMemory.navControllerRef = null
                    }
                }
            }
            23 -> {
                val route = p0 as String
                FocusMemory.pendingBreadcrumb = "live_sport"
                // Same pattern as index 6, but with the "live_sport" section.
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode("live_sport", "UTF-8")}") { launchSingleTop = true }
            }

            else -> {
                // This branch ignores p0. It saves a NavigationAction built with index 21 for this
                // controller as the focus restore state, then returns a new
                // ClearNavigationHandler.
                FocusMemory.focusRestoreState = NavigationAction(navController, 21)
                ClearNavigationHandler()
            }
        }
    }
}
