/*
 * Runs two-argument navigation callbacks on a NavController, with the branch chosen by index.
 * Branches 0, 2, 3 and any other index open an actor_detail route built from an Int id and a name.
 * Branches 1 and 4 navigate single-top to a given route, first storing a search breadcrumb in
 * FocusMemory.pendingBreadcrumb and adding the same breadcrumb as returnRoute.
 */
package app.navigation2

import androidx.navigation.NavController

class NavRouteBiAction(
    private val navController: NavController,
    private val index: Int
    ) : (Any?, Any?) -> Any? {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        return when (index) {
            0 -> {
                val actorId = p0 as Int
                val actorName = p1 as String
                // Plain form encoding is used here, so spaces become "+". For example, id 31 with
                // "Tom Hanks" gives "actor_detail/31/Tom+Hanks".
                val encodedName = java.net.URLEncoder.encode(actorName, java.nio.charset.StandardCharsets.UTF_8.toString())
                val navRoute = "actor_detail/$actorId/$encodedName"
                navController.navigate(navRoute)
            }
            1 -> {
                val route = p0 as String
                val query = p1 as String
                // A blank or whitespace-only query falls back to the bare "search" breadcrumb.
                val breadcrumb = if (!query.isBlank()) "search?query=${java.net.URLEncoder.encode(query, "UTF-8")}" else "search"
                FocusMemory.pendingBreadcrumb = breadcrumb
                // The breadcrumb is encoded a second time inside returnRoute. For example, query
                // "a b" gives breadcrumb "search?query=a+b", which becomes
                // "&returnRoute=search%3Fquery%3Da%2Bb". The route must already contain "?".
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode(breadcrumb, "UTF-8")}") { launchSingleTop = true }
            }
            2 -> {
                val actorId = p0 as Int
                val actorName = p1 as String
                val encodedName = java.net.URLEncoder.encode(actorName, java.nio.charset.StandardCharsets.UTF_8.toString())
                val navRoute = "actor_detail/$actorId/$encodedName"
                navController.navigate(navRoute)
            }
            3 -> {
                val actorId = p0 as Int
                val actorName = p1 as String
                val encodedName = java.net.URLEncoder.encode(actorName, java.nio.charset.StandardCharsets.UTF_8.toString())
                val navRoute = "actor_detail/$actorId/$encodedName"
                navController.navigate(navRoute)
            }
            4 -> {
                val route = p0 as String
                val query = p1 as String
                // Identical to branch 1.
                val breadcrumb = if (!query.isBlank()) "search?query=${java.net.URLEncoder.encode(query, "UTF-8")}" else "search"
                FocusMemory.pendingBreadcrumb = breadcrumb
                navController.navigate("${route}&returnRoute=${java.net.URLEncoder.encode(breadcrumb, "UTF-8")}") { launchSingleTop = true }
            }
            else -> {
                // Any index other than 0–4 also opens actor detail, with the same encoding as
                // branch 0.
                val actorId = p0 as Int
                val actorName = p1 as String
                val encodedName = java.net.URLEncoder.encode(actorName, java.nio.charset.StandardCharsets.UTF_8.toString())
                val navRoute = "actor_detail/$actorId/$encodedName"
                navController.navigate(navRoute)
            }
        }
    }
}
