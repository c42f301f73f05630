/*
 * Performs one navigation step on a NavHostController, chosen by the classId passed at
 * construction. invoke navigates to a named route, pops the back stack with a fallback, or chooses
 * between resetToStart and returnToPrevious. Routes given null options use the controller's
 * defaults, and the other routes are handed a dispatch lambda object built with a fixed number.
 * Nothing is stored beyond the two constructor arguments, so an instance can be invoked repeatedly
 * and always does the same thing.
 */
package app.navigation2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.navigation.NavHostController;
import com.drareza.crash.DispatchLambda;

/** Navigation actions for the main screens, selected by {@code classId}. */
public final class MainNavigationAction implements Function0<Object> {
    /**
     * Cases 0 to 28 are explicit. Any other value, such as 29 or -1, takes the default branch,
     * which checks for a previous back stack entry.
     */
    public final int classId;
    public final NavHostController navController;

    public MainNavigationAction(NavHostController navController, int classId) {
        this.classId = classId;
        this.navController = navController;
    }

    /**
     * Runs the one action chosen by classId. Every case returns Unit.INSTANCE, so the result
     * never says whether navigation happened.
     */
    @Override
    public final Object invoke() {
        // Routes repeat under several ids, each passing a different lambda object; for example,
        // series appears under 0, 12 and 24. italia, search, settings and profile_selector under
        // ids 4 to 7 and 16 to 19 use null options and extras.
        switch (classId) {
            case 0:
                navController.navigate("series", new OptionsDispatchLambda(6));
                // Every branch returns right after its call, so no case falls through to the next.
                return Unit.INSTANCE;
            case 1:
                navController.navigate("live_sport", new DispatchLambda(17));
                return Unit.INSTANCE;
            case 2:
                navController.navigate("streams_247", new RouteDispatchLambda(28));
                return Unit.INSTANCE;
            case 3:
                navController.navigate("adult", new RouteDispatchLambda(22));
                return Unit.INSTANCE;
            case 4:
                navController.navigate("italia", null, null);
                return Unit.INSTANCE;
            case 5:
                navController.navigate("search", null, null);
                return Unit.INSTANCE;
            case 6:
                navController.navigate("settings", null, null);
                return Unit.INSTANCE;
            case 7:
                navController.navigate("profile_selector", null, null);
                return Unit.INSTANCE;
            case 8:
                navController.navigate("home", new OptionsDispatchLambda(7));
                return Unit.INSTANCE;
            case 9:
                navController.navigate("my_tv", new OptionsDispatchLambda(27));
                return Unit.INSTANCE;
            case 10:
                navController.navigate("livetv", new RouteDispatchLambda(24));
                return Unit.INSTANCE;
            case 11:
                navController.navigate("movies", new OptionsDispatchLambda(2));
                return Unit.INSTANCE;
            case 12:
                navController.navigate("series", new RouteDispatchLambda(6));
                return Unit.INSTANCE;
            case 13:
                navController.navigate("live_sport", new RouteDispatchLambda(15));
                return Unit.INSTANCE;
            case 14:
                navController.navigate("streams_247", new OptionsDispatchLambda(17));
                return Unit.INSTANCE;
            case 15:
                navController.navigate("adult", new RouteDispatchLambda(0));
                return Unit.INSTANCE;
            case 16:
                navController.navigate("italia", null, null);
                return Unit.INSTANCE;
            case 17:
                navController.navigate("search", null, null);
                return Unit.INSTANCE;
            case 18:
                navController.navigate("settings", null, null);
                return Unit.INSTANCE;
            case 19:
                navController.navigate("profile_selector", null, null);
                return Unit.INSTANCE;
            case 20:
                // Cases 20 and 21 both target home, with DispatchLambda(28) and
                // OptionsDispatchLambda(20) respectively.
                navController.navigate("home", new DispatchLambda(28));
                return Unit.INSTANCE;
            case 21:
                navController.navigate("home", new OptionsDispatchLambda(20));
                return Unit.INSTANCE;
            case 22:
                navController.navigate("my_tv", new OptionsDispatchLambda(4));
                return Unit.INSTANCE;
            case 23:
                navController.navigate("movies", new OptionsDispatchLambda(25));
                return Unit.INSTANCE;
            case 24:
                navController.navigate("series", new DispatchLambda(20));
                return Unit.INSTANCE;
            case 25:
                navController.navigate("live_sport", new OptionsDispatchLambda(3));
                return Unit.INSTANCE;
            case 26:
                // This is the only case in the switch that passes a BuilderDispatchLambda.
                navController.navigate("streams_247", new BuilderDispatchLambda(0));
                return Unit.INSTANCE;
            case 27:
                navController.navigate("adult", new DispatchLambda(26));
                return Unit.INSTANCE;
            case 28:
                // Fall back to the start route when there is nothing to pop.
                if (!navController.popBackStack()) {
                    NavHostKt.resetToStart(navController);
                }
                return Unit.INSTANCE;
            default:
                // Case 28 tries popBackStack first and resets only when it returns false. This
                // branch instead decides from getPreviousBackStackEntry before changing the stack:
                // null leads to resetToStart, otherwise returnToPrevious does the move.
                if (navController.getPreviousBackStackEntry() == null) {
                    NavHostKt.resetToStart(navController);
                } else {
                    NavHostKt.returnToPrevious(navController);
                }
                return Unit.INSTANCE;
        }
    }
}
