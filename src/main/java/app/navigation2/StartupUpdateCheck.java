/*
 * Coroutine body that sends the app to the update screen at startup when the update flag it was
 * built with is true. It reads the route of the current back stack entry and skips navigation when
 * that route already mentions "update", so a run on the update screen does not navigate there
 * again. Each navigation is logged under "DrareZaNavHost".
 */
package app.navigation2;

import android.util.Log;
import app.coroutines.ArityLambda;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import continuation.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import text.StringsKt;

/**
 * If a startup update is pending, navigates to the update screen unless the current
 * route already contains "update".
 */
public final class StartupUpdateCheck extends ArityLambda implements Function2 {
    public final boolean $updatePending;
    public final NavController $navController;

    public StartupUpdateCheck(boolean updatePending, NavController navController, Continuation continuation) {
        super(2, continuation);
        this.$updatePending = updatePending;
        this.$navController = navController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The flag is a final field fixed when the instance is built, so a later change needs a
        // new instance.
        if (this.$updatePending) {
            NavController navController = this.$navController;
            NavBackStackEntry backStackEntry = navController.getCurrentBackStackEntry();
            NavDestination destination;
            String stringPlus;
            if (backStackEntry != null && (destination = backStackEntry.destination) != null) {
                stringPlus = destination.getRoute();
            } else {
                stringPlus = null;
            }
            // The match is a case-sensitive substring test: "update" and "update/details" skip,
            // while "home", or no entry or route at all, leads to navigateToUpdate.
            if (stringPlus == null || !StringsKt.contains(stringPlus, "update", false)) {
                Log.i("DrareZaNavHost", "Startup update pending \u2014 navigating to update screen");
                StartupNavigator.navigateToUpdate(navController);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StartupUpdateCheck(this.$updatePending, this.$navController, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StartupUpdateCheck) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
