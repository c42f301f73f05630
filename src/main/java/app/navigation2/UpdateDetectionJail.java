/*
 * Coroutine body that reacts to an update-found state by clearing the update checker's
 * updateDetected flow and deciding from the current route whether to leave for the update screen.
 * It reads the Compose state but writes only the checker's flow, so the body never resets
 * updateFound itself.
 */
package app.navigation2;

import ads.flow.MutableStateFlow;
import android.util.Log;
import app.coroutines.ArityLambda;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import app.update.UpdateChecker;
import continuation.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import runtime.MutableState;
import text.StringsKt;

/**
 * When an update is detected, clears the checker's detection flag and, unless the current
 * route is the update screen or the player, navigates to the update screen.
 */
public final class UpdateDetectionJail extends ArityLambda implements Function2 {
    public final NavController $navController;
    public final UpdateChecker $updateChecker;
    public final MutableState $updateFound;

    public UpdateDetectionJail(NavController navController, UpdateChecker updateChecker, MutableState updateFound, Continuation continuation) {
        super(2, continuation);
        this.$navController = navController;
        this.$updateChecker = updateChecker;
        this.$updateFound = updateFound;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // When updateFound is false the body does nothing and leaves the flow untouched.
        if ((Boolean) this.$updateFound.getValue()) {
            NavController nav = this.$navController;
            NavBackStackEntry backStackEntry = nav.getCurrentBackStackEntry();
            NavDestination destination;
            String stringPlus;
            if (backStackEntry != null && (destination = backStackEntry.destination) != null) {
                stringPlus = destination.getRoute();
            } else {
                stringPlus = null;
            }

            // Both tests are case-sensitive substring checks, and the update test comes first, so
            // a route containing both words counts as the update screen.
            boolean isOnUpdate = stringPlus != null && StringsKt.contains(stringPlus, "update", false);
            boolean isOnPlayer = stringPlus != null && StringsKt.contains(stringPlus, "player", false);

            MutableStateFlow updateDetected = this.$updateChecker.updateDetected;
            // Every branch passes Boolean.FALSE to updateDetected.k; the branches differ only in
            // logging and in whether navigation follows.
            if (isOnUpdate) {
                updateDetected.k(null, Boolean.FALSE);
            } else if (isOnPlayer) {
                Log.e("DrareZaNavHost", "\ud83d\udea8 UPDATE DETECTED while watching! Will jail when playback ends.");
                updateDetected.k(null, Boolean.FALSE);
            } else {
                // Any other route, including no current entry or a destination without a route, is
                // logged as an error and sent to the update screen.
                Log.e("DrareZaNavHost", "\ud83d\udea8 UPDATE DETECTED! STRAIGHT TO JAIL!");
                updateDetected.k(null, Boolean.FALSE);
                StartupNavigator.navigateToUpdate(nav);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateDetectionJail(this.$navController, this.$updateChecker, this.$updateFound, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateDetectionJail) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
