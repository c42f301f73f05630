/*
 * Zero-argument callback that hands its captured ContinueWatchingItem to the captured
 * onDpadKeyEvent function and returns Unit.
 */
package app.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyEventAction implements Function0 {
   public final int classId;
   public final Function1 $onDpadKeyEvent;
   public final ContinueWatchingItem $item;

   public KeyEventAction(Function1 onDpadKeyEvent, ContinueWatchingItem item, int classId) {
      this.classId = classId;
      this.$onDpadKeyEvent = onDpadKeyEvent;
      this.$item = item;
   }

   @Override
   public final Object invoke() {
      // All three classId branches do the same thing, so the value given to the constructor does
      // not change the outcome.
      switch(this.classId) {
      case 0:
         this.$onDpadKeyEvent.invoke(this.$item);
         return Unit.INSTANCE;
      case 1:
         this.$onDpadKeyEvent.invoke(this.$item);
         return Unit.INSTANCE;
      default:
         this.$onDpadKeyEvent.invoke(this.$item);
         return Unit.INSTANCE;
      }
   }
}
