/*
 * Suspend block that resolves a fixed host name through Ipv4Only.resolveFirst and returns a status
 * string instead of Unit. A non-null address yields "OK → " followed by its host address text. A
 * null result yields "FAIL (no IPv4)". Any Exception yields "FAIL". create always builds a fresh
 * instance with arity 2.
 */
package app.profile2;

import com.drareza.network.Ipv4Only;

import java.net.InetAddress;

import h4.h_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class Ipv4ResolveCheck extends SuspendLambda implements Function2 {

    public Ipv4ResolveCheck(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        h_2.L($result);
        String result = "FAIL";
        try {
            InetAddress addr = Ipv4Only.INSTANCE.resolveFirst("resolve-check.example");
            if (addr != null) {
                result = "OK → " + addr.getHostAddress();
            } else {
                result = "FAIL (no IPv4)";
            }
        } catch (Exception e) {
            result = "FAIL";
        }
        Object obj = result;
        return obj;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new Ipv4ResolveCheck(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((Ipv4ResolveCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
