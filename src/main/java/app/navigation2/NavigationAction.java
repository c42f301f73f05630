/*
 * Maps an integer id, fixed at construction, to one navigation step on the given controller:
 * pushing a named route, popping the back stack, or choosing between home and the default start
 * through StartupNavigator. Several ids lead to the same step; for example 1, 7 and 19 all open
 * "italia". Id 21 differs from the rest because it inspects the current route and returns a
 * Boolean, while every other id returns Unit.
 */
package app.navigation2;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Navigation callback; {@link #id} selects the action performed by {@link #invoke()}.
 */
public final class NavigationAction implements Function0<Object> {
    /**
     * Ids 0 to 28 have their own case; any other value, including a negative one, falls to the
     * default and pops the back stack.
     */
    public final int id;
    public final NavController navController;

    public NavigationAction(NavController navController, int id) {
        this.id = id;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Some routes are pushed with an options builder (HomeNavigation,
                // HomeNavigationAction or NavRouteActionC with a numeric kind), while the rest
                // pass null options and null extras.
                navController.navigate("adult", new HomeNavigation(5));
                break;
            case 1:
                navController.navigate("italia", null, null);
                break;
            case 2:
                navController.navigate("channel_settings", null, null);
                break;
            case 3:
                navController.navigate("content_fault_debug", null, null);
                break;
            case 4:
                navController.popBackStack();
                break;
            case 5:
                // Home is chosen only when there is no previous back stack entry; otherwise the
                // default navigation runs.
                if (navController.getPreviousBackStackEntry() == null) {
                    StartupNavigator.navigateToHome(navController);
                    break;
                } else {
                    StartupNavigator.navigateToDefault(navController);
                    break;
                }
            case 6:
                navController.navigate("adult", new HomeNavigationAction(11));
                break;
            case 7:
                navController.navigate("italia", null, null);
                break;
            case 8:
                navController.navigate("search", null, null);
                break;
            case 9:
                navController.navigate("settings", null, null);
                break;
            case 10:
                navController.navigate("profile_selector", null, null);
                break;
            case 11:
                navController.popBackStack();
                break;
            case 12:
                navController.navigate("my_tv", new NavRouteActionC(1));
                break;
            case 13:
                navController.navigate("livetv", new HomeNavigation(2));
                break;
            case 14:
                navController.navigate("movies", new HomeNavigationAction(16));
                break;
            case 15:
                navController.navigate("series", new HomeNavigationAction(15));
                break;
            case 16:
                navController.navigate("live_sport", new HomeNavigation(23));
                break;
            case 17:
                navController.navigate("streams_247", new HomeNavigationAction(28));
                break;
            case 18:
                navController.popBackStack();
                break;
            case 19:
                navController.navigate("italia", null, null);
                break;
            case 20:
                navController.navigate("search", null, null);
                break;
            case 21: {
                // Returns false, without navigating, on the routes listed below; true otherwise.
                NavController rng = navController;
                String navRoute = null;
                // A missing destination or a destination without a route leaves navRoute null,
                // which sends the user home and still returns true.
                NavDestination dest = rng.getCurrentDestination();
                boolean survivors = true;
                if (dest != null) {
                    navRoute = dest.getRoute();
                }
                if (navRoute == null) {
                    StartupNavigator.navigateToHome(rng);
                } else if (navRoute.equals("preparing")) {
                    survivors = false;
                } else if (navRoute.equals("update")) {
                    survivors = false;
                } else if (navRoute.equals("renewing")) {
                    survivors = false;
                } else if (navRoute.equals("home")) {
                    survivors = false;
                } else if (navRoute.equals("login")) {
                    survivors = false;
                } else if (navRoute.equals("welcome")) {
                    survivors = false;
                } else if (!StringsKt.contains(navRoute, "search", false)) {
                    StartupNavigator.navigateToDefault(rng);
                } else {
                    String state = null;
                    // popBackStack reports whether anything was popped; if nothing was, or the new
                    // destination has no route, state stays null and the user is sent home.
                    if (rng.popBackStack()) {
                        NavDestination collision = rng.getCurrentDestination();
                        if (collision != null) {
                            state = collision.getRoute();
                        }
                    }
                    if (state == null) {
                        StartupNavigator.navigateToHome(rng);
                    }
                }
                // Only this case returns from inside the switch; every other case breaks out and
                // returns Unit.
                return survivors;
            }
            case 22:
                navController.navigate("settings", null, null);
                break;
            case 23:
                navController.navigate("profile_selector", null, null);
                break;
            case 24:
                navController.popBackStack();
                break;
            case 25:
                navController.navigate("home", new HomeNavigation(7));
                break;
            case 26:
                navController.navigate("my_tv", new HomeNavigationAction(10));
                break;
            case 27:
                navController.navigate("livetv", new HomeNavigation(1));
                break;
            case 28:
                navController.navigate("movies", new HomeNavigationAction(1));
                break;
            default:
                navController.popBackStack();
                break;
        }
        return Unit.INSTANCE;
    }
}
