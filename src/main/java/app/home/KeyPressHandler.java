/*
 * Key handler for an item that can be added to or removed from My TV. Menu or a held select calls
 * onLongClickCallback and shows a short Toast. A plain select release calls onProgressUpdate, and
 * back goes to onBack when one is given. isPlayPressed is the shared latch that keeps a long press
 * from also counting as a plain press on release, and the result is true only when one of the four
 * cases matched.
 */
package app.home;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;
import app.compose.util.ComposeUtilsKt;
import app.util.ContextHelper;
import com.drareza.data.api.DrawHelpers;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyPressHandler implements Function1 {
   public final Function0 $onBack;
   public final Function0 $onLongClickCallback;
   /**
    * Fixed at construction; the Toast text uses this value, not anything onLongClickCallback may
    * change.
    */
   public final boolean $isRemovedFromMyTv;
   public final Context $context;
   public final Function0 $onProgressUpdate;
   public final androidx.compose.runtime.MutableState $isPlayPressed$delegate;

   public KeyPressHandler(Function0 onBack, Function0 onLongClickCallback, boolean isRemovedFromMyTv, Context context, Function0 onProgressUpdate, androidx.compose.runtime.MutableState isPlayPressed) {
      this.$onBack = onBack;
      this.$onLongClickCallback = onLongClickCallback;
      this.$isRemovedFromMyTv = isRemovedFromMyTv;
      this.$context = context;
      this.$onProgressUpdate = onProgressUpdate;
      this.$isPlayPressed$delegate = isPlayPressed;
   }

   @Override
   public final Object invoke(Object keyEventWrapper) {
      KeyEvent nativeEvent = ((n0.b_2)keyEventWrapper).a;
      boolean isMenuKey;
      // Menu matches n0.a_2.k or an upper packed key code of 82 or 165; select matches n0.a_2.g or
      // n0.a_2.i.
      if (!n0.a_2.a(DrawHelpers.keyEventToId(nativeEvent, "event"), n0.a_2.k) && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 82 && (int)(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()) >> 32) != 165) {
         isMenuKey = false;
      } else {
         isMenuKey = true;
      }

      boolean isSelectKey;
      if (!n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.g) && !n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.i)) {
         isSelectKey = false;
      } else {
         isSelectKey = true;
      }

      boolean handled = false;
      // Key type 2 is a key-down, key type 1 a key-up
      if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && n0.a_2.a(ComposeUtilsKt.packSize(nativeEvent.getKeyCode()), n0.a_2.c) && this.$onBack != null) {
         this.$onBack.invoke();
         handled = true;
      } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isMenuKey) {
         this.$onLongClickCallback.invoke();
         // Duration 0 is Toast.LENGTH_SHORT, and the text is chosen only from $isRemovedFromMyTv.
         Toast.makeText(this.$context, this.$isRemovedFromMyTv ? "Removed from My TV" : "Added to My TV", 0).show();
         handled = true;
      } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 2) && isSelectKey && nativeEvent.getRepeatCount() > 0 && !(Boolean)this.$isPlayPressed$delegate.getValue()) {
         this.$isPlayPressed$delegate.setValue(Boolean.TRUE);
         this.$onLongClickCallback.invoke();
         Toast.makeText(this.$context, this.$isRemovedFromMyTv ? "Removed from My TV" : "Added to My TV", 0).show();
         handled = true;
      } else if (ContextHelper.hasFlag(n0.c_2.L(nativeEvent), 1) && isSelectKey) {
         // A set latch means the hold already toggled My TV, so the release only clears it;
         // otherwise this was a short press and the progress update runs.
         if (!(Boolean)this.$isPlayPressed$delegate.getValue()) {
            this.$onProgressUpdate.invoke();
         }

         this.$isPlayPressed$delegate.setValue(Boolean.FALSE);
         handled = true;
      }

      return handled;
   }
}
