/*
 * Checks how close the list is to its end: d() takes the largest r index among the u.q entries in
 * source.g().g, and when the items after that index number no more than the threshold it calls
 * onTrim.d(). With no entries the index counts as 0.
 */
package app.browse;

import java.util.Iterator;
import java.util.List;

/** Calls the callback once the last visible item is within the threshold of the list's end. */
public final class ListTailTrigger implements H3.a_2 {
    public final u.y_2 source;
    public final int index;
    public final List items;
    public final H3.a_2 onTrim;
    public ListTailTrigger(u.y_2 listState, int threshold, List itemList, H3.a_2 checkAndRepopulate) {
        source = listState;
        index = threshold;
        items = itemList;
        onTrim = checkAndRepopulate;
    }
    @Override
    public final Object d() {
        Iterator iterator = ((Iterable)source.g().g).iterator();
        Integer lastIndex;
        Integer maxIndex = null;
        if(!iterator.hasNext()) {
            lastIndex = null;
        }
        else {
            Integer maxIndex2 = ((u.q)iterator.next()).r;
            while(iterator.hasNext()) {
                u.q position2 = (u.q)iterator.next();
                Integer index = position2.r;
                if(((Comparable)maxIndex2).compareTo(index) < 0) {
                    maxIndex2 = index;
                }
            }
            lastIndex = maxIndex2;
        }
        if(lastIndex != null) {
            maxIndex = lastIndex;
        }
        else {
            maxIndex = 0;
        }
        // Counts items past the last index; 50 items with last index 44 and threshold 5 give 50 -
        // 45 = 5, which fires the callback.
        if(items.size() - (maxIndex + 1) <= index) {
            onTrim.d();
        }
        return s3.r_2.a;
    }
}
