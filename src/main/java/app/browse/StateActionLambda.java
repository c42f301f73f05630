/*
 * Makes one small write to a shared state holder when d() is called, and kind picks the write.
 * Most kinds set true, false or null directly, and some go through helpers in RegionSelector,
 * SearchBarKt and HomeScreenKt. Kind 2 runs the action stored in the state, and kind 25 increments
 * a number. Every branch returns the same s3.r_2.a value.
 */
package app.browse;

import app.home.HomeScreenKt;
import app.adult.SearchScreenKt;
import app.player.ui.RegionSelector;
import app.player.ui.SearchBarKt;

public final class StateActionLambda implements H3.a_2 {
   public final int kind;
   /**
    * Every branch reads or writes only this holder. Its value must suit the kind, for example an
    * H3.a_2 for kind 2 and a Number for kind 25.
    */
   public final K.d0_2 state;

   public StateActionLambda(int kind, K.d0_2 state) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object d() {
      s3.r_2 unit = s3.r_2.a;
      K.d0_2 state = this.state;
      switch (this.kind) {
         case 0:
            state.setValue((Object)null);
            return unit;
         case 1:
            RegionSelector.setExpanded(state, false);
            return unit;
         case 2:
            ((H3.a_2)state.getValue()).d();
            return unit;
         case 3:
            SearchBarKt.writeFlag(state, true);
            return unit;
         case 4:
            state.setValue(true);
            return unit;
         case 5: {
            int index = SearchScreenKt.defaultIndex;
            state.setValue(true);
            return unit;
         }
         case 6:
            state.setValue(true);
            return unit;
         case 7:
            state.setValue(true);
            return unit;
         case 8:
            state.setValue(true);
            return unit;
         case 9:
            state.setValue(false);
            return unit;
         case 10:
            state.setValue(false);
            return unit;
         case 11:
            state.setValue(false);
            return unit;
         case 12:
            HomeScreenKt.setStateVisible(state, false);
            return unit;
         case 13:
            HomeScreenKt.setStateFlag(state, false);
            return unit;
         case 14:
            state.setValue(true);
            return unit;
         case 15:
            HomeScreenKt.setStateVisible(state, false);
            return unit;
         case 16:
            HomeScreenKt.setToggleState(state, false);
            return unit;
         case 17:
            HomeScreenKt.setToggleState(state, true);
            return unit;
         case 18:
            HomeScreenKt.setToggleState(state, true);
            return unit;
         case 19:
            HomeScreenKt.setStateFlag(state, false);
            return unit;
         case 20:
            state.setValue(false);
            return unit;
         case 21:
            state.setValue(true);
            return unit;
         case 22:
            HomeScreenKt.setToggleState(state, true);
            return unit;
         case 23:
            HomeScreenKt.setToggleState(state, false);
            return unit;
         case 24:
            state.setValue(false);
            return unit;
         case 25:
            // Reads the value as a Number and writes back its int value plus one, boxed as
            // Integer. For example, 4 becomes 5, and Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
            state.setValue(((Number)state.getValue()).intValue() + 1);
            return unit;
         case 26:
            state.setValue(true);
            return unit;
         case 27:
            state.setValue(true);
            return unit;
         case 28:
            state.setValue(true);
            return unit;
         // Any kind outside 0 to 28, including negative values, lands here and writes false.
         default:
            state.setValue(false);
            return unit;
      }
   }
}
