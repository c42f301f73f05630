/*
 * Suspending three-argument function that puts a list and a boolean into a Pair. Each invoke call
 * creates its own instance, fills L$0 and Z$0 and returns invokeSuspend's result at once, because
 * nothing suspends.
 */
package app.home;

import java.util.List;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class ListBooleanPairFunction extends SuspendLambda implements Function3<Object, Object, Object, Object> {
   public List L$0;
   public boolean Z$0;

   public ListBooleanPairFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @Override
   public final Object invoke(Object listArg, Object flagArg, Object continuationArg) {
      List items = (List)listArg;
      // A null or non-Boolean flag fails here, before any instance is made.
      boolean flag = (Boolean)flagArg;
      Continuation completion = (Continuation)continuationArg;
      ListBooleanPairFunction function = new ListBooleanPairFunction(3, completion);
      function.L$0 = items;
      function.Z$0 = flag;
      return function.invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      List items = this.L$0;
      boolean flag = this.Z$0;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      // Boxed so it can go into the generic Pair; the list is passed through as given.
      Boolean boxedFlag = flag;
      return new Pair(items, boxedFlag);
   }
}
