/*
 * Continuation for BrowseViewModel.loadTags. invokeSuspend stores the resume value, marks label
 * and calls loadTags again with itself. It returns the suspension marker as is, and wraps any
 * other value in s3.l_2.
 */
package app.browse;

public final class CloseContinuation extends z3.c_2 {
   public Object result;
   public int label;
   public final BrowseViewModel viewModel;

   public CloseContinuation(BrowseViewModel viewModel, z3.c_2 completion) {
      super(completion);
      this.viewModel = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // OR with Integer.MIN_VALUE sets only the sign bit, so label 1 becomes 0x80000001 and the
      // low bits are kept.
      this.label |= Integer.MIN_VALUE;
      Object value = BrowseViewModel.loadTags(this.viewModel, this);
      if (value == y3.a_2.COROUTINE_SUSPENDED) {
         return value;
      } else {
         return new s3.l_2(value);
      }
   }
}
