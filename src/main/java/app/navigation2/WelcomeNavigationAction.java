/*
 * Moves on after welcome or login by calling NavHostKt.navigateAfterAuth with the stored flag, the
 * controller and both states, plus a target route and a source route chosen by classId. Ids 0 and
 * 1 leave from welcome and time the call through StartupTracer. Id 2 and every other value leave
 * from login untimed.
 */
package app.navigation2;

import app.catalog.StartupTracer;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.navigation.NavHostController;

/** Navigation from the welcome or login screen to home or the profile selector. */
public final class WelcomeNavigationAction implements Function0<Unit> {
    /**
     * 0 and 1 target home and profile_selector from welcome, 2 targets home from login, and 3 or
     * any other value targets profile_selector from login.
     */
    public final int classId;
    public final boolean flag;
    public final NavHostController navController;
    public final MutableState firstState;
    public final MutableState secondState;

    public WelcomeNavigationAction(boolean flag, NavHostController navController, MutableState firstState, MutableState secondState, int classId) {
        this.classId = classId;
        this.flag = flag;
        this.navController = navController;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        switch (classId) {
            case 0:
                {
                    StartupTracer tracer = StartupTracer.INSTANCE;
                    // startTiming returns a start value that endTiming takes back along with the
                    // label, so the two label strings must stay identical.
                    long start = tracer.startTiming("DrareZaNavHost.navigate.WelcomeToHome");
                    NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "home", "welcome");
                    tracer.endTiming(start, "DrareZaNavHost.navigate.WelcomeToHome");
                    return unit;
                }
            case 1:
                {
                    StartupTracer tracer = StartupTracer.INSTANCE;
                    long start = tracer.startTiming("DrareZaNavHost.navigate.WelcomeToProfileSelector");
                    NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "profile_selector", "welcome");
                    tracer.endTiming(start, "DrareZaNavHost.navigate.WelcomeToProfileSelector");
                    return unit;
                }
            case 2:
                NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "home", "login");
                return unit;
            default:
                NavHostKt.navigateAfterAuth(flag, navController, firstState, secondState, "profile_selector", "login");
                return unit;
        }
    }
}
