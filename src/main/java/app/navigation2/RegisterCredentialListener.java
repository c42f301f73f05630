/*
 * Coroutine body that installs a credentials-changed listener on the CredentialRefreshManager
 * instance, and that listener sets the captured state to true when it fires. Registration happens
 * each time the body runs, and the listener holds a reference to this lambda and through it to the
 * state.
 */
package app.navigation2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import com.drareza.data.repository.CredentialRefreshManager;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.ResultKt;
import androidx.compose.runtime.MutableState;

/**
 * Registers a credentials-changed listener with {@link CredentialRefreshManager}
 * that is bound to the captured state.
 */
public final class RegisterCredentialListener extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState $credentialsVersion;

    public RegisterCredentialListener(MutableState version, Continuation continuation) {
        super(2, continuation);
        this.$credentialsVersion = version;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Nothing here sets the state back to false, so after the first change any later change
        // leaves it true.
        CredentialRefreshManager.Companion.getInstance()
            .setOnCredentialsChangedListener(() -> {
                // StateActionLambda kind 4: the state is set to true.
                this.$credentialsVersion.setValue(true);
                return Unit.INSTANCE;
            });
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RegisterCredentialListener(this.$credentialsVersion, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is not kept; create passes only the state along to the new copy.
        return ((RegisterCredentialListener) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
