/*
 * Coroutine body that applies an auto-refresh on/off choice to a HomeViewModel when the captured
 * MutableState reads true. It writes the choice to autoRefreshEnabled and cancels and clears both
 * softRefreshJob and epgRefreshJob. When the choice is on, it then starts a new
 * WatchProgressSyncCoroutine in the view model scope and keeps it in softRefreshJob. invoke builds
 * a fresh copy through create and runs it once, and nothing here suspends.
 */
package app.home;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ToggleSyncCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * $enabled is the HomeViewModel whose flow and jobs are changed; $vm is the MutableState
    * checked first.
    */
   public final HomeViewModel $enabled;
   public final boolean $toggleState;
   public final androidx.compose.runtime.MutableState $vm;

   public ToggleSyncCoroutine(androidx.compose.runtime.MutableState vm, HomeViewModel enabled, Continuation completion, boolean toggleState) {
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
      // The copy keeps the same state, view model and toggle value; invokeSuspend's result is
      // dropped and Unit returned.
      ToggleSyncCoroutine coroutine = (ToggleSyncCoroutine)this.create((kotlinx.coroutines.CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      // A false state makes the whole call a no-op: the flow keeps its value and both jobs keep
      // running.
      if ((Boolean)this.$vm.getValue()) {
         boolean toggleState = this.$toggleState;
         HomeViewModel viewModel = this.$enabled;
         Boolean enabledValue = toggleState;
         kotlinx.coroutines.flow.MutableStateFlow autoRefresh = viewModel.autoRefreshEnabled;
         autoRefresh.setValue(enabledValue);
         kotlinx.coroutines.Job job = viewModel.softRefreshJob;
         if (job != null) {
            // Cancelling before any relaunch means a repeated toggle does not leave the earlier
            // job running beside the new one; setting the field to null means a later check sees
            // no job.
            job.cancel((java.util.concurrent.CancellationException) null);
         }

         viewModel.softRefreshJob = null;
         job = viewModel.epgRefreshJob;
         if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
         }

         // epgRefreshJob is only stopped here; turning auto-refresh on restarts softRefreshJob
         // alone.
         viewModel.epgRefreshJob = null;
         if (toggleState) {
            // A toggleState of true cancels both jobs and then starts one sync job; false leaves
            // both fields null.
            viewModel.softRefreshJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, c) -> new WatchProgressSyncCoroutine(viewModel).run(scope, c));
         }
      }

      return Unit.INSTANCE;
   }
}
