/*
 * Orders ScreenNavigationEffect spans by start offset, comparing the two starts with d0_2.a;
 * elements of another type throw ClassCastException.
 */
package app.text;

import java.util.Comparator;

import app.update2.d0_2;

public final class StartOffsetComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return d0_2.a(((ScreenNavigationEffect) obj).start, ((ScreenNavigationEffect) obj2).start);
    }
}
