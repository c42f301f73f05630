/*
 * Static helpers taking an extractor: one ignores its argument and returns a shared default list,
 * the other returns the extractor unchanged.
 */
package androidx.media3.extractor;

import collections.DefaultLists;
import collections.ListCursor;
import collections.ListSupport;

import java.util.List;

public abstract class b_2 {
  public static List a(Extractor extractor) {
    ListCursor cursor = ListSupport.CURSOR;
    return DefaultLists.LIST;
  }

  public static Extractor b(Extractor extractor) {
    return extractor;
  }
}
