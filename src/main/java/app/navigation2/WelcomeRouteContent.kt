package app.navigation2

import app.catalog.StartupTracer
import screens.DbTransactions

// Destination content: kind 0 shows the welcome screen, any other kind the profile selection screen.
// The callbacks are cached in the composer and rebuilt when the flag or the controller changes.
class WelcomeRouteContent(
    val flag: Boolean,
    val navController: app.state2.C_2,
    val firstState: K.d0_2,
    val secondState: K.d0_2,
    val kind: Int,
) : H3.p_2 {
    /**
     * Only c is used; it must be a K.q composer or the cast throws. The unit value is always
     * returned.
     */
    override fun n(a: Any?, b: Any?, c: Any?, d: Any?): Any? {
        val unit = s3.r_2.a
        val empty = K.l_2.a
        when {
            kind == 0 -> {
                // Startup timing covers only the welcome branch; if welcomeScreen throws, logEnd
                // below is never reached.
                val tok = StartupTracer.startTiming("DrareZaNavHost.route.WELCOME")
                val composer = c as K.q
                // Using `or` instead of || means both checks run even when the first already
                // reports a change.
                val googleSigninChanged = composer.g(flag) or composer.h(navController)
                var rememberedSignin = composer.L()
                // The empty sentinel means nothing is stored yet, so the first call always builds
                // the callback.
                if (googleSigninChanged || rememberedSignin === empty) {
                    rememberedSignin = WelcomeNavigationAction(flag, navController, firstState, secondState, 0)
                    composer.f0(rememberedSignin)
                }
                val googleSignin = rememberedSignin as H3.a_2
                // The skip action is built from the controller alone, so the flag is not checked
                // here.
                val skipChanged = composer.h(navController)
                var rememberedSkip = composer.L()
                if (skipChanged || rememberedSkip === empty) {
                    rememberedSkip = SecondaryNavigationAction(navController, 1)
                    composer.f0(rememberedSkip)
                }
                val skip = rememberedSkip as H3.a_2
                val guestChanged = composer.g(flag) or composer.h(navController)
                var rememberedGuest = composer.L()
                if (guestChanged || rememberedGuest === empty) {
                    rememberedGuest = WelcomeNavigationAction(flag, navController, firstState, secondState, 1)
                    composer.f0(rememberedGuest)
                }
                DbTransactions.welcomeScreen(googleSignin, skip, rememberedGuest as H3.a_2, null, null, composer, 0)
                StartupTracer.logEnd(tok, "DrareZaNavHost.route.WELCOME")
            }
            else -> {
                // This branch records no startup timing.
                val composer = c as K.q
                val chooseProfileChanged = composer.g(flag) or composer.h(navController)
                var rememberedChoose = composer.L()
                if (chooseProfileChanged || rememberedChoose === empty) {
                    rememberedChoose = WelcomeNavigationAction(flag, navController, firstState, secondState, 2)
                    composer.f0(rememberedChoose)
                }
                val chooseProfile = rememberedChoose as H3.a_2
                val selectProfileChanged = composer.g(flag) or composer.h(navController)
                var rememberedSelect = composer.L()
                if (selectProfileChanged || rememberedSelect === empty) {
                    rememberedSelect = WelcomeNavigationAction(flag, navController, firstState, secondState, 3)
                    composer.f0(rememberedSelect)
                }
                ProfileSelectionScreen(flag, chooseProfile, rememberedSelect as H3.a_2, null, null, composer, 0)
            }
        }
        return unit
    }
}
