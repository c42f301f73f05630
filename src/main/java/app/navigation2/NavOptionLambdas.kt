package app.navigation2

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

// The navigation-option lambdas of this package. Their bodies were merged by R8 into classes
// with a kind number and not kept; the call sites show their shape:
// navController.navigate(route, <NavOptionsBuilder lambda>) and, inside it,
// popUpTo(route, <PopUpToBuilder lambda>) (HomeNavigation, HomeNavigationAction). Each is written
// in the plainest form those callers imply; the kind is kept so every call site stays as it is.
// The merged lambdas whose bodies were kept (com.drareza.crash.DispatchLambda 12-28, NumberParser,
// HomeNavigation) show the forms: an options lambda is popUpTo("home", <block>) (a few add
// launchSingleTop), and a popUpTo block sets inclusive = true (one of nine sets false).

/**
 * Options of a top-level navigation (menu, drawer, settings shortcuts) and of welcome -> login: the
 * same merged class as [HomeNavigationAction], whose bodies were kept (the kinds built here and the
 * kinds HomeNavigationAction is built with split 0..29 between them, 12 and 23 being its
 * NavArgument kinds): popUpTo("home") for the menus, popUpTo(0) for kind 20, popUpTo("welcome") for
 * kind 29 (leaving the welcome route for login replaces it).
 */
class OptionsDispatchLambda(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        HomeNavigationAction(kind).invoke(builder)
    }
}

/** Same shape as [OptionsDispatchLambda] (a second merged group of the same lambdas). */
class RouteDispatchLambda(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("home", PopUpToSpec(kind))
    }
}

/** Same shape as [OptionsDispatchLambda] (a third merged group). */
class BuilderDispatchLambda(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("home", PopUpToConfig(kind))
    }
}

/** Options of a single navigation (to home, login or search): launchSingleTop, as NumberParser 15. */
class NavLambda(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}

/** Options of the off-air screen's way on to my_tv: popUpTo("home"), as the others. */
class NavRouteActionC(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("home", PopUpToRule(kind))
    }
}

/**
 * popUpTo's block: inclusive, so the route popped up to goes too and the destination replaces it
 * (navigate("home") leaves one home), the form of the kept blocks (DispatchLambda 12, NumberParser
 * 8-22, HomeNavigation 3 and 8).
 */
class PopUpToRule(val kind: Int) : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}

/** Same as [PopUpToRule] (another merged group). */
class PopUpToSpec(val kind: Int) : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}

/** Same as [PopUpToRule] (another merged group). */
class PopUpToConfig(val kind: Int) : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
