/*
 * Coroutine body that navigates the captured controller to the "home" route with options built by
 * NavLambda(13), then completes. invoke builds a fresh copy bound to the given continuation
 * through create and runs it at once, and the body has no suspending call.
 */
package app.navigation2;

import app.coroutines.ArityLambda;
import androidx.navigation.NavController;
import continuation.Continuation;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;

/**
 * Navigates to the home route.
 */
public final class NavigateHome extends ArityLambda implements Function2 {
    public final NavController $navController;

    public NavigateHome(NavController navController, Continuation continuation) {
        super(2, continuation);
        this.$navController = navController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any navigation happens.
        ResultKt.throwOnFailure(obj);
        this.$navController.navigate("home", new NavLambda(13));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NavigateHome(this.$navController, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NavigateHome) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
