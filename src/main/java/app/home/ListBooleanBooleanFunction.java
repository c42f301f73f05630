/*
 * Suspending four-argument function that packs a list and two booleans into a Triple in the order
 * given. invoke builds a fresh instance per call, stores the arguments in L$0, Z$0 and Z$1, then
 * runs invokeSuspend directly. That body never suspends, so the Triple is the call's return value.
 */
package app.home;

import java.util.List;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

public final class ListBooleanBooleanFunction extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
   public List L$0;
   public boolean Z$0;
   public boolean Z$1;

   public ListBooleanBooleanFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      List items = this.L$0;
      boolean first = this.Z$0;
      boolean second = this.Z$1;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // With the Unit passed from invoke, this check does not throw.
      kotlin.ResultKt.throwOnFailure(result);
      return new Triple(items, first, second);
   }

   @Override
   public final Object invoke(Object listArg, Object firstArg, Object secondArg, Object continuationArg) {
      List items = (List)listArg;
      // A null flag fails the unboxing with a NullPointerException, and a non-Boolean argument
      // fails the cast.
      boolean first = (Boolean)firstArg;
      boolean second = (Boolean)secondArg;
      Continuation completion = (Continuation)continuationArg;
      ListBooleanBooleanFunction function = new ListBooleanBooleanFunction(4, completion);
      function.L$0 = items;
      function.Z$0 = first;
      function.Z$1 = second;
      return function.invokeSuspend(Unit.INSTANCE);
   }
}
