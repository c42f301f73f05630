/*
 * Recomposition callback that calls HomeScreenKt.renderPosterCard again with the thirteen values
 * it captured, two change masks and a defaults mask. Field names follow the constructor
 * parameters, so $subtitle holds the CronetImageLoader, and each value goes back into the slot it
 * came from.
 */
package app.home;

import app.image.CronetImageLoader;
import app.player.ui.VodCardProgress;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenRenderAction implements Function2 {
   public final androidx.compose.ui.Modifier $navController;
   public final String $title;
   public final String $image;
   public final CronetImageLoader $subtitle;
   public final String $ratio;
   public final String $progressFraction;
   public final boolean $isPlayed;
   public final boolean $filledStar;
   public final VodCardProgress $isFav;
   public final Function0 $onClick;
   public final Function0 $onLongClick;
   public final Function0 $onFavClick;
   public final Function0 $onErrorCallback;
   public final int $$changed;
   public final int $$changed1;
   /**
    * Bit mask of parameters left at their defaults, passed on unchanged.
    */
   public final int $$default;

   public ScreenRenderAction(androidx.compose.ui.Modifier navController, String title, String image, CronetImageLoader subtitle, String ratio, String progressFraction, boolean isPlayed, boolean filledStar, VodCardProgress isFav, Function0 onClick, Function0 onLongClick, Function0 onFavClick, Function0 onErrorCallback, int changed, int changed1, int defaults) {
      this.$navController = navController;
      this.$title = title;
      this.$image = image;
      this.$subtitle = subtitle;
      this.$ratio = ratio;
      this.$progressFraction = progressFraction;
      this.$isPlayed = isPlayed;
      this.$filledStar = filledStar;
      this.$isFav = isFav;
      this.$onClick = onClick;
      this.$onLongClick = onLongClick;
      this.$onFavClick = onFavClick;
      this.$onErrorCallback = onErrorCallback;
      this.$$changed = changed;
      this.$$changed1 = changed1;
      this.$$default = defaults;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      // The incoming change argument is unboxed and otherwise ignored.
      androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)composerArg;
      ((Integer)changedArg).intValue();
      // Only the first mask gets its lowest bit set, so 4 becomes 5; the second goes through
      // updateChangedFlags as captured, and $$default is left as is.
      int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
      int changedFlags1 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed1);
      HomeScreenKt.renderPosterCard(this.$navController, this.$title, this.$image, this.$subtitle, this.$ratio, this.$progressFraction, this.$isPlayed, this.$filledStar, this.$isFav, this.$onClick, this.$onLongClick, this.$onFavClick, this.$onErrorCallback, composer, changedFlags, changedFlags1, this.$$default);
      return Unit.INSTANCE;
   }
}
