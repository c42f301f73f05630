/*
 * Holds every argument of BrowseScreenKt.ResultsList and, when invoked, makes that call with the
 * composer passed as the first argument. Every value of kind reaches an identical call, and invoke
 * never reads its second argument.
 */
package app.browse;

import java.util.List;

import app.image.CronetImageLoader;

public final class MenuLambda implements H3.n_2 {
   /**
    * Read only by the switch in invoke. Both branches make the same call, so any int gives the
    * same result.
    */
   public final int kind;
   public final MediaType mediaType;
   public final List items;
   public final List tags;
   public final String query;
   public final CronetImageLoader imageLoader;
   public final H3.k_2 onItemFocused;
   public final CardFocusTarget focusTarget;
   public final H3.a_2 onSeeMore;
   public final H3.k_2 onItemClick;
   public final H3.n_2 onItemAction;
   public final H3.k_2 onTagSelected;
   public final H3.k_2 onTagRemoved;
   /**
    * Flag words forwarded to ResultsList. changed gets bit 0 set before K.d_2.c0, and changed1
    * does not.
    */
   public final int changed;
   public final int changed1;

   /**
    * Parameters arrive in the order ResultsList takes them, with the two flag words and kind at
    * the end.
    */
   public MenuLambda(MediaType mediaType, List items, List tags, String query, CronetImageLoader imageLoader, H3.k_2 onItemFocused, CardFocusTarget focusTarget, H3.a_2 onSeeMore, H3.k_2 onItemClick, H3.n_2 onItemAction, H3.k_2 onTagSelected, H3.k_2 onTagRemoved, int changed, int changed1, int kind) {
      this.kind = kind;
      this.mediaType = mediaType;
      this.items = items;
      this.tags = tags;
      this.query = query;
      this.imageLoader = imageLoader;
      this.onItemFocused = onItemFocused;
      this.focusTarget = focusTarget;
      this.onSeeMore = onSeeMore;
      this.onItemClick = onItemClick;
      this.onItemAction = onItemAction;
      this.onTagSelected = onTagSelected;
      this.onTagRemoved = onTagRemoved;
      this.changed = changed;
      this.changed1 = changed1;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      K.m_2 composer = (K.m_2) o;
      switch (this.kind) {
         case 0: {
            // For example, changed 6 reaches c0 as 7, and changed 7 stays 7, since OR with 1 only
            // sets bit 0.
            int updatedChanged = K.d_2.c0(this.changed | 1);
            int updatedChanged1 = K.d_2.c0(this.changed1);
            BrowseScreenKt.ResultsList(this.mediaType, this.items, this.tags, this.query, this.imageLoader, this.onItemFocused, this.focusTarget, this.onSeeMore, this.onItemClick, this.onItemAction, this.onTagSelected, this.onTagRemoved, composer, updatedChanged, updatedChanged1);
            return s3.r_2.a;
         }
         default: {
            int updatedChanged = K.d_2.c0(this.changed | 1);
            int updatedChanged1 = K.d_2.c0(this.changed1);
            BrowseScreenKt.ResultsList(this.mediaType, this.items, this.tags, this.query, this.imageLoader, this.onItemFocused, this.focusTarget, this.onSeeMore, this.onItemClick, this.onItemAction, this.onTagSelected, this.onTagRemoved, composer, updatedChanged, updatedChanged1);
            return s3.r_2.a;
         }
      }
   }
}
