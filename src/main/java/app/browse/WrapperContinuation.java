/*
 * Continuation for BrowseViewModel.fetchStreams. invokeSuspend stores the resume value, marks
 * label and calls fetchStreams again with null, 0 and itself. It returns the suspension marker as
 * is and wraps any other value in s3.l_2.
 */
package app.browse;

public final class WrapperContinuation extends z3.c_2 {
   public Object result;
   public int label;
   public final BrowseViewModel viewModel;

   public WrapperContinuation(BrowseViewModel viewModel, z3.c_2 completion) {
      super(completion);
      this.viewModel = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      Object value = BrowseViewModel.fetchStreams(this.viewModel, null, 0, this);
      if (value == y3.a_2.COROUTINE_SUSPENDED) {
         return value;
      } else {
         return new s3.l_2(value);
      }
   }
}
