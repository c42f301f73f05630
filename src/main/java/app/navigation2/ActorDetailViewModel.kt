package app.navigation2

import android.os.BaseBundle
import com.drareza.config.RemoteConfig
import app.obrevo.FaultModal
import app.image.CronetImageLoader
import app.invoice.PaymentScreen
import app.settings.SettingsScreen
import app.profile2.ProfileScreens
import app.unavailable.NotAvailableScreen
import app.remoteconfig.RemoteConfigHolder
import java.net.URLDecoder

class ActorDetailViewModel(val navController: app.state2.C_2, val caseIndex: Int) : (Any?, Any?, Any?, Any?) -> Any? {

    /**
     * This constructor ignores `imageLoader` and always selects index 7, the else branch.
     */
    constructor(navController: app.state2.C_2, imageLoader: CronetImageLoader) : this(navController, 7)

    override fun invoke(scope: Any?, entry: Any?, composerArg: Any?, flags: Any?): Any? {
        val f = this.caseIndex
        val backStackEntry = entry as s1.l_2
        val composer = composerArg as K.m_2
        when (f) {
            0 -> {
                val composerImpl = composer as K.q
                val navController = navController
                val changed = composerImpl.h(navController)
                var callback = composerImpl.L()
                // The FaultModal, PaymentScreen, SettingsScreen and NotAvailableScreen callbacks
                // are each recreated only when `composerImpl.h(navController)` returns true or the
                // slot holds the `K.l_2.a` sentinel.
                if (changed || callback === K.l_2.a) {
                    callback = ContinueWatchingLambda(navController, 18)
                    composerImpl.f0(callback)
                }
                FaultModal(callback as Function0<*>, null, null, composerImpl, 0)
                return Unit
            }
            1 -> {
                val composerImpl = composer as K.q
                val navController = navController
                val changed = composerImpl.h(navController)
                var callback = composerImpl.L()
                if (changed || callback === K.l_2.a) {
                    callback = SeriesFocusEffect(navController, 2)
                    composerImpl.f0(callback)
                }
                PaymentScreen(callback as Function0<*>, null, composerImpl, 0)
                return Unit
            }
            2 -> {
                val composerImpl = composer as K.q
                val navController = navController
                val changed = composerImpl.h(navController)
                var callback = composerImpl.L()
                if (changed || callback === K.l_2.a) {
                    callback = SeriesFocusEffect(navController, 3)
                    composerImpl.f0(callback)
                }
                SettingsScreen(callback as Function0<*>, null, composerImpl, 0)
                return Unit
            }
            3 -> {
                val navController = navController
                // Cases 3 to 5 hand `navController` straight to `ProfileScreens` instead of
                // wrapping it in a remembered callback.
                ProfileScreens.ProfileList(navController, null, composer, 0)
                return Unit
            }
            4 -> {
                val navController = navController
                val bundle: BaseBundle? = backStackEntry.a()
                // `profileId` is passed as-is and is null when the route lacks it. Case 5 always
                // passes null, with 48 instead of 0 as the last argument.
                val string: String? = bundle?.getString("profileId")
                ProfileScreens.ProfileEditor(navController, string, null, composer, 0)
                return Unit
            }
            5 -> {
                val navController = navController
                ProfileScreens.ProfileEditor(navController, null, null, composer, 48)
                return Unit
            }
            6 -> {
                val bundle: BaseBundle? = backStackEntry.a()
                // `URLDecoder.decode` throws on null, so a missing `channelName` becomes an empty
                // string first. A missing `streamId` likewise becomes empty rather than null.
                val encodedName: String = bundle?.getString("channelName") ?: ""
                val channelName = URLDecoder.decode(encodedName, "UTF-8")
                val streamId: String = backStackEntry.a()?.getString("streamId") ?: ""
                val composerImpl = composer as K.q
                val navController = navController
                val changed = composerImpl.h(navController)
                var callback = composerImpl.L()
                if (changed || callback === K.l_2.a) {
                    callback = NavigationAction(navController, 12)
                    composerImpl.f0(callback)
                }
                NotAvailableScreen(channelName, streamId, callback as Function0<*>, composerImpl, 0)
                return Unit
            }
            else -> {
                val config: RemoteConfig = RemoteConfigHolder.config
                val composerImpl = composer as K.q
                composerImpl.V(-1056212097)
                val result = Unit
                val navController = navController
                val changed = composerImpl.h(navController)
                var job = composerImpl.L()
                // `NavigateHome` is built with a null second argument and kept until
                // `navController` changes. Its read and store sit between
                // `composerImpl.V(-1056212097)` and `composerImpl.p(false)`.
                if (changed || job === K.l_2.a) {
                    job = NavigateHome(navController, null)
                    composerImpl.f0(job)
                }
                K.d_2.g(job as Function2<*, *, *>, composerImpl, result)
                composerImpl.p(false)
                return result
            }
        }
    }
}
