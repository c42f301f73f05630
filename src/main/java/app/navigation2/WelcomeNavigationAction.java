package app.navigation2;

import app.catalog.StartupTracer;
import app.core.VoidResult;
import app.functions.ActionCallback;
import app.runtime.ObservableState;
import app.state2.RouteNavigator;

/** Navigation from the welcome or login screen to home or the profile selector. */
public final class WelcomeNavigationAction implements ActionCallback {
    public final int classId;
    public final boolean flag;
    public final RouteNavigator navController;
    public final ObservableState firstState;
    public final ObservableState secondState;

    /**
     * flag and both states go to navigateAfterAuth unchanged. This class only chooses the
     * destination route and the screen it leaves.
     */
    public WelcomeNavigationAction(boolean flag, RouteNavigator navController, ObservableState firstState, ObservableState secondState, int classId) {
        this.classId = classId;
        this.flag = flag;
        this.navController = navController;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke() {
        VoidResult unit = VoidResult.INSTANCE;
        switch (classId) {
            case 0:
                {
                    StartupTracer tracer = StartupTracer.INSTANCE;
                    long start = StartupTracer.beginSection("DrareZaNavHost.navigate.WelcomeToHome");
                    // The destination comes first, then the route being left: "welcome" in cases 0
                    // and 1, "login" in case 2 and the default.
                    NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "home", "welcome");
                    StartupTracer.endSection(start, "DrareZaNavHost.navigate.WelcomeToHome");
                    return unit;
                }
            case 1:
                {
                    StartupTracer tracer = StartupTracer.INSTANCE;
                    long start = StartupTracer.beginSection("DrareZaNavHost.navigate.WelcomeToProfileSelector");
                    NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "profile_selector", "welcome");
                    StartupTracer.endSection(start, "DrareZaNavHost.navigate.WelcomeToProfileSelector");
                    return unit;
                }
            // Only the welcome transitions are traced; the login transitions run without a
            // section.
            case 2:
                NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "home", "login");
                return unit;
            default:
                NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "profile_selector", "login");
                return unit;
        }
    }
}
