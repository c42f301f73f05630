package app.navigation2

import androidx.navigation.NavController
import java.net.URLEncoder

/**
 * Navigates to a detail route and records the breadcrumb chain leading to it.
 * Without a usable return route the chain starts at "home".
 */

class DetailRouteAction(
    val itemId: String,
    val returnRoute: String?,
    val navController: NavController,
    val kind: Int
) : (String) -> Unit {

    /**
     * Kind 0 means a movie; any other value means a series.
     */
    override fun invoke(route: String) {
        val detailRoute = (if (kind == 0) "movie_detail/" else "series_detail/") + itemId
        val breadcrumbs = when {
            // Example: itemId "7", kind 0 and return route "movies?categoryId=3" give
            // "movies?categoryId=3|movie_detail/7".
            returnRoute.isNullOrBlank() || returnRoute == detailRoute -> "home|$detailRoute"
            else -> "$returnRoute|$detailRoute"
        }
        FocusMemory.pendingBreadcrumb = breadcrumbs
        // The route must already contain a "?", because "&" is appended. The chain is encoded
        // because it contains "|", "?" and "=".
        navController.navigate(
            "$route&returnRoute=${
                URLEncoder.encode(
                    breadcrumbs,
                    "UTF-8"
                )
            }", { NumberParser(
                21
            )(this) }
        )
    }
}
