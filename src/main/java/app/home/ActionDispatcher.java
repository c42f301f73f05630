/*
 * Recomposition callback that calls one of three card composables again with the arguments it
 * captured when built. The first constructor fixes classId at 2 and captures a String item and a
 * long-click callback, which lead to LiveTvScreens.ThumbnailCard. The second constructor takes
 * classId from the caller and puts a CronetImageLoader in the $onLongClick slot. With it, classId
 * 0 renders a LastWatchedItem through renderLiveWeekCard and 1 renders a ContinueWatchingItem
 * through renderContinueWatchingCard. Each call rebuilds the change flags from the captured mask
 * and returns Unit.
 */
package app.home;

import app.image.CronetImageLoader;
import app.livetv.LiveTvScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActionDispatcher implements Function2 {
   public final int classId;
   public final androidx.compose.ui.Modifier $modifier;
   /**
    * Holds a String, LastWatchedItem or ContinueWatchingItem depending on classId; invoke casts it
    * without checking, so the constructor used must match the branch taken.
    */
   public final Object $item;
   public final boolean $isSelected;
   public final Function0 $onRetry;
   public final Function0 $onClick;
   public final Function0 $onClickErrorCallback;
   public final Function0 $onLongClickErrorCallback;
   /**
    * Typed as Object because it holds either a Function0 (classId 2) or a CronetImageLoader
    * (classId 0 and 1).
    */
   public final Object $onLongClick;
   public final int $$changed;

   public ActionDispatcher(androidx.compose.ui.Modifier modifier, String item, boolean isSelected, Function0 onRetry, Function0 onClick, Function0 onClickErrorCallback, Function0 onLongClickErrorCallback, Function0 onLongClick, int changed) {
      this.classId = 2;
      this.$modifier = modifier;
      this.$item = item;
      this.$isSelected = isSelected;
      this.$onRetry = onRetry;
      this.$onClick = onClick;
      this.$onClickErrorCallback = onClickErrorCallback;
      this.$onLongClickErrorCallback = onLongClickErrorCallback;
      this.$onLongClick = onLongClick;
      this.$$changed = changed;
   }

   /**
    * Only classId 0 and 1 fit this constructor, since the default branch would cast the stored
    * image loader to Function0.
    */
   public ActionDispatcher(Object item, CronetImageLoader imageLoader, boolean isSelected, Function0 onRetry, Function0 onClick, Function0 onClickErrorCallback, Function0 onLongClickErrorCallback, androidx.compose.ui.Modifier modifier, int changed, int classId) {
      this.classId = classId;
      this.$item = item;
      this.$onLongClick = imageLoader;
      this.$isSelected = isSelected;
      this.$onRetry = onRetry;
      this.$onClick = onClick;
      this.$onClickErrorCallback = onClickErrorCallback;
      this.$onLongClickErrorCallback = onLongClickErrorCallback;
      this.$modifier = modifier;
      this.$$changed = changed;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch(this.classId) {
      case 0: {
         androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)composerArg;
         ((Integer)changedArg).intValue();
         // Sets the lowest bit of the captured mask before updateChangedFlags, so a captured 6
         // becomes 7.
         int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
         CronetImageLoader imageLoader = (CronetImageLoader)this.$onLongClick;
         Function0 onLongClickErrorCallback = this.$onLongClickErrorCallback;
         androidx.compose.ui.Modifier modifier = this.$modifier;
         LastWatchedItem item = (LastWatchedItem)this.$item;
         HomeScreenKt.renderLiveWeekCard(item, imageLoader, this.$isSelected, this.$onRetry, this.$onClick, this.$onClickErrorCallback, onLongClickErrorCallback, modifier, composer, changedFlags);
         return Unit.INSTANCE;
      }
      case 1: {
         androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)composerArg;
         ((Integer)changedArg).intValue();
         int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
         CronetImageLoader imageLoader = (CronetImageLoader)this.$onLongClick;
         Function0 onLongClickErrorCallback = this.$onLongClickErrorCallback;
         androidx.compose.ui.Modifier modifier = this.$modifier;
         ContinueWatchingItem item = (ContinueWatchingItem)this.$item;
         HomeScreenKt.renderContinueWatchingCard(item, imageLoader, this.$isSelected, this.$onRetry, this.$onClick, this.$onClickErrorCallback, onLongClickErrorCallback, modifier, composer, changedFlags);
         return Unit.INSTANCE;
      }
      // Reached by classId 2 from the first constructor; any value other than 0 or 1 also lands
      // here.
      default: {
         androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)composerArg;
         ((Integer)changedArg).intValue();
         int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
         Function0 onLongClickErrorCallback = this.$onLongClickErrorCallback;
         // In this branch the slot holds the real long-click callback, passed just before the
         // composer.
         Function0 onLongClick = (Function0)this.$onLongClick;
         androidx.compose.ui.Modifier modifier = this.$modifier;
         String item = (String)this.$item;
         LiveTvScreens.ThumbnailCard(modifier, item, this.$isSelected, this.$onRetry, this.$onClick, this.$onClickErrorCallback, onLongClickErrorCallback, onLongClick, composer, changedFlags);
         return Unit.INSTANCE;
      }
      }
   }
}
