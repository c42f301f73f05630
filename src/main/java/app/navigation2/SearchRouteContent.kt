package app.navigation2

import android.content.SharedPreferences
import android.os.BaseBundle
import app.delayedstart.DelayedStartScreen
import app.image.CronetImageLoader
import app.catalog2.ScreenComposablesKt
import java.net.URLDecoder

/**
 * The preferences constructor always selects the else branch, which casts `source` to
 * `SharedPreferences` and `state` and `extra` to `K.d0_2`. The query constructor's `caseIndex`
 * picks branch 0 or 1, which cast `source` to `String`, `state` to `Function0` and `extra` to
 * `CronetImageLoader`, the types that constructor stores.
 */
class SearchRouteContent : (Any?, Any?, Any?, Any?) -> Any? {
    val caseIndex: Int
    val source: Any?
    val navController: app.state2.C_2
    val state: Any?
    val extra: Any?

    constructor(preferences: SharedPreferences, navController: app.state2.C_2, state: K.d0_2, extra: K.d0_2) {
        caseIndex = 2
        this.source = preferences
        this.navController = navController
        this.state = state
        this.extra = extra
    }

    constructor(query: String, callback: Function0<*>, navController: app.state2.C_2, imageLoader: CronetImageLoader, caseIndex: Int) {
        this.caseIndex = caseIndex
        this.source = query
        this.state = callback
        this.navController = navController
        this.extra = imageLoader
    }

    override fun invoke(scope: Any?, entry: Any?, composerArg: Any?, flags: Any?): Any? {
        val f = this.caseIndex
        val backStackEntry = entry as s1.l_2
        val composer = composerArg as K.q
        when (f) {
            0 -> {
                val bundle: BaseBundle? = backStackEntry.a()
                val string: String? = bundle?.getString("query")
                // `URLDecoder` also turns "+" into a space, so a route value "tom+hanks%21"
                // becomes "tom hanks!". Without a "query" argument, the constructor's query is
                // used instead.
                val decoded: String? = if (string != null) URLDecoder.decode(string, "UTF-8") else null
                val query: String = decoded ?: source as String
                val navController = navController
                // Each callback below is created only when `composer.h(navController)` returns
                // true or `composer.L()` yields the `K.l_2.a` sentinel. Otherwise the instance
                // stored earlier by `composer.f0` is passed on unchanged.
                var changed = composer.h(navController)
                var navigateValue = composer.L()
                val empty = K.l_2.a
                if (changed || navigateValue === empty) {
                    navigateValue = NavRouteBiAction(navController, 1)
                    composer.f0(navigateValue)
                }
                val onNavigate = navigateValue as Function2<*, *, *>
                changed = composer.h(navController)
                var recentsValue = composer.L()
                if (changed || recentsValue === empty) {
                    recentsValue = ScreenNavigationEffect(navController, 7)
                    composer.f0(recentsValue)
                }
                val onNavigateRecents = recentsValue as Function1<*, *>
                changed = composer.h(navController)
                var homeValue = composer.L()
                if (changed || homeValue === empty) {
                    homeValue = ScreenNavigationEffect(navController, 8)
                    composer.f0(homeValue)
                }
                val onNavigateHome = homeValue as Function1<*, *>
                changed = composer.h(navController)
                var allValue = composer.L()
                if (changed || allValue === empty) {
                    allValue = NavRouteBiAction(navController, 2)
                    composer.f0(allValue)
                }
                val allActionCallback = allValue as Function2<*, *, *>
                changed = composer.h(navController)
                var actorValue = composer.L()
                if (changed || actorValue === empty) {
                    actorValue = SeriesScreenUpdater(navController, 28)
                    composer.f0(actorValue)
                }
                val actorActionCallback = actorValue as Function0<*>
                val imageLoader = extra as CronetImageLoader
                ScreenComposablesKt.SearchScreen(query, state as Function0<*>, onNavigate, onNavigateRecents, onNavigateHome, allActionCallback, actorActionCallback, imageLoader, null, composer, 0)
                return Unit
            }
            1 -> {
                // Branch 1 never reads the back stack entry's arguments. It differs from branch 0
                // only in the action indices and in using `SeriesFocusEffect(navController, 0)`
                // for the actor callback.
                val query = source as String

                val navController = navController
                val navigateChanged = composer.h(navController)
                var navigateValue = composer.L()
                val empty = K.l_2.a
                if (navigateChanged || navigateValue === empty) {
                    navigateValue = NavRouteBiAction(navController, 4)
                    composer.f0(navigateValue)
                }
                val onNavigate = navigateValue as Function2<*, *, *>

                val recentsChanged = composer.h(navController)
                var recentsValue = composer.L()
                if (recentsChanged || recentsValue === empty) {
                    recentsValue = ScreenNavigationEffect(navController, 12)
                    composer.f0(recentsValue)
                }
                val onNavigateRecents = recentsValue as Function1<*, *>

                val homeChanged = composer.h(navController)
                var homeValue = composer.L()
                if (homeChanged || homeValue === empty) {
                    homeValue = ScreenNavigationEffect(navController, 13)
                    composer.f0(homeValue)
                }
                val onNavigateHome = homeValue as Function1<*, *>

                val allChanged = composer.h(navController)
                var allValue = composer.L()
                if (allChanged || allValue === empty) {
                    allValue = NavRouteBiAction(navController, 5)
                    composer.f0(allValue)
                }
                val allActionCallback = allValue as Function2<*, *, *>

                val actorChanged = composer.h(navController)
                var actorValue = composer.L()
                if (actorChanged || actorValue === empty) {
                    actorValue = SeriesFocusEffect(navController, 0)
                    composer.f0(actorValue)
                }
                val actorActionCallback = actorValue as Function0<*>

                // call SearchScreen with all 11 args
                val imageLoader = extra as CronetImageLoader
                ScreenComposablesKt.SearchScreen(
                    query,
                    state as Function0<*>,
                    onNavigate,
                    onNavigateRecents,
                    onNavigateHome,
                    allActionCallback,
                    actorActionCallback,
                    imageLoader,
                    null,
                    composer,
                    0
                )
                return Unit
            }
            else -> {
                composer.V(449886621)
                composer.p(false)

                // remembered mutable state, initially 30
                var countValue = composer.L()
                val empty = K.l_2.a
                // Unlike the job below, `count` is not keyed on `preferences` or `navController`,
                // so it keeps its value when the job is rebuilt.
                if (countValue === empty) {
                    countValue = K.d_2.Q(30, K.W_2.k)
                    composer.f0(countValue)
                }
                val count = countValue as K.d0_2
                val result = Unit

                // job is restarted when the preferences or the controller change
                val preferences = source as SharedPreferences
                var changed = composer.h(preferences)
                val navController = navController
                // `or` on Boolean does not short-circuit, so `composer.h` is called with both
                // `preferences` and `navController` on every pass. `||` would skip the second call
                // whenever the first returned true.
                changed = changed or composer.h(navController)
                var jobValue = composer.L()
                if (changed || jobValue === empty) {
                    // A rebuilt job receives the same `count` object, not a fresh one set to 30.
                    val job = DelayedStartNavigationJob(
                        navController,
                        count,
                        preferences,
                        state as K.d0_2,
                        extra as K.d0_2,
                        null
                    )
                    composer.f0(job)
                    jobValue = job
                }
                K.d_2.g(jobValue as Function2<*, *, *>, composer, result)

                // Whatever number `count` holds is truncated by `toInt` before it is shown, so
                // 29.9 would display as 29.
                val content = count.value as Number
                DelayedStartScreen.show(content.toInt(), composer, 0)
                return result
            }
        }
    }
}
