package app.navigation2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import android.os.BaseBundle
import com.drareza.config.RemoteConfig
import obrevo.FaultModal
import app.image.CronetImageLoader
import app.invoice.PaymentScreen
import app.settings.SettingsScreen
import app.profile2.ProfileEditScreen
import app.profile2.ProfileSelectionScreen
import app.ui.NotAvailableScreen
import app.remoteconfig.RemoteConfigHolder
import java.net.URLDecoder

/**
 * Content of the destinations NavGraphSetup builds from a controller and a case index:
 * content_fault_debug 0, italia 1, channel_settings 2, profile_selector 3, profile_edit/{profileId} 4,
 * profile_edit 5, off_air 6, and streams_247 (the image loader constructor, index 7).
 */
class ChannelRouteContent(val navController: NavController, val caseIndex: Int) {

    /**
     * This constructor ignores `imageLoader` and always selects index 7, the else branch.
     */
    constructor(navController: NavController, imageLoader: CronetImageLoader) : this(navController, 7)

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val f = this.caseIndex
        val backStackEntry = entry
        when (f) {
            0 -> {
                val navController = navController
                // The FaultModal, PaymentScreen, SettingsScreen and NotAvailableScreen callbacks
                // are each recreated only when navController changes. Their bodies (merged lambda
                // classes) were not kept; each is the screen's onBack: back to the previous entry.
                val callback = remember(navController) { { navController.popBackStack(); Unit } }
                FaultModal(callback)
                return
            }
            1 -> {
                val navController = navController
                val callback = remember(navController) { { navController.popBackStack(); Unit } }
                PaymentScreen(callback)
                return
            }
            2 -> {
                val navController = navController
                val callback = remember(navController) { { navController.popBackStack(); Unit } }
                SettingsScreen(callback)
                return
            }
            3 -> {
                val navController = navController
                // Cases 3 to 5 hand `navController` straight to the profile screens instead of
                // wrapping it in a remembered callback.
                ProfileSelectionScreen(navController)
                return
            }
            4 -> {
                val navController = navController
                val bundle: BaseBundle? = backStackEntry.arguments
                // `profileId` is passed as-is and is null when the route lacks it. Case 5 always
                // passes null.
                val string: String? = bundle?.getString("profileId")
                ProfileEditScreen(navController, string)
                return
            }
            5 -> {
                val navController = navController
                ProfileEditScreen(navController, null)
                return
            }
            6 -> {
                val bundle: BaseBundle? = backStackEntry.arguments
                // `URLDecoder.decode` throws on null, so a missing `channelName` becomes an empty
                // string first. A missing `streamId` likewise becomes empty rather than null.
                val encodedName: String = bundle?.getString("channelName") ?: ""
                val channelName = URLDecoder.decode(encodedName, "UTF-8")
                val streamId: String = backStackEntry.arguments?.getString("streamId") ?: ""
                val navController = navController
                val callback = remember(navController) { NavigationAction(navController, 12) }
                NotAvailableScreen(channelName, streamId) { callback.invoke() }
                return
            }
            else -> {
                @Suppress("UNUSED_VARIABLE") val config: RemoteConfig = RemoteConfigHolder.config
                // The streams_247 destination leaves for home at once (NavigateHome), once per
                // controller.
                LaunchedEffect(navController) {
                    navController.navigate("home", NavLambda(13))
                }
                return
            }
        }
    }
}
