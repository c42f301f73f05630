/*
 * Key handler for a card that maps menu, select and one further key to three callbacks and returns
 * true when it acts on the event. Both classId branches follow the same rules, and case 0 also
 * writes an error-level log line tagged CWCard for each action. The MutableState isKeyActive is a
 * latch shared across calls. A held select fires onClickErrorCallback once and sets the latch, and
 * the release then clears the latch without also firing onLongClickCallback.
 */
package app.home;

import android.util.Log;
import android.view.KeyEvent;
import app.compose.util.ComposeUtilsKt;
import app.util.ContextHelper;
import com.drareza.data.api.DrawHelpers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyMenuHandler implements Function1 {
   public final int classId;
   public final Function0 $onBack;
   public final Function0 $onClickErrorCallback;
   public final Function0 $onLongClickCallback;
   /**
    * Must be false at the start of a press for a plain select release to trigger
    * onLongClickCallback.
    */
   public final androidx.compose.runtime.MutableState $isKeyActive$delegate;

   public KeyMenuHandler(Function0 onBack, Function0 onClickErrorCallback, Function0 onLongClickCallback, androidx.compose.runtime.MutableState isKeyActive, int classId) {
      this.classId = classId;
      this.$onBack = onBack;
      this.$onClickErrorCallback = onClickErrorCallback;
      this.$onLongClickCallback = onLongClickCallback;
      this.$isKeyActive$delegate = isKeyActive;
   }

   @Override
   public final Object invoke(Object keyEventWrapper) {
      boolean isMenuKey;
      boolean isSelectKey;
      switch(this.classId) {
      case 0: {
         KeyEvent nativeEvent = ((n0.b_2)keyEventWrapper).a;
         // isMenuKey is true when the event matches n0.a_2.k or the upper 32 bits of the packed
         // key code equal 82 or 165.
         if (!n0.a_2.a(DrawHelpers.keyEventToId(nativeEvent, "event"), n0.a_2.k) && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 82 && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 165) {
            isMenuKey = false;
         } else {
            isMenuKey = true;
         }

         // isSelectKey is true when the packed key code equals n0.a_2.g or n0.a_2.i.
         if (!n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.g) && !n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.i)) {
            isSelectKey = false;
         } else {
            isSelectKey = true;
         }

         // Checks run in this order and the first match wins; a null $onBack skips this case and
         // leaves the event to the later checks.
         if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.c) && this.$onBack != null) {
            this.$onBack.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isMenuKey) {
            Log.e("CWCard", "=== MENU PRESSED === Removing item");
            this.$onClickErrorCallback.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && isSelectKey && nativeEvent.getRepeatCount() > 0 && !(Boolean)this.$isKeyActive$delegate.getValue()) {
            this.$isKeyActive$delegate.setValue(Boolean.TRUE);
            Log.e("CWCard", "=== LONG PRESS SELECT === Removing item");
            this.$onClickErrorCallback.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isSelectKey) {
            if (!(Boolean)this.$isKeyActive$delegate.getValue()) {
               Log.e("CWCard", "=== SELECT PRESSED === Playing");
               this.$onLongClickCallback.invoke();
            }

            this.$isKeyActive$delegate.setValue(Boolean.FALSE);
            return true;
         }

         return false;
      }
      // Same rules as case 0 without logging; every classId other than 0 comes here.
      default: {
         KeyEvent nativeEvent = ((n0.b_2)keyEventWrapper).a;
         if (!n0.a_2.a(DrawHelpers.keyEventToId(nativeEvent, "event"), n0.a_2.k) && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 82 && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 165) {
            isMenuKey = false;
         } else {
            isMenuKey = true;
         }

         if (!n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.g) && !n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.i)) {
            isSelectKey = false;
         } else {
            isSelectKey = true;
         }

         if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.c) && this.$onBack != null) {
            this.$onBack.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isMenuKey) {
            this.$onClickErrorCallback.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && isSelectKey && nativeEvent.getRepeatCount() > 0 && !(Boolean)this.$isKeyActive$delegate.getValue()) {
            this.$isKeyActive$delegate.setValue(Boolean.TRUE);
            this.$onClickErrorCallback.invoke();
            return true;
         } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isSelectKey) {
            if (!(Boolean)this.$isKeyActive$delegate.getValue()) {
               this.$onLongClickCallback.invoke();
            }

            this.$isKeyActive$delegate.setValue(Boolean.FALSE);
            return true;
         }

         return false;
      }
      }
   }
}
