/*
 * Holds the arguments of BrowseScreenKt.BrowseScreen: a view model, callbacks and an image loader.
 * When invoked it makes that call with the composer from its first argument and ignores the
 * second.
 */
package app.browse;

import app.image.CronetImageLoader;

public final class ToolbarLambda implements H3.n_2 {
   /**
    * $label is an H3.a_2 callback passed seventh, between $onOpenHistory and $onOpenLive. $header,
    * the CronetImageLoader, goes last before the composer.
    */
   public final BrowseViewModel $block;
   public final CronetImageLoader $header;
   public final H3.a_2 $label;
   public final H3.k_2 $topBar;
   public final H3.a_2 $onOpenSearch;
   public final H3.a_2 $onOpenSettings;
   public final H3.a_2 $onOpenFavorites;
   public final H3.a_2 $onOpenHistory;
   public final H3.a_2 $onOpenLive;
   public final H3.a_2 $onOpenMovies;
   public final H3.a_2 $onOpenSeries;
   public final H3.a_2 $onRefresh;
   public final H3.a_2 $onLogout;
   public final H3.a_2 $onBack;
   public final H3.a_2 $onExit;
   public final int $changed;
   public final int $changed1;

   /**
    * BrowseScreen receives values in this parameter order, not the field order: view model,
    * topBar, twelve H3.a_2 callbacks, header, then the two flag words.
    */
   public ToolbarLambda(BrowseViewModel block, H3.k_2 topBar, H3.a_2 onOpenSearch, H3.a_2 onOpenSettings, H3.a_2 onOpenFavorites, H3.a_2 onOpenHistory, H3.a_2 label, H3.a_2 onOpenLive, H3.a_2 onOpenMovies, H3.a_2 onOpenSeries, H3.a_2 onRefresh, H3.a_2 onLogout, H3.a_2 onBack, H3.a_2 onExit, CronetImageLoader header, int changed, int changed1) {
      this.$block = block;
      this.$topBar = topBar;
      this.$onOpenSearch = onOpenSearch;
      this.$onOpenSettings = onOpenSettings;
      this.$onOpenFavorites = onOpenFavorites;
      this.$onOpenHistory = onOpenHistory;
      this.$label = label;
      this.$onOpenLive = onOpenLive;
      this.$onOpenMovies = onOpenMovies;
      this.$onOpenSeries = onOpenSeries;
      this.$onRefresh = onRefresh;
      this.$onLogout = onLogout;
      this.$onBack = onBack;
      this.$onExit = onExit;
      this.$header = header;
      this.$changed = changed;
      this.$changed1 = changed1;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      // Only $changed gets bit 0 set before K.d_2.c0; $changed1 is passed to c0 as stored.
      int changed = K.d_2.c0(this.$changed | 1);
      int changed1 = K.d_2.c0(this.$changed1);
      BrowseScreenKt.BrowseScreen(this.$block, this.$topBar, this.$onOpenSearch, this.$onOpenSettings, this.$onOpenFavorites, this.$onOpenHistory, this.$label, this.$onOpenLive, this.$onOpenMovies, this.$onOpenSeries, this.$onRefresh, this.$onLogout, this.$onBack, this.$onExit, this.$header, (K.m_2) o, changed, changed1);
      return s3.r_2.a;
   }
}
