/*
 * Coroutine body that reads a captured Boolean state and, when it is true, asks the
 * CredentialRefreshManager instance to reset its security certificate flag. The state is only read
 * and stays unchanged, so every run with a true value repeats the reset.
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
 * Resets the security certificate flag when the captured state is true.
 */
public final class ResetCertificateFlag extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState $resetSecurityCertificateFlag;

    public ResetCertificateFlag(MutableState flag, Continuation continuation) {
        super(2, continuation);
        this.$resetSecurityCertificateFlag = flag;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The cast unboxes the value, so the state must hold a non-null Boolean: null throws
        // NullPointerException and a non-Boolean throws ClassCastException.
        if ((Boolean) this.$resetSecurityCertificateFlag.getValue()) {
            CredentialRefreshManager.Companion.getInstance().resetSecurityCertificateFlag();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResetCertificateFlag(this.$resetSecurityCertificateFlag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is dropped, and each invocation runs a fresh copy built by create.
        return ((ResetCertificateFlag) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
