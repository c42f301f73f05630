package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.context.ContextHelper
import app.update2.UpdateScreens

/** Content of a `composable(...)` navigation destination, chosen by [kind]. */
class RouteComposableLambda(val kind: Int) {
    /**
     * kind 0 shows the update screen. Any other value shows ContextHelper content. The entry
     * argument is ignored.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        when (kind) {
            0 -> UpdateScreens.updateScreen(null)
            else -> ContextHelper.content()
        }
    }
}

/** Content of the "update" destination (RouteComposableLambda kind 0: the update screen). */
val FocusMemory.updateRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    get() = RouteComposableLambda(0).content

/** Content of the "renewing" destination (RouteComposableLambda's other kind). */
val FocusMemory.renewingRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    get() = RouteComposableLambda(1).content
