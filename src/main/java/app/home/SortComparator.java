/*
 * Comparator with modes 0 to 13 chosen by the constructor argument, any other value acting like
 * 13. Mode 0 orders kotlin.Pair values by whether their second element, a List, is empty; every
 * other mode orders one item type by its timestamp, newest first.
 */
package app.home;

import favorites.FavoriteItem;

import com.drareza.data.repository.WatchHistoryEntry;

import java.util.Comparator;
import java.util.List;

public final class SortComparator implements Comparator {
    public final int $r8$classId;

    public SortComparator(int i) {
        this.$r8$classId = i;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.$r8$classId) {
            case 0:
                List aList = (List) ((kotlin.Pair) a).getSecond();
                // Empty maps to 1 and non-empty to 0, so non-empty lists come first; for example a
                // pair holding [x] sorts before a pair holding [], and two non-empty lists compare
                // equal.
                Integer aSize = Integer.valueOf(aList.isEmpty() ? 1 : 0);
                List bList = (List) ((kotlin.Pair) b).getSecond();
                Integer bSize = Integer.valueOf(bList.isEmpty() ? 1 : 0);
                return kotlin.comparisons.ComparisonsKt.compareValues(aSize, bSize);
            case 1:
            case 2:
                // Arguments are swapped (b before a) to sort descending: addedAt 200 for a and 100
                // for b gives compareValues(100, 200) < 0, so a comes first.
                return kotlin.comparisons.ComparisonsKt.compareValues(((FavoriteItem) b).getAddedAt(), ((FavoriteItem) a).getAddedAt());
            case 3:
                // Same descending pattern on ContinueWatchingItem.getLastWatchedAt; modes 10 to 12
                // repeat it.
                return kotlin.comparisons.ComparisonsKt.compareValues(((ContinueWatchingItem) b).getLastWatchedAt(), ((ContinueWatchingItem) a).getLastWatchedAt());
            case 4:
                return kotlin.comparisons.ComparisonsKt.compareValues(((WatchHistoryEntry) b).getTimestamp(), ((WatchHistoryEntry) a).getTimestamp());
            case 5:
            case 6:
            case 7:
            case 8:
                return kotlin.comparisons.ComparisonsKt.compareValues(((FavoriteItem) b).getAddedAt(), ((FavoriteItem) a).getAddedAt());
            case 9:
                return kotlin.comparisons.ComparisonsKt.compareValues(((LastWatchedItem) b).getLastWatchedAt(), ((LastWatchedItem) a).getLastWatchedAt());
            case 10:
            case 11:
            case 12:
                return kotlin.comparisons.ComparisonsKt.compareValues(((ContinueWatchingItem) b).getLastWatchedAt(), ((ContinueWatchingItem) a).getLastWatchedAt());
            case 13:
            // Any value outside 0 to 13 also lands here and is treated as a LastWatchedItem.
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((LastWatchedItem) b).getLastWatchedAt(), ((LastWatchedItem) a).getLastWatchedAt());
        }
    }
}
