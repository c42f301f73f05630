package app.navigation2

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder

// The short member names the option lambdas of this package use on the navigation builders
// (HomeNavigation, HomeNavigationAction): b = popUpTo(route, block), a = popUpTo(id, block),
// PopUpToBuilder.a = inclusive.

internal fun NavOptionsBuilder.b(route: String, popUpToBuilder: (PopUpToBuilder) -> Unit) =
    popUpTo(route, popUpToBuilder)

internal fun NavOptionsBuilder.a(popUpToBuilder: (PopUpToBuilder) -> Unit, id: Int) =
    popUpTo(id, popUpToBuilder)

internal var PopUpToBuilder.a: Boolean
    get() = inclusive
    set(value) {
        inclusive = value
    }
