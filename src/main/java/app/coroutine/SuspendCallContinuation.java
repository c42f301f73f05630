/*
 * Continuation whose invokeSuspend stores the resume value and sets the top bit of label. It then
 * calls J3.a_2.O with two nulls, itself and two false flags, and returns whatever that call
 * returns.
 */
package app.coroutine;

import app.ipc.B_2;

public final class SuspendCallContinuation extends z3.c_2 {
   public boolean isFirstCall;
   public boolean isRetry;
   public B_2 owner;
   public Object result;
   public H3.k_2 block;
   public int label;

   public SuspendCallContinuation(x3.c_2 completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return J3.a_2.O(null, null, this, false, false);
   }
}
