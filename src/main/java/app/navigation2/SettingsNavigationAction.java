/*
 * Runs one navigation step on a NavHostController, selected by the classId given at construction.
 * invoke navigates to a content route with a dispatch lambda object, pops the back stack, or opens
 * profile_edit, and each call returns Unit.INSTANCE.
 */
package app.navigation2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import androidx.navigation.NavHostController;
import com.drareza.crash.DispatchLambda;

/** Navigation actions used from the settings screens, selected by {@code classId}. */
public final class SettingsNavigationAction implements Function0<Object> {
    /**
     * Ids 0 to 5 navigate and 6 to 10 pop the back stack. 11 or any other value, negative ones
     * included, opens profile_edit through the default branch.
     */
    public final int classId;
    public final NavHostController navController;

    public SettingsNavigationAction(NavHostController navController, int classId) {
        this.classId = classId;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (classId) {
            case 0:
                // BuilderDispatchLambda is used only here; the other routes get Route, Options or
                // plain DispatchLambda objects.
                navController.navigate("home", new BuilderDispatchLambda(2));
                return Unit.INSTANCE;
            case 1:
                navController.navigate("my_tv", new RouteDispatchLambda(13));
                return Unit.INSTANCE;
            case 2:
                navController.navigate("livetv", new OptionsDispatchLambda(5));
                return Unit.INSTANCE;
            case 3:
                navController.navigate("movies", new DispatchLambda(25));
                return Unit.INSTANCE;
            case 4:
                navController.navigate("series", new RouteDispatchLambda(19));
                return Unit.INSTANCE;
            case 5:
                navController.navigate("streams_247", new RouteDispatchLambda(27));
                return Unit.INSTANCE;
            case 6:
                // The popBackStack result is discarded, so these five ids do nothing further when
                // nothing could be popped.
                navController.popBackStack();
                return Unit.INSTANCE;
            case 7:
                navController.popBackStack();
                return Unit.INSTANCE;
            case 8:
                navController.popBackStack();
                return Unit.INSTANCE;
            case 9:
                navController.popBackStack();
                return Unit.INSTANCE;
            case 10:
                navController.popBackStack();
                return Unit.INSTANCE;
            default:
                navController.navigate("profile_edit", null, null);
                return Unit.INSTANCE;
        }
    }
}
