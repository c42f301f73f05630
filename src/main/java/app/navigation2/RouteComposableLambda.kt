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
