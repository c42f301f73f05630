/*
 * Carries out one navigation step on a NavHostController, picked by the classId passed to the
 * constructor. invoke navigates to a named route or pops the back stack; for case 1 it wraps the
 * move to login in a StartupTracer section. Routes with null options use the controller's
 * defaults, while the rest hand navigate a dispatch lambda object built with a fixed number. The
 * controller is copied into a local before the switch, and every branch returns the same
 * Unit.INSTANCE.
 */
package app.navigation2;

import app.catalog.StartupTracer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.navigation.NavHostController;
import com.drareza.crash.DispatchLambda;

/** Further navigation actions, selected by {@code classId}. */
public final class SecondaryNavigationAction implements Function0<Object> {
    /**
     * Cases 0 to 28 are listed. 29 and every other value, negative ones included, go to adult
     * through the default branch.
     */
    public final int classId;
    public final NavHostController navController;

    public SecondaryNavigationAction(NavHostController navController, int classId) {
        this.classId = classId;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        NavHostController navController = this.navController;
        switch (classId) {
            case 0:
                // Only this case checks the popBackStack result: when it returns false, meaning
                // nothing was popped, resetToStart runs. Cases 2, 3, 8, 20 and 25 pop the stack
                // and ignore the result.
                if (!navController.popBackStack()) {
                    NavHostKt.resetToStart(navController);
                }
                return unit;
            case 1:
                {
                    StartupTracer tracer = StartupTracer.INSTANCE;
                    // beginSection returns a start value that endSection needs, together with the
                    // identical label, to close the section around the navigate call.
                    long start = StartupTracer.beginSection("DrareZaNavHost.navigate.WelcomeToLogin");
                    navController.navigate("login", new OptionsDispatchLambda(29));
                    StartupTracer.endSection(start, "DrareZaNavHost.navigate.WelcomeToLogin");
                    return unit;
                }
            case 2:
                navController.popBackStack();
                return unit;
            case 3:
                navController.popBackStack();
                return unit;
            case 4:
                // italia, search, settings and profile_selector are reached both by ids 4 to 7 and
                // by ids 16 to 19, each with null options and extras.
                navController.navigate("italia", null, null);
                return unit;
            case 5:
                navController.navigate("search", null, null);
                return unit;
            case 6:
                navController.navigate("settings", null, null);
                return unit;
            case 7:
                navController.navigate("profile_selector", null, null);
                return unit;
            case 8:
                navController.popBackStack();
                return unit;
            case 9:
                // home is reached by id 9 with RouteDispatchLambda(4) and by id 21 with
                // OptionsDispatchLambda(8).
                navController.navigate("home", new RouteDispatchLambda(4));
                return unit;
            case 10:
                navController.navigate("my_tv", new DispatchLambda(18));
                return unit;
            case 11:
                navController.navigate("livetv", new RouteDispatchLambda(25));
                return unit;
            case 12:
                navController.navigate("movies", new RouteDispatchLambda(16));
                return unit;
            case 13:
                navController.navigate("series", new OptionsDispatchLambda(22));
                return unit;
            case 14:
                navController.navigate("live_sport", new RouteDispatchLambda(21));
                return unit;
            case 15:
                navController.navigate("streams_247", new RouteDispatchLambda(14));
                return unit;
            case 16:
                navController.navigate("italia", null, null);
                return unit;
            case 17:
                navController.navigate("search", null, null);
                return unit;
            case 18:
                navController.navigate("settings", null, null);
                return unit;
            case 19:
                navController.navigate("profile_selector", null, null);
                return unit;
            case 20:
                navController.popBackStack();
                return unit;
            case 21:
                navController.navigate("home", new OptionsDispatchLambda(8));
                return unit;
            case 22:
                navController.navigate("my_tv", new OptionsDispatchLambda(21));
                return unit;
            case 23:
                navController.navigate("livetv", new OptionsDispatchLambda(24));
                return unit;
            case 24:
                navController.navigate("movies", new DispatchLambda(23));
                return unit;
            case 25:
                navController.popBackStack();
                return unit;
            case 26:
                navController.navigate("series", new RouteDispatchLambda(10));
                return unit;
            case 27:
                navController.navigate("live_sport", new RouteDispatchLambda(18));
                return unit;
            case 28:
                navController.navigate("streams_247", new DispatchLambda(24));
                return unit;
            default:
                // adult appears only here in this switch, so the default branch is its only entry
                // point.
                navController.navigate("adult", new OptionsDispatchLambda(0));
                return unit;
        }
    }
}
