/*
 * Shows the My TV destination by calling renderHomeScreen with navigation callbacks and a fixed
 * title. The callbacks are built by hand against currentComposer, in the same slot-by-slot way
 * that remember works. Each block reads one remembered slot, and most blocks also read one
 * change-tracking slot for navController. Most no-argument callbacks are NavigationAction objects,
 * and the three String callbacks are NavigationCallback objects. The image loader is passed
 * through unchanged.
 */
package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.common.StaticAction
import app.home.renderHomeScreen
import app.image.CronetImageLoader

/**
 * Holds what the screen needs from its caller. NavGraphSetup's my_tv route builds a new instance
 * each time that route's content lambda runs and calls invoke right away.
 */
class MyTvScreen(
    val navController: NavHostController,
    val onBack: () -> Unit,
    val sessionState: CronetImageLoader,
) {
    /**
     * The casts from each remembered Any? value to a function type are unchecked. They rely on
     * NavigationAction, StaticAction and NavigationCallback being those function types.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
            // Composer slots are positional: each changed and rememberedValue call takes the next
            // slot. These blocks must therefore run in the same order, with none skipped by a
            // condition, on every composition, or values land in the wrong slot.
            val composer = currentComposer
            // Each callback is cached in the composition and rebuilt when the nav controller changes.
            var controllerChanged = composer.changed(navController)
            var remembered = composer.rememberedValue()
            // On the first composition, rememberedValue returns Composer.Empty and a new action is
            // stored. Later, with the same navController, changed is false and the stored object
            // is reused. A different controller instance makes changed true and replaces it.
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 14)
                composer.updateRememberedValue(remembered)
            }
            val onNavigate = remembered as () -> Unit

            // changed must be called again for each block, because every call uses its own slot
            // and compares against the value recorded there.
            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 17)
                composer.updateRememberedValue(remembered)
            }
            val handleHome = remembered as () -> Unit

            // There is no changed call here, so StaticAction(6) is created on the first
            // composition and kept even when navController changes.
            remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                remembered = StaticAction(6)
                composer.updateRememberedValue(remembered)
            }
            val onSearch = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 18)
                composer.updateRememberedValue(remembered)
            }
            val onMovies = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 19)
                composer.updateRememberedValue(remembered)
            }
            val onSeries = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 20)
                composer.updateRememberedValue(remembered)
            }
            val onLive = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 21)
                composer.updateRememberedValue(remembered)
            }
            val onSport = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 22)
                composer.updateRememberedValue(remembered)
            }
            val onAdult = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 23)
                composer.updateRememberedValue(remembered)
            }
            val onSettings = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 24)
                composer.updateRememberedValue(remembered)
            }
            val onProfile = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            // NavigationAction 15 and 16 come after 24. The order of the blocks, not the numbers,
            // fixes the slot positions.
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 15)
                composer.updateRememberedValue(remembered)
            }
            val onDrawerHome = remembered as () -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationAction(navController, 16)
                composer.updateRememberedValue(remembered)
            }
            val onDrawerLiveTv = remembered as () -> Unit

            // From here the callbacks take a String and are NavigationCallback objects. The
            // numbers 19 to 21 repeat values also given to NavigationAction, but in a different
            // class.
            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationCallback(navController, 19)
                composer.updateRememberedValue(remembered)
            }
            val onNavigateHome = remembered as (String) -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationCallback(navController, 20)
                composer.updateRememberedValue(remembered)
            }
            val onNavigateBrowse = remembered as (String) -> Unit

            controllerChanged = composer.changed(navController)
            remembered = composer.rememberedValue()
            if (controllerChanged || remembered === Composer.Empty) {
                remembered = NavigationCallback(navController, 21)
                composer.updateRememberedValue(remembered)
            }
            // This is the last remembered callback. renderHomeScreen takes all its arguments by
            // position, so the list below must match the order of its parameters.
            val onNavigateRecent = remembered as (String) -> Unit

            // onBack is forwarded as is rather than remembered, since it comes from the
            // constructor. The title is fixed to "My TV". The bar's 18+ and TV Channels tabs open
            // their routes as every other screen's bar does; the two pops (onMovies, onProfile)
            // have no slot, as My TV has no Back handler of its own (the nav host's pops it).
            renderHomeScreen(
                onNavigate,
                handleHome,
                onSearch,
                { navController.navigate(NavRoute.AdultSearch) },
                onSeries,
                onLive,
                onSport,
                onAdult,
                onSettings,
                { navController.navigate(NavRoute.LiveTv) },
                onDrawerHome,
                onDrawerLiveTv,
                onNavigateHome,
                onNavigateBrowse,
                onNavigateRecent,
                onBack,
                true,
                false,
                "My TV",
                false,
                true,
                sessionState,
                null,
            )
    }
}
