/*
 * Orders settings list items by mode. Mode 0 compares CategoryItem entries by the string field g
 * of their parsed category name. Mode 1 compares RegionItem entries by regionName. Any other mode
 * compares CategoryItem entries by CategoryNames.sortKey.
 */
package app.settings2;

import java.util.Comparator;

import app.update2.d0_2;

public final class CategoryComparator implements Comparator {
  public final int mode;

  public CategoryComparator(int mode) {
    this.mode = mode;
  }

  @Override
  public final int compare(Object a, Object b) {
    switch (mode) {
      case 0:
        // Parsing runs on every comparison. The field g is cast to String, so a non-String g
        // throws ClassCastException mid-sort.
        return d0_2.a(
            (String) CategoryNames.parse(
                    ((CategoryItem) a).category
                        .getCategoryName())
                .g,
            (String) CategoryNames.parse(
                    ((CategoryItem) b).category
                        .getCategoryName())
                .g);
      case 1:
        return d0_2.a(((RegionItem) a).regionName, ((RegionItem) b).regionName);
      // Items of the wrong type for the mode fail their cast with ClassCastException.
      default:
        return d0_2.a(
            CategoryNames.sortKey(((CategoryItem) a).category.getCategoryName()),
            CategoryNames.sortKey(((CategoryItem) b).category.getCategoryName()));
    }
  }
}
