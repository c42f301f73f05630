package app.home;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import results.ResultChecks;

/**
 * Applies a sync toggle to the view model, but only while $vm holds true. Otherwise it does
 * nothing.
 */
public final class ToggleSyncCoroutine extends SuspendLambda implements Function2 {
   public final HomeViewModel $enabled;
   public final boolean $toggleState;
   public final K.d0_2 $vm;

   public ToggleSyncCoroutine(K.d0_2 vm, HomeViewModel enabled, Continuation completion, boolean toggleState) {
      super(2, completion);
      this.$enabled = enabled;
      this.$toggleState = toggleState;
      this.$vm = vm;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      boolean toggleState = this.$toggleState;
      return (Continuation)(new ToggleSyncCoroutine(this.$vm, this.$enabled, completion, toggleState));
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Each call builds a fresh coroutine and returns Unit, whatever invokeSuspend returns.
      ToggleSyncCoroutine coroutine = (ToggleSyncCoroutine)this.create((Y4.B_2)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultChecks.throwOnFailure(result);
      if ((Boolean)this.$vm.getValue()) {
         boolean toggleState = this.$toggleState;
         HomeViewModel viewModel = this.$enabled;
         Boolean enabledValue = toggleState;
         b5.m0_2 autoRefresh = viewModel.autoRefreshEnabled;
         autoRefresh.k(null, enabledValue);
         // Both jobs get c(null) and their fields are cleared before any restart, so afterwards
         // epgRefreshJob is always null.
         Y4.o0_2 job = viewModel.softRefreshJob;
         if (job != null) {
            job.c(null);
         }

         viewModel.softRefreshJob = null;
         job = viewModel.epgRefreshJob;
         if (job != null) {
            job.c(null);
         }

         viewModel.epgRefreshJob = null;
         // Only the soft refresh job is restarted, and only when toggleState is true. Turning it
         // off leaves both jobs null.
         if (toggleState) {
            viewModel.softRefreshJob = Y4.C_2.u(androidx.lifecycle.Q_2.j(viewModel), null, 0, new WatchProgressSyncCoroutine(viewModel, (Continuation)null), 3);
         }
      }

      return Unit.INSTANCE;
   }
}
