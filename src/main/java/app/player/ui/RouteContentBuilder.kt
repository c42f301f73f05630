/*
 * Supplies content for an animated Compose container or a navigation route, chosen by kind, from
 * the untyped arg and extra given at construction and the value passed on each call. Kind 0 draws
 * one hero ad page indexed by value. Kind 1 starts a player launch for a back stack entry and
 * shows an empty box. Other kinds show the settings screen wired to navigation actions. arg and
 * extra are cast per kind, so they must match the kind chosen.
 */
package app.player.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import image.RemoteImage
import app.settings2.SettingsScreen
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import app.image.CronetImageLoader
import app.navigation2.NavigationAction
import app.navigation2.PlayerLaunchJob
import com.drareza.data.model.HeroAd
import java.net.URLDecoder

/**
 * Composable content selected by [kind]: 0 renders one page of the hero ad carousel,
 * the other kinds render navigation routes.
 */
class RouteContentBuilder(val arg: Any?, val kind: Int, val extra: Any?) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: AnimatedContentScope, value: Any?) {
        when (kind) {
            // Kind 0: arg is the ad list, value the page index and extra the image loader.
            0 -> {
                val heroActions = arg as List<HeroAd>
                // getOrNull makes an index outside the list draw nothing. With 3 ads, index 3
                // leaves the page empty instead of throwing.
                val ad = heroActions.getOrNull(value as Int)
                if (ad != null) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        RemoteImage(
                            ad.backdropUrl,
                            ad.title,
                            Modifier.fillMaxSize(),
                            extra as CronetImageLoader,
                            ContentScale.Crop,
                            960,
                            540,
                        )
                        // The left-side scrim covers 55% of the width and fades from
                        // heroScrimColor to transparent. It is drawn only when needsScrim accepts
                        // the ad.
                        if (needsScrim(ad)) {
                            Box(
                                Modifier.fillMaxHeight().fillMaxWidth(0.55f)
                                    .align(Alignment.CenterStart)
                                    .background(
                                        Brush.horizontalGradient(
                                            listOf(
                                                heroScrimColor,
                                                heroScrimColor.copy(alpha = 0.85f),
                                                heroScrimColor.copy(alpha = 0.4f),
                                                Color.Transparent,
                                            ),
                                        ),
                                    ),
                            )
                        }
                        // The bottom gradient is drawn only when the list holds more than one ad.
                        if (heroActions.size > 1) {
                            Box(
                                Modifier.fillMaxWidth().height(80.dp)
                                    .align(Alignment.BottomCenter)
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(Color.Transparent, heroScrimColor.copy(alpha = 0.7f)),
                                        ),
                                    ),
                            )
                        }
                    }
                }
            }
            // Kind 1: value is the back stack entry, arg the Context and extra the launcher for
            // the player Intent.
            1 -> {
                val args = value as NavBackStackEntry
                // returnRoute is URL-decoded as UTF-8, and a missing argument leaves it null.
                val returnRoute = args.arguments?.getString("returnRoute")?.let { URLDecoder.decode(it, "UTF-8") }
                val context = arg as Context
                // activity is null when the context is not a ComponentActivity, and it is passed
                // on as null.
                val activity = context as? ComponentActivity
                val launcher = extra as ActivityResultLauncher<Intent>
                // A new PlayerLaunchJob is built only when one of the five keys changes, so
                // recomposition reuses the same job.
                val launchJob = remember(activity, args, returnRoute, context, launcher) {
                    PlayerLaunchJob(activity, args, returnRoute, context, launcher)
                }
                // The effect runs launchJob.run once per entry and job pair, and restarts only if
                // either changes.
                LaunchedEffect(args, launchJob) { launchJob.run() }
                // Nothing is shown for this route beyond an empty full-size box.
                Box(Modifier.fillMaxSize())
            }
            else -> {
                // Other kinds: arg is the back callback and extra the nav controller.
                val onBack: () -> Unit = arg as () -> Unit
                val nav = extra as NavHostController
                // Each NavigationAction is remembered per controller, giving stable instances
                // across recompositions.
                // NavigationAction is a Java Function0<Object>; each is wrapped as a () -> Unit.
                val toItalia = remember(nav) { NavigationAction(nav, 1) }
                val toChannelSettings = remember(nav) { NavigationAction(nav, 2) }
                val toContentFaultDebug = remember(nav) { NavigationAction(nav, 3) }
                val toBack = remember(nav) { NavigationAction(nav, 4) }
                // The five lambdas are passed in order: onBack first, then the actions built with
                // 1, 2, 3 and 4.
                SettingsScreen(
                    { onBack() },
                    { toItalia.invoke() },
                    { toChannelSettings.invoke() },
                    { toContentFaultDebug.invoke() },
                    { toBack.invoke() },
                )
            }
        }
    }
}
