/*
 * Holds the arguments of BrowseScreenKt.SearchResultsContent and, when invoked, calls it with the
 * composer from the first argument. The second argument is never read.
 */
package app.browse;

import java.util.List;

import app.image.CronetImageLoader;

public final class TextInputLambda implements H3.n_2 {
   /**
    * The fields are declared in a different order from the constructor. The call in invoke follows
    * the constructor order, starting with mediaType, query and selectedIndex.
    */
   public final List results;
   public final int columns;
   public final CronetImageLoader imageLoader;
   public final H3.k_2 onQueryChange;
   public final String hint;
   public final H3.a_2 onBack;
   public final H3.n_2 onItemAction;
   public final H3.a_2 onSearch;
   public final H3.k_2 onItemClick;
   public final H3.k_2 onItemFocused;
   public final int changed;
   public final int changed1;
   public final MediaType mediaType;
   public final String query;
   public final int selectedIndex;
   public final boolean isLoading;
   public final boolean hasError;
   public final String title;

   /**
    * The first sixteen parameters match the first sixteen arguments of the call one for one. The
    * composer goes between them and the two flag words.
    */
   public TextInputLambda(MediaType mediaType, String query, int selectedIndex, boolean isLoading, boolean hasError, String title, List results, int columns, CronetImageLoader imageLoader, H3.k_2 onQueryChange, String hint, H3.a_2 onBack, H3.n_2 onItemAction, H3.a_2 onSearch, H3.k_2 onItemClick, H3.k_2 onItemFocused, int changed, int changed1) {
      this.mediaType = mediaType;
      this.query = query;
      this.selectedIndex = selectedIndex;
      this.isLoading = isLoading;
      this.hasError = hasError;
      this.title = title;
      this.results = results;
      this.columns = columns;
      this.imageLoader = imageLoader;
      this.onQueryChange = onQueryChange;
      this.hint = hint;
      this.onBack = onBack;
      this.onItemAction = onItemAction;
      this.onSearch = onSearch;
      this.onItemClick = onItemClick;
      this.onItemFocused = onItemFocused;
      this.changed = changed;
      this.changed1 = changed1;
   }

   @Override
   public final Object invoke(Object o, Object o1) {
      // Example: changed 0 reaches c0 as 1, while changed1 is passed to c0 without the extra bit.
      int updatedChanged = K.d_2.c0(this.changed | 1);
      int updatedChanged1 = K.d_2.c0(this.changed1);
      BrowseScreenKt.SearchResultsContent(this.mediaType, this.query, this.selectedIndex, this.isLoading, this.hasError, this.title, this.results, this.columns, this.imageLoader, this.onQueryChange, this.hint, this.onBack, this.onItemAction, this.onSearch, this.onItemClick, this.onItemFocused, (K.m_2) o, updatedChanged, updatedChanged1);
      return s3.r_2.a;
   }
}
