package app.navigation2

import androidx.navigation.NavController

/**
 * Navigation callback taking an id, for MyTvScreen's cards: 19 opens a movie's detail, 20 a
 * series' detail, 21 plays a live channel; any other kind pops the back stack.
 */
class NavigationCallback(
    val navController: NavController,
    val kind: Int,
) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            19 -> navController.navigate("movie_detail/$id")
            20 -> navController.navigate("series_detail/$id")
            21 -> navController.navigate("player/live/$id?isLive=true")
            else -> navController.popBackStack()
        }
    }
}
