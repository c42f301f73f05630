/*
 * Runs CredentialRefreshManager's process-lifecycle observer registration once as a suspend lambda
 * and traces start, success or failure to StartupTracer. A throwable is traced with its class name
 * and a truncated message and then rethrown, so the caller still sees the failure.
 */
package app.core2;

import com.drareza.data.repository.CredentialRefreshManager;

import app.catalog.StartupTracer;
import coroutines.CoroutineScope;
import functions.Function2;
import lambdas.SuspendLambda;
import results.ResultKt;
import s3.Unit;
import strings.StringUtils;
import continuations.Continuation;

public final class RegisterLifecycleCoroutine extends SuspendLambda implements Function2 {

    /**
     * Builds an instance with arity 2 and no completion continuation.
     */
    public RegisterLifecycleCoroutine() {
        super(2, null);
    }

    public RegisterLifecycleCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each start gets a new instance, and the scope argument is ignored.
        return new RegisterLifecycleCoroutine(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the body right away and returns Unit; the body has no suspending call.
        RegisterLifecycleCoroutine coroutine = (RegisterLifecycleCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        StartupTracer.log("CredentialRefreshManager.registerProcessLifecycleObserver", "start");
        try {
            CredentialRefreshManager.Companion.getInstance().registerProcessLifecycleObserver();
            StartupTracer.log("CredentialRefreshManager.registerProcessLifecycleObserver", "ok");
        } catch (Throwable th) {
            String simpleName = th.getClass().getSimpleName();
            String message = th.getMessage();
            StartupTracer.log("CredentialRefreshManager.registerProcessLifecycleObserver",
                    "error=" + simpleName + ":" + StringUtils.truncate(120, message == null ? "" : message));
            // Rethrowing after the trace keeps the failure visible to whoever launched this
            // coroutine.
            throw th;
        }
        return Unit.INSTANCE;
    }
}
