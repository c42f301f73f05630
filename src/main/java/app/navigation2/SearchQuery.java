/*
 * Coroutine body that turns a typed query into a search route and navigates there. The query is
 * trimmed, a blank result stops the run, and otherwise the log callback runs before the controller
 * navigates with options from NavLambda(15). Any throwable from the body, checked or not, reaches
 * the caller unchanged.
 */
package app.navigation2;

import app.coroutines.ArityLambda;
import androidx.navigation.NavController;
import continuation.Continuation;
import functions.ActionCallback;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import s3.Unit;
import result.ResultKt;
import text.StringUtils;
import util.StringConcat;

import java.net.URLEncoder;

/**
 * Navigates to the search route with the trimmed, URL-encoded query; does nothing
 * when the query is null or blank.
 */
public final class SearchQuery extends ArityLambda implements Function2 {
    public final String $query;
    public final ActionCallback $logScope;
    public final NavController $navController;

    public SearchQuery(String query, ActionCallback logScope, NavController navController, Continuation continuation) {
        super(2, continuation);
        this.$query = query;
        this.$logScope = logScope;
        this.$navController = navController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            String string = this.$query;
            String str = null;
            if (string != null) {
                str = StringUtils.trim(string).toString();
            }

            // A null query and one made only of whitespace end up as the same empty string, so "
            // " trims to "" and the body returns before the callback or navigation.
            if (str == null) {
                str = "";
            }

            if (str.length() == 0) {
                return Unit.INSTANCE;
            }

            $logScope.run();
            // A space is sent as "%20", so "star wars" becomes "search?query=star%20wars".
            // Inner spaces survive the trim.
            String searchRoute = StringConcat.concat("search?query=", URLEncoder.encode(str, "UTF-8").replace("+", "%20"));
            $navController.navigate(searchRoute, new NavLambda(15));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Every throwable passes through here unwrapped, including ones raised by navigate or
            // by the callback.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the checked exception declared by URLEncoder.encode unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SearchQuery($query, $logScope, $navController, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SearchQuery) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
