/*
 * Coroutine body that brings the navigation stack back to a saved breadcrumb route, in this order:
 * skip when no breadcrumb is saved, go to the update screen when an update is pending, skip when
 * the stack already sits at the breadcrumb, and otherwise leave any player screen and navigate to
 * the breadcrumb. The route it ends on is logged under "MyTvBreadcrumb".
 */
package app.navigation2;

import android.util.Log;
import app.coroutines.ArityLambda;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import app.update.UpdateChecker;
import continuation.Continuation;
import functions.ActionCallback;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import text.StringsKt;

/**
 * Restores the pending breadcrumb route. With a pending update it navigates to the update
 * screen instead; the callback runs on every path that has a breadcrumb.
 */
public final class RestoreBreadcrumb extends ArityLambda implements Function2 {
    public final String $pendingBreadcrumb;
    public final UpdateChecker $updateChecker;
    public final ActionCallback $logScope;
    public final NavController $navController;

    public RestoreBreadcrumb(String pendingBreadcrumb, UpdateChecker updateChecker, ActionCallback logScope, NavController navController, Continuation continuation) {
        super(2, continuation);
        this.$pendingBreadcrumb = pendingBreadcrumb;
        this.$updateChecker = updateChecker;
        this.$logScope = logScope;
        this.$navController = navController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Unit ha = Unit.INSTANCE;
        // This is checked first, so a null breadcrumb never reaches the update check even when an
        // update is pending.
        if (this.$pendingBreadcrumb == null) {
            return ha;
        }

        // A pending update takes priority over the breadcrumb, and the breadcrumb is not restored
        // at all on this path.
        if (this.$updateChecker.hasPendingUpdate2()) {
            StartupNavigator.navigateToUpdate(this.$navController);
            this.$logScope.run();
            return ha;
        }

        if (FocusMemory.isAtBreadcrumb(this.$navController, this.$pendingBreadcrumb)) {
            Log.i("MyTvBreadcrumb", "restore skipped \u2014 stack already at ".concat(this.$pendingBreadcrumb));
            this.$logScope.run();
            return ha;
        }

        NavDestination currentDestination = this.$navController.getCurrentDestination();
        String route = currentDestination == null ? null : currentDestination.getRoute();
        // The match is a case-sensitive substring test: a route such as "player/42" is popped
        // once, so the breadcrumb opens from the screen beneath instead of on top of the player.
        if (route != null && StringsKt.contains(route, "player", false)) {
            this.$navController.popBackStack();
        }

        FocusMemory.navigateBreadcrumb(this.$navController, this.$pendingBreadcrumb);

        NavDestination currentDestination2 = this.$navController.getCurrentDestination();
        String route2 = currentDestination2 == null ? null : currentDestination2.getRoute();
        // route2 is read after navigating, so the log shows where the stack ended, printed as
        // "null" when there is no destination or route.
        Log.i("MyTvBreadcrumb", "restore done \u2192 current=" + ((Object) route2));
        this.$logScope.run();
        return ha;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RestoreBreadcrumb($pendingBreadcrumb, $updateChecker, $logScope, $navController, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RestoreBreadcrumb) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
