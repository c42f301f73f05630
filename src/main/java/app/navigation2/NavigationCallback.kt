package app.navigation2

/**
 * MyTvScreen's card callbacks, taking a String: NavRouteAction's kinds 19 (a player route, with
 * my_tv to return to), 20 (a movie's detail) and 21 (a series' detail).
 */
typealias NavigationCallback = NavRouteAction
