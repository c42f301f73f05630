/*
 * Holds the arguments of BrowseScreenKt.ContentCard and, when invoked, calls it with the composer
 * from the first argument. The second argument is ignored.
 */
package app.browse;

import app.image.CronetImageLoader;
import app.player.ui.VodCardProgress;

public final class TextFieldLambda implements H3.n_2 {
   public final MediaType $colors;
   public final CardItem $content;
   public final CronetImageLoader $contentPadding;
   public final VodCardProgress $focusRequester;
   public final H3.a_2 $headContent;
   public final H3.a_2 $isFocused;
   public final boolean $singleLine;
   public final boolean $selected;
   public final int $changed;
   public final int $changed1;
   public final boolean $showBadge;
   public final H3.a_2 $onLongClick;
   public final H3.a_2 $onMenuClick;
   public final int $default;

   /**
    * ContentCard receives these values in constructor order, not field order: selected comes
    * before isFocused, and showBadge before singleLine.
    */
   public TextFieldLambda(MediaType colors, CardItem content, CronetImageLoader contentPadding, VodCardProgress focusRequester, H3.a_2 headContent, boolean selected, H3.a_2 isFocused, boolean showBadge, boolean singleLine, H3.a_2 onLongClick, H3.a_2 onMenuClick, int changed, int changed1, int defaults) {
      this.$colors = colors;
      this.$content = content;
      this.$contentPadding = contentPadding;
      this.$focusRequester = focusRequester;
      this.$headContent = headContent;
      this.$selected = selected;
      this.$isFocused = isFocused;
      this.$showBadge = showBadge;
      this.$singleLine = singleLine;
      this.$onLongClick = onLongClick;
      this.$onMenuClick = onMenuClick;
      this.$changed = changed;
      this.$changed1 = changed1;
      this.$default = defaults;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      // changed gets bit 0 set before K.d_2.c0, changed1 goes through c0 unchanged, and $default
      // is passed as stored.
      int changed = K.d_2.c0(this.$changed | 1);
      int changed1 = K.d_2.c0(this.$changed1);
      // The cast to K.m_2 fails with ClassCastException if o is not a composer.
      BrowseScreenKt.ContentCard(this.$colors, this.$content, this.$contentPadding, this.$focusRequester, this.$headContent, this.$selected, this.$isFocused, this.$showBadge, this.$singleLine, this.$onLongClick, this.$onMenuClick, (K.m_2) o, changed, changed1, this.$default);
      return s3.r_2.a;
   }
}
