/*
 * Recomposition callback that calls HomeScreenKt.renderChannelCard again with ten captured values,
 * the current composer and flags derived from the captured mask. The fields are passed in
 * declaration order, so a new parameter of renderChannelCard needs a matching field, constructor
 * argument and position here.
 */
package app.home;

import app.image.CronetImageLoader;
import app.player.ui.VodCardProgress;
import favorites.FavoriteItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ItemOperationInvoker implements Function2 {
   public final FavoriteItem $image;
   public final CronetImageLoader $imageLoader;
   public final boolean $focusable;
   public final VodCardProgress $onLongClick;
   public final boolean $enabled;
   public final Function0 $onClick;
   public final Function0 $onErrorCallback;
   public final Function0 $onBack;
   public final Function0 $onDismiss;
   public final androidx.compose.ui.Modifier $modifier;
   public final int $$changed;

   /**
    * Arguments are stored unchanged under their parameter names, so $image holds a FavoriteItem
    * and $onLongClick a VodCardProgress.
    */
   public ItemOperationInvoker(FavoriteItem image, CronetImageLoader imageLoader, boolean focusable, VodCardProgress onLongClick, boolean enabled, Function0 onClick, Function0 onErrorCallback, Function0 onBack, Function0 onDismiss, androidx.compose.ui.Modifier modifier, int changed) {
      this.$image = image;
      this.$imageLoader = imageLoader;
      this.$focusable = focusable;
      this.$onLongClick = onLongClick;
      this.$enabled = enabled;
      this.$onClick = onClick;
      this.$onErrorCallback = onErrorCallback;
      this.$onBack = onBack;
      this.$onDismiss = onDismiss;
      this.$modifier = modifier;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
      ((Integer) changedArg).intValue();
      // The passed change argument is ignored; the flags come from $$changed with its lowest bit
      // set, so 0 becomes 1.
      int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      HomeScreenKt.renderChannelCard(this.$image, this.$imageLoader, this.$focusable, this.$onLongClick, this.$enabled, this.$onClick, this.$onErrorCallback, this.$onBack, this.$onDismiss, this.$modifier, composer, changedFlags);
      return Unit.INSTANCE;
   }
}
