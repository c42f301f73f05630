/*
 * Continuation object for HomeViewModel.refreshVodRailsQuietly. It holds the view model, the
 * resume result, a label, and int, long, List and Iterator fields for that method's use. On resume
 * it sets the top bit of label and calls the method again with itself.
 */
package app.home;

import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadItemsContinuation extends ContinuationImpl {
   public int I$0;
   public int I$1;
   public long J$0;
   public List L$0;
   public Iterator L$1;
   public Object result;
   public final HomeViewModel this$0;
   public int label;

   public LoadItemsContinuation(HomeViewModel viewModel, ContinuationImpl completion) {
      super(completion);
      this.this$0 = viewModel;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Integer.MIN_VALUE sets only the sign bit, so the lower bits of label are kept.
      this.label |= Integer.MIN_VALUE;
      return HomeViewModel.refreshVodRailsQuietly(this.this$0, this);
   }
}
