/*
 * Continuation used when ads.flow.N_2.emit is resumed: it records the result, marks label with its
 * sign bit while keeping lower bits, and calls emit once more passing null and itself.
 */
package app.home;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncFlowContinuation extends ContinuationImpl {
   public Object result;
   public final ads.flow.N_2 collector;
   public int label;

   public SyncFlowContinuation(ads.flow.N_2 collector, Continuation completion) {
      super(completion);
      this.collector = collector;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.collector.emit((Object)null, this);
   }
}
