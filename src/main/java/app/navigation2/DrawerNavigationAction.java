/*
 * Maps an integer selector to one navigation step on a NavHostController. invoke switches on
 * classId, which is fixed at construction, and does one of three things: navigates to a named
 * route, pops the back stack, or chooses between NavHostKt.resetToStart and returnToPrevious.
 * Routes navigated with null options and extras use the controller's default behaviour. The other
 * routes pass a dispatch lambda object built with a fixed number. Each instance repeats the same
 * single action every time it is invoked, and the result is always Unit.INSTANCE.
 */
package app.navigation2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.navigation.NavHostController;
import com.drareza.crash.DispatchLambda;

/** Navigation actions for the drawer entries, selected by {@code classId}. */
public final class DrawerNavigationAction implements Function0<Object> {
    /**
     * Selects the branch of invoke. Values 0 to 28 have their own case, and any other value, such
     * as -1 or 29, pops the back stack through the default branch.
     */
    public final int classId;
    public final NavHostController navController;

    public DrawerNavigationAction(NavHostController navController, int classId) {
        this.classId = classId;
        this.navController = navController;
    }

    /**
     * Several ids share a target: 0, 23 and 25 open italia; 1, 24 and 26 open search; 2, 15 and 27
     * open settings; 3, 16 and 28 open profile_selector. Changing one of these cases leaves the
     * others as they are.
     */
    @Override
    public final Object invoke() {
        switch (classId) {
            case 0:
                this.navController.navigate("italia", null, null);
                return Unit.INSTANCE;
            case 1:
                this.navController.navigate("search", null, null);
                return Unit.INSTANCE;
            case 2:
                this.navController.navigate("settings", null, null);
                return Unit.INSTANCE;
            case 3:
                this.navController.navigate("profile_selector", null, null);
                return Unit.INSTANCE;
            case 4:
                // home is reached here with DispatchLambda(21) and in case 14 with
                // OptionsDispatchLambda(18), so the two ids hand different lambda objects to
                // navigate for the same route.
                this.navController.navigate("home", new DispatchLambda(21));
                return Unit.INSTANCE;
            case 5:
                this.navController.navigate("my_tv", new DispatchLambda(27));
                return Unit.INSTANCE;
            case 6:
                this.navController.navigate("livetv", new OptionsDispatchLambda(14));
                return Unit.INSTANCE;
            case 7:
                this.navController.navigate("movies", new RouteDispatchLambda(26));
                return Unit.INSTANCE;
            case 8:
                this.navController.navigate("series", new OptionsDispatchLambda(26));
                return Unit.INSTANCE;
            case 9:
                this.navController.navigate("live_sport", new DispatchLambda(29));
                return Unit.INSTANCE;
            case 10:
                this.navController.navigate("streams_247", new OptionsDispatchLambda(19));
                return Unit.INSTANCE;
            case 11:
                this.navController.navigate("adult", new RouteDispatchLambda(29));
                return Unit.INSTANCE;
            case 12:
                // The boolean result of popBackStack is discarded, so no fallback runs if nothing
                // was popped, unlike the check made in case 13.
                this.navController.popBackStack();
                return Unit.INSTANCE;
            case 13:
                {
                    NavHostController navController = this.navController;
                    // getPreviousBackStackEntry is null when no entry sits below the current one;
                    // that case goes to resetToStart instead of returnToPrevious.
                    if (navController.getPreviousBackStackEntry() == null) {
                        NavHostKt.resetToStart(navController);
                    } else {
                        NavHostKt.returnToPrevious(navController);
                    }
                    return Unit.INSTANCE;
                }
            case 14:
                this.navController.navigate("home", new OptionsDispatchLambda(18));
                return Unit.INSTANCE;
            case 15:
                this.navController.navigate("settings", null, null);
                return Unit.INSTANCE;
            case 16:
                this.navController.navigate("profile_selector", null, null);
                return Unit.INSTANCE;
            case 17:
                this.navController.navigate("livetv", new RouteDispatchLambda(20));
                return Unit.INSTANCE;
            case 18:
                this.navController.navigate("movies", new OptionsDispatchLambda(9));
                return Unit.INSTANCE;
            case 19:
                this.navController.navigate("series", new RouteDispatchLambda(17));
                return Unit.INSTANCE;
            case 20:
                this.navController.navigate("live_sport", new OptionsDispatchLambda(13));
                return Unit.INSTANCE;
            case 21:
                this.navController.navigate("streams_247", new DispatchLambda(19));
                return Unit.INSTANCE;
            case 22:
                this.navController.navigate("adult", new RouteDispatchLambda(11));
                return Unit.INSTANCE;
            case 23:
                this.navController.navigate("italia", null, null);
                return Unit.INSTANCE;
            case 24:
                this.navController.navigate("search", null, null);
                return Unit.INSTANCE;
            case 25:
                this.navController.navigate("italia", null, null);
                return Unit.INSTANCE;
            case 26:
                this.navController.navigate("search", null, null);
                return Unit.INSTANCE;
            case 27:
                this.navController.navigate("settings", null, null);
                return Unit.INSTANCE;
            case 28:
                this.navController.navigate("profile_selector", null, null);
                return Unit.INSTANCE;
            // Has the same effect as case 12 and is reached for every classId outside 0 to 28.
            default:
                this.navController.popBackStack();
                return Unit.INSTANCE;
        }
    }
}
