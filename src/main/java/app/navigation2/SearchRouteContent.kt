package app.navigation2

import android.content.SharedPreferences
import android.os.BaseBundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.delayedstart.DelayedStartScreen
import app.image.CronetImageLoader
import app.catalog2.SearchScreen
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import java.net.URLDecoder

/**
 * The preferences constructor always selects the else branch (the "preparing" countdown), which
 * reads `source` as `SharedPreferences` and `state` and `extra` as the preparing flag and the
 * route it leads to. The query constructor's `caseIndex` picks branch 0 or 1, which read `source`
 * as `String`, `state` as the initial-query callback and `extra` as `CronetImageLoader`, the
 * types that constructor stores.
 */
class SearchRouteContent {
    val caseIndex: Int
    val source: Any?
    val navController: NavController
    val state: Any?
    val extra: Any?

    constructor(preferences: SharedPreferences, navController: NavController, state: MutableState<Boolean>, extra: MutableState<String>) {
        caseIndex = 2
        this.source = preferences
        this.navController = navController
        this.state = state
        this.extra = extra
    }

    constructor(query: String, callback: () -> Unit, navController: NavController, imageLoader: CronetImageLoader, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.source = query
        this.state = callback
        this.navController = navController
        this.extra = imageLoader
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val f = this.caseIndex
        val backStackEntry = entry
        when (f) {
            0 -> {
                val bundle: BaseBundle? = backStackEntry.arguments
                val string: String? = bundle?.getString("query")
                // Navigation has already decoded the argument, so it is used as it is. Without a
                // "query" argument, the constructor's query is
                // used instead.
                val decoded: String? = string
                val query: String = decoded ?: source as String
                val navController = navController
                // Each callback below is created only when navController changes; otherwise the
                // instance remembered earlier is passed on unchanged.
                val onNavigate = remember(navController) { NavRouteBiAction(navController, 1) }
                val onNavigateRecents = remember(navController) { { movie: VodMovie -> navController.navigate("movie_detail/${movie.streamId}") } }
                val onNavigateHome = remember(navController) { { series: SeriesItem -> navController.navigate("series_detail/${series.seriesId}") } }
                val allActionCallback = remember(navController) { NavRouteBiAction(navController, 2) }
                val actorActionCallback = remember(navController) { { navController.popBackStack(); Unit } }
                val imageLoader = extra as CronetImageLoader
                SearchScreen(query, state as () -> Unit, { route: String, q: String -> onNavigate(route, q) }, onNavigateRecents, onNavigateHome, { id: Int, name: String -> allActionCallback(id, name) }, actorActionCallback, imageLoader)
                return
            }
            1 -> {
                // Branch 1 never reads the back stack entry's arguments. It differs from branch 0
                // only in the action indices.
                val query = source as String

                val navController = navController
                val onNavigate = remember(navController) { NavRouteBiAction(navController, 4) }
                val onNavigateRecents = remember(navController) { { movie: VodMovie -> navController.navigate("movie_detail/${movie.streamId}") } }
                val onNavigateHome = remember(navController) { { series: SeriesItem -> navController.navigate("series_detail/${series.seriesId}") } }
                val allActionCallback = remember(navController) { NavRouteBiAction(navController, 5) }
                val actorActionCallback = remember(navController) { { navController.popBackStack(); Unit } }

                val imageLoader = extra as CronetImageLoader
                SearchScreen(
                    query,
                    state as () -> Unit,
                    { route: String, q: String -> onNavigate(route, q) },
                    onNavigateRecents,
                    onNavigateHome,
                    { id: Int, name: String -> allActionCallback(id, name) },
                    actorActionCallback,
                    imageLoader,
                )
                return
            }
            else -> {
                // remembered mutable state, initially 30
                // Unlike the job below, `count` is not keyed on `preferences` or `navController`,
                // so it keeps its value when the job is rebuilt.
                val count = remember { mutableStateOf(30) }

                // job is restarted when the preferences or the controller change
                val preferences = source as SharedPreferences
                val navController = navController
                // A rebuilt job receives the same `count` object, not a fresh one set to 30.
                LaunchedEffect(preferences, navController) {
                    DelayedStartNavigationJob(
                        navController,
                        count,
                        preferences,
                        state as MutableState<Boolean>,
                        extra as MutableState<String>,
                    ).run()
                }

                // The seconds left, as the job counts them down.
                val content = count.value
                DelayedStartScreen.show(content)
                return
            }
        }
    }
}
