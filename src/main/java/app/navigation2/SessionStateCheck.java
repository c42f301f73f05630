/*
 * Coroutine body that picks one redirect from three states once profile loading is done. The
 * states are read once per run, and while loading is true the body returns without calling either
 * redirect and does not wait for loading to finish, so it acts only on a run that starts after
 * loading ends.
 */
package app.navigation2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import com.drareza.data.profile.UserProfile;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import androidx.compose.runtime.MutableState;

/**
 * Once the profile has finished loading, runs the adult redirect when that preference is set,
 * otherwise the profile redirect when a profile exists.
 */
public final class SessionStateCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 $redirectToAdult;
    public final Function0 $redirectToProfileNoMore;
    public final MutableState $loadingProfile;
    public final MutableState $adultPreference;
    public final MutableState $profileState;

    public SessionStateCheck(Function0 redirectToAdult, Function0 redirectToProfileNoMore, MutableState loadingProfile, MutableState adultPreference, MutableState profileState, Continuation continuation) {
        super(2, continuation);
        this.$redirectToAdult = redirectToAdult;
        this.$redirectToProfileNoMore = redirectToProfileNoMore;
        this.$loadingProfile = loadingProfile;
        this.$adultPreference = adultPreference;
        this.$profileState = profileState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Each Boolean state must hold a non-null Boolean, because unboxing a null throws
        // NullPointerException.
        if ((Boolean) this.$loadingProfile.getValue()) {
            return Unit.INSTANCE;
        }

        // The adult preference takes priority: when it is true the profile state is not read, so
        // with both set only the adult redirect runs.
        if ((Boolean) this.$adultPreference.getValue()) {
            $redirectToAdult.invoke();
        } else if ((UserProfile) this.$profileState.getValue() != null) {
            $redirectToProfileNoMore.invoke();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SessionStateCheck($redirectToAdult, $redirectToProfileNoMore, $loadingProfile, $adultPreference, $profileState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SessionStateCheck) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
